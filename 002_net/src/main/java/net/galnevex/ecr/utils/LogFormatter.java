/*
 * java.util.logging formatter that writes only each record's raw message and a newline, with no
 * level, time or parameter substitution.
 */
package net.galnevex.ecr.utils;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
    public LogFormatter() {
        super();
    }

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(record.getMessage()).append('\n');
        return sb.toString();
    }
}
