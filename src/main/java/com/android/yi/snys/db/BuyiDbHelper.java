/*
 * Defines the schema for industry.db. onCreate runs once, when the file is first created, and
 * builds weiboTable and categoryTable. onUpgrade does nothing, so a version change leaves both
 * tables as they are.
 */
package com.android.yi.snys.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BuyiDbHelper extends SQLiteOpenHelper {

	public BuyiDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createWeibo(db);
		createCategory(db);
	}

	public void createWeibo(SQLiteDatabase db) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("create table weiboTable (");
		// An integer primary key is assigned automatically, since the inserts in BuyiDB omit id.
		sbf.append("id integer not null primary key , ");
		sbf.append("sinatoken varchar(100), ");
		sbf.append("sinaaccount varchar(50), ");
		sbf.append("sinasync varchar(50), ");
		sbf.append("qqtoken varchar(100), ");
		sbf.append("qqaccount varchar(50), ");
		sbf.append("qqsync varchar(50) ");
		sbf.append(")");
		db.execSQL(sbf.toString());
	}

	public void createCategory(SQLiteDatabase db) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("create table categoryTable (");
		sbf.append("id integer not null primary key, ");
		// Ids are stored as text, so queries such as parentId=0 rely on SQLite's comparison rules
		// for text columns.
		sbf.append("parentId varchar(50) not null, ");
		sbf.append("categoryId varchar(50) not null, ");
		sbf.append("categoryName varchar(50) not null, ");
		sbf.append("industryId varchar(50) ");
		sbf.append(")");
		db.execSQL(sbf.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
