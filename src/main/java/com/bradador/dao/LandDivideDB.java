/*
 * Single SQLite helper for the region table, filled from the CSV asset inside onCreate.
 * SQLiteOpenHelper calls onCreate once, when the database file does not exist yet, so the import
 * happens on the first queryAddress. Callers walk the hierarchy by querying with superior set to a
 * parent's code.
 */
package com.bradador.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradador.bean.LandDivide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 行政区划库：表 land_divide(code, name, superior)，首次使用时从 assets/landdivide.csv 导入。
 * 省的 superior 为 "1"，市、区的 superior 为上级的 code。
 */
public class LandDivideDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "landdivide.db";
	private static final String TABLE = "land_divide";
	private static final String ASSET = "landdivide.csv";

	private static LandDivideDB instance;
	private Context context;

	/**
	 * Synchronized so two threads cannot build two helpers. It keeps the application context, so
	 * the singleton does not hold on to an Activity.
	 */
	public static synchronized LandDivideDB getInstance(Context context) {
		if (instance == null) {
			instance = new LandDivideDB(context.getApplicationContext());
		}
		return instance;
	}

	private LandDivideDB(Context context) {
		// Version 1; raising it would make SQLiteOpenHelper call onUpgrade.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs inside SQLiteOpenHelper's transaction, so an exception here rolls back the
		// whole import and it is tried again on the next open.
		db.execSQL("CREATE TABLE " + TABLE + " (code TEXT, name TEXT, superior TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(ASSET), "UTF-8"));
			// The first line is the header and is read and discarded before the loop.
			String line = reader.readLine(); // 表头
			while ((line = reader.readLine()) != null) {
				// Lines are split on commas, and only lines with exactly three fields are
				// inserted. "11,Name,1" is kept; a blank line (one field) or a line with an extra
				// comma is dropped.
				String[] row = line.trim().split(",");
				if (row.length == 3) {
					// The three fields are bound as arguments rather than joined into the SQL
					// text.
					db.execSQL("INSERT INTO " + TABLE + " (code, name, superior) VALUES (?, ?, ?)", row);
				}
			}
			reader.close();
		} catch (IOException e) {
			// Rethrown as unchecked so opening the database fails instead of leaving an empty
			// table.
			throw new RuntimeException("cannot read " + ASSET, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 按 selection（如 "superior=?"）查询，没有结果时返回空列表 */
	public List<LandDivide> queryAddress(String selection, String[] args) {
		List<LandDivide> list = new ArrayList<LandDivide>();
		// Rows come back sorted by code; a null selection returns every row.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "code", "name" },
				selection, args, null, null, "code");
		while (cursor.moveToNext()) {
			list.add(new LandDivide(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		return list;
	}
}
