/*
 * Writes one search_history row with the query, its type and the given date in seconds, on a
 * worker thread started by HistoryManager.insertSearch.
 */
package com.b;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.utils.AppSettings;

import ixlevo.punter.ICA;

final class InsertSearchTask implements Runnable {
    private final int date;
    private final String query;
    final HistoryManager manager;
    private final int type;

    InsertSearchTask(HistoryManager manager, int date, String query, int type) {
        this.manager = manager;
        this.date = date;
        this.query = query;
        this.type = type;
    }

    public final void run() {
        ContentValues contentValues = null;
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = ICA.getInstance().getSettings().writableDatabase();
            contentValues = new ContentValues();
            contentValues.put("search_date", Integer.valueOf(this.date));
            contentValues.put("search_query", this.query);
            // The type is stored as given: getSongSearches reads 1, getVideoSearches reads 2, and
            // bulk deletes match it against the item's type.
            contentValues.put("search_type", Integer.valueOf(this.type));
            writableDatabase.beginTransaction();
            writableDatabase.insert("search_history", null, contentValues);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        } catch (Exception e) {
            // If the failure came before beginTransaction, endTransaction throws, and that is
            // swallowed too.
            if (writableDatabase != null) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception ignored) {
                }
            }
            // On failure the collected values are cleared and the row is not written.
            if (contentValues != null) {
                contentValues.clear();
            }
            AppSettings.getInstance();
            e.printStackTrace();
            e.printStackTrace();
        }
    }
}
