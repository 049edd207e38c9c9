/*
 * Creates and opens searchcache.db at schema version 1, whose only table, searchkey, has an
 * autoincrement _id and a nullable text key column.
 */
package com.gartetro.field.pad.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchCacheSQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "searchcache.db";  
    public static final String TABLE_NAME = "searchkey";
    private static final String SQL_CREATE_SEARCHCACHE = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "key TEXT)";

    public SearchCacheSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(SQL_CREATE_SEARCHCACHE);
    }

    /**
     * Empty, so raising the version past 1 leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
}
