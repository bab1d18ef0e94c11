package com.ralmezo.EcuManagement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the flashfile table that DatabaseManager reads and writes. Every column but id and number is
 * text, so DatabaseManager's state=0 and filestate=1 compare with the strings it stores; number is an
 * integer, so that its "order by number desc" puts 10 before 9.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "EcuManagement", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table flashfile(id integer primary key autoincrement, filename text, filepath text, filesize text, edittime text, state text, hashid text, number integer, usetime text, filestate text, upload text, automatic text, doc_id text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS flashfile");
		onCreate(db);
	}
}
