/*
 * Stores search keys in the searchkey table of SearchCacheSQLiteHelper's database and answers
 * insert, lookup, delete and list requests. Each method opens the database, runs one statement and
 * closes it again, so no connection is held between calls.
 */
package com.gartetro.field.pad.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SearchCacheDatabaseService {
    private SearchCacheSQLiteHelper mDatabaseHelper;

    public SearchCacheDatabaseService(Context context) {
        mDatabaseHelper = new SearchCacheSQLiteHelper(context);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the same key can be stored more
     * than once because the column has no unique constraint.
     */
    public long insert(String key){
        ContentValues values = new ContentValues();
        values.put("key", key);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long rowID = db.insert(SearchCacheSQLiteHelper.TABLE_NAME, null, values);
        db.close();
        return rowID;
    }

    public boolean findKey(String key){
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // A null key needs IS NULL because key=? never matches a NULL value in SQL.
        String selection = key == null ? "key IS NULL" : "key=?";
        String[] selectionArgs = key == null ? null : new String[]{key};
        Cursor cursor = db.query(SearchCacheSQLiteHelper.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        // moveToFirst is false for an empty result, so found means at least one row matched.
        boolean found = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return found;
    }

    public void delete(String key){
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete(SearchCacheSQLiteHelper.TABLE_NAME, "key=?", new String[]{key});
        db.close();
    }

    public ArrayList<String> getKeys(){
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(SearchCacheSQLiteHelper.TABLE_NAME, null, null, null, null, null, null);
        ArrayList<String> list = new ArrayList<String>();
        // No ORDER BY is given, so the list follows whatever row order SQLite returns.
        while (cursor.moveToNext()) {
            String str = cursor.getString(cursor.getColumnIndex("key"));
            list.add(str);
        }
        cursor.close();
        db.close();
        return list;
    }
}
