package com.elrodex.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库. Bookstore reads "novel" by column index, so the column order is fixed:
 * 0 bookid, 1 id, 2 title, 3 introductionAuthor, 4 extraName, 5 introduction, 6 avatar,
 * 7 pername (the pen name, spelt so by the callers).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String NAME = "elrodex.db";
	private static final int VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE novel (bookid TEXT, id TEXT, title TEXT, introductionAuthor TEXT,"
				+ " extraName TEXT, introduction TEXT, avatar TEXT, pername TEXT)");
		db.execSQL("CREATE TABLE user (username TEXT, penname TEXT, gender TEXT, mobile TEXT,"
				+ " create_time TEXT, email TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS novel");
		db.execSQL("DROP TABLE IF EXISTS user");
		onCreate(db);
	}
}
