/*
 * Stand-in for the zxing scanner application's history store (that application is not published
 * as a library): scanned ("1") and generated ("2") codes in SQLite, newest first, each keyed by
 * its result's timestamp.
 */
package com.google.zxing.client.android.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

public final class HistoryManager {
    private static final int MAX_ITEMS = 2000;
    private static final String TABLE = "history";
    private final SQLiteOpenHelper helper;

    public HistoryManager(Activity activity) {
        helper = new DBHelper(activity);
    }

    public List<HistoryItem> buildHistoryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"text", "format", "timestamp", "type", "path"}, null, null, null, null, "timestamp DESC");
        try {
            while (cursor.moveToNext()) {
                Result result = new Result(cursor.getString(0), null, null,
                        BarcodeFormat.valueOf(cursor.getString(1)), cursor.getLong(2));
                items.add(new HistoryItem(result, "1".equals(cursor.getString(3)) ? null : cursor.getString(3),
                        cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** Trims the history to its newest MAX_ITEMS entries. */
    public void trimHistory() {
        helper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id NOT IN (SELECT id FROM " + TABLE
                + " ORDER BY timestamp DESC LIMIT ?)", new Object[]{MAX_ITEMS});
    }

    /** Clears the history. */
    public void clearHistory() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    /** Adds a result: type "1" scanned, "2" generated, with its image path. */
    public void addHistoryItem(Result result, String type, String path) {
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        values.put("format", result.getBarcodeFormat().toString());
        values.put("timestamp", result.getTimestamp());
        values.put("type", type);
        values.put("path", path);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** Sets the image path of the entry with this timestamp. */
    public void setImagePath(long timestamp, String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        helper.getWritableDatabase().update(TABLE, values, "timestamp = ?", new String[]{String.valueOf(timestamp)});
    }

    /** Deletes the entry with this timestamp. */
    public void deleteHistoryItem(long timestamp) {
        helper.getWritableDatabase().delete(TABLE, "timestamp = ?", new String[]{String.valueOf(timestamp)});
    }

    private static final class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "barcode_scanner_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, text TEXT, format TEXT, "
                    + "timestamp INTEGER, type TEXT, path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
