package org.stringtree.json;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for org.stringtree.json.JSONWriter (the Stringtree JSON library, not served by any
 * registry here), with the one call the project makes: write(Object) turns a value into JSON text.
 * Maps become objects (keys as strings), collections and arrays become arrays, strings and
 * characters become quoted strings, numbers and booleans are written bare, null is null, and any
 * other object (a java.util.Date or a Timestamp among them) is written as a bean: an object of its
 * readable properties, so a date carries its milliseconds under "time".
 */
public class JSONWriter {

	public String write(Object value) {
		StringBuilder sb = new StringBuilder();
		value(sb, value);
		return sb.toString();
	}

	private void value(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
			string(sb, value.toString());
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Object o : ((Map<?, ?>) value).entrySet()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
				first = comma(sb, first);
				string(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				value(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Iterable) {
			sb.append('[');
			boolean first = true;
			for (Iterator<?> it = ((Iterable<?>) value).iterator(); it.hasNext();) {
				first = comma(sb, first);
				value(sb, it.next());
			}
			sb.append(']');
		} else if (value.getClass().isArray()) {
			sb.append('[');
			for (int i = 0; i < Array.getLength(value); i++) {
				comma(sb, i == 0);
				value(sb, Array.get(value, i));
			}
			sb.append(']');
		} else {
			bean(sb, value);
		}
	}

	private void bean(StringBuilder sb, Object bean) {
		sb.append('{');
		try {
			boolean first = true;
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
				Method getter = pd.getReadMethod();
				if (getter == null)
					continue;
				first = comma(sb, first);
				string(sb, pd.getName());
				sb.append(':');
				value(sb, getter.invoke(bean));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot write " + bean.getClass().getName() + " as JSON", e);
		}
		sb.append('}');
	}

	private boolean comma(StringBuilder sb, boolean first) {
		if (!first)
			sb.append(',');
		return false;
	}

	private void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
