// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause with ? placeholders; the values are kept for binding. */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	/**
	 * One condition only; xUtils 2's and/or chaining is absent.
	 */
	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(columnName, op, value);
	}

	private WhereBuilder append(String columnName, String op, Object value) {
		sql.append('"').append(columnName).append("\" ").append("==".equals(op) ? "=" : op).append(" ?");
		args.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
		return this;
	}

	public List<Object> getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
