/*
 * XStream target for init_sqls.xml, carrying the SQL statements to run.
 */
package service.util.update;

import org.apache.commons.lang.builder.ToStringBuilder;

public class InitSql {

	String[] sqls = null;

	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
