// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * One shared instance over the database "xUtils.db". A bean's table (named by @Table, else the
 * class name with '.' as '_') is made on the first write from its String/int/long/boolean/float/
 * double fields; reads of a table not made yet give null. All values are bound as parameters.
 */
public class DbUtils {
	private static DbUtils instance;
	private final SQLiteDatabase db;
	private final HashMap<Class<?>, Tbl> tables = new HashMap<Class<?>, Tbl>();
	private final HashSet<String> made = new HashSet<String>();

	/** Table of a bean: fields, their column names, the id field. */
	private static class Tbl {
		String name, idCol;
		Field id;
		boolean auto;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> cols = new ArrayList<String>();
	}

	private DbUtils(Context context) {
		db = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		if (instance == null)
			instance = new DbUtils(context);
		return instance;
	}

	public synchronized void save(Object entity) throws DbException {
		insert(entity, "INSERT");
	}

	/** Inserts, or replaces the row with the same id. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		// An unset auto-increment id stays 0 or null in the entity after the insert, whereas
		// xUtils 2's saveOrUpdate writes the new row id back into it.
		insert(entity, "REPLACE");
	}

	/** Updates the given columns (all but the id when none are given) of the row with the entity's id. */
	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			Tbl t = table(entity.getClass());
			if (!exists(t))
				return;
			List<String> only = Arrays.asList(updateColumnNames);
			StringBuilder set = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			for (int i = 0; i < t.fields.size(); i++) {
				if (only.isEmpty() ? t.fields.get(i) == t.id : !only.contains(t.cols.get(i)))
					continue;
				set.append(set.length() > 0 ? ", \"" : "\"").append(t.cols.get(i)).append("\"=?");
				args.add(value(t.fields.get(i), entity));
			}
			args.add(value(t.id, entity));
			db.execSQL("UPDATE \"" + t.name + "\" SET " + set + " WHERE \"" + t.idCol + "\"=?", args.toArray());
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public synchronized void delete(Object entity) throws DbException {
		try {
			Tbl t = table(entity.getClass());
			if (exists(t))
				db.execSQL("DELETE FROM \"" + t.name + "\" WHERE \"" + t.idCol + "\"=?",
						new Object[] { value(t.id, entity) });
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			Tbl t = table(entityType);
			if (exists(t))
				db.execSQL("DELETE FROM \"" + t.name + "\" WHERE " + whereBuilder, whereBuilder.getArgs().toArray());
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		try {
			Tbl t = table(entityType);
			List<T> list = query(entityType, "SELECT * FROM \"" + t.name + "\" WHERE \"" + t.idCol + "\"=? LIMIT 1",
					Arrays.asList(idValue));
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** null when the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		try {
			Class<T> type = (Class<T>) selector.getEntityType();
			List<Object> args = selector.getWhere() == null ? new ArrayList<Object>() : selector.getWhere().getArgs();
			return query(type, selector.toSql(table(type).name), args);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	private <T> List<T> query(Class<T> type, String sql, List<Object> args) throws Exception {
		Tbl t = table(type);
		if (!exists(t))
			return null;
		String[] a = new String[args.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = String.valueOf(args.get(i));
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, a);
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T e = ctor.newInstance();
				for (int i = 0; i < t.fields.size(); i++) {
					int ci = c.getColumnIndex(t.cols.get(i));
					Field f = t.fields.get(i);
					Class<?> ft = f.getType();
					if (ci < 0 || c.isNull(ci)) {
						if (ci >= 0 && !ft.isPrimitive())
							f.set(e, null);
					} else if (ft == String.class)
						f.set(e, c.getString(ci));
					else if (ft == int.class || ft == Integer.class)
						f.set(e, c.getInt(ci));
					else if (ft == long.class || ft == Long.class)
						f.set(e, c.getLong(ci));
					else if (ft == boolean.class || ft == Boolean.class)
						f.set(e, c.getInt(ci) != 0);
					else if (ft == float.class || ft == Float.class)
						f.set(e, c.getFloat(ci));
					else
						f.set(e, c.getDouble(ci));
				}
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** INSERT or REPLACE of all columns; an unset (0/null) auto-increment id is left to SQLite. */
	private void insert(Object entity, String verb) throws DbException {
		try {
			Tbl t = table(entity.getClass());
			if (!exists(t))
				createTable(t);
			StringBuilder cols = new StringBuilder(), qs = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			for (int i = 0; i < t.fields.size(); i++) {
				Object v = value(t.fields.get(i), entity);
				if (t.fields.get(i) == t.id && t.auto && (v == null || ((Number) v).longValue() == 0))
					continue;
				cols.append(cols.length() > 0 ? ", \"" : "\"").append(t.cols.get(i)).append('"');
				qs.append(qs.length() > 0 ? ", ?" : "?");
				args.add(v);
			}
			db.execSQL(verb + " INTO \"" + t.name + "\" (" + cols + ") VALUES (" + qs + ")", args.toArray());
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	private void createTable(Tbl t) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + t.name + "\" (");
		for (int i = 0; i < t.fields.size(); i++) {
			Field f = t.fields.get(i);
			sb.append(i > 0 ? ", \"" : "\"").append(t.cols.get(i)).append("\" ").append(sqlType(f.getType()));
			Column col = f.getAnnotation(Column.class);
			if (f == t.id)
				sb.append(t.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			else if (f.isAnnotationPresent(Unique.class))
				sb.append(" UNIQUE");
			if (col != null && col.defaultValue().length() > 0)
				sb.append(" DEFAULT '").append(col.defaultValue().replace("'", "''")).append('\'');
		}
		db.execSQL(sb.append(')').toString());
		made.add(t.name);
	}

	private boolean exists(Tbl t) {
		if (made.contains(t.name))
			return true;
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { t.name });
		try {
			if (c.moveToFirst() && c.getInt(0) > 0)
				made.add(t.name);
		} finally {
			c.close();
		}
		return made.contains(t.name);
	}

	private Tbl table(Class<?> type) throws DbException {
		Tbl t = tables.get(type);
		if (t != null)
			return t;
		t = new Tbl();
		Table ta = type.getAnnotation(Table.class);
		t.name = ta != null ? ta.name() : type.getName().replace('.', '_');
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields of other types, such as Date, byte[], short or char, get no column and
				// are never stored or read, whereas xUtils 2 maps those as well.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null)
					continue;
				f.setAccessible(true);
				Column col = f.getAnnotation(Column.class);
				t.fields.add(f);
				t.cols.add(col != null ? col.column() : f.getName());
			}
		// the id: the @Id field, else a field named "id", else "_id"
		for (String want : new String[] { null, "id", "_id" })
			for (int i = 0; i < t.fields.size() && t.id == null; i++) {
				Field f = t.fields.get(i);
				if (want == null ? f.isAnnotationPresent(Id.class) : f.getName().equals(want)) {
					t.id = f;
					t.idCol = t.cols.get(i);
				}
			}
		if (t.id == null)
			throw new DbException(new IllegalArgumentException("no id field in " + type));
		Class<?> it = t.id.getType();
		t.auto = !t.id.isAnnotationPresent(NoAutoIncrement.class)
				&& (it == int.class || it == Integer.class || it == long.class || it == Long.class);
		tables.put(type, t);
		return t;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class)
			return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		return null;
	}

	private static Object value(Field f, Object entity) throws IllegalAccessException {
		Object v = f.get(entity);
		return v instanceof Boolean ? (Integer) ((Boolean) v ? 1 : 0) : v;
	}

	private static DbException wrap(Exception e) {
		return e instanceof DbException ? (DbException) e : new DbException(e);
	}
}
