// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.db.sqlite;

/** SELECT on the table of one entity class; DbUtils supplies the table name. */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private int limit;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Replaces any earlier condition; xUtils 2 also chains conditions with and/or.
	 */
	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	/**
	 * Always ascending; xUtils 2 also takes a descending flag.
	 */
	public Selector orderBy(String columnName) {
		orderBy = '"' + columnName + '"';
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	public String toSql(String table) {
		return "SELECT * FROM \"" + table + "\"" + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy) + (limit > 0 ? " LIMIT " + limit : "");
	}
}
