/*
 * Writes one download_history row of type 2 on a worker thread started by
 * HistoryManager.insertDownloadDesc. The row holds the name, desc, path, length and the given
 * date; getDownloadedVideos reads these rows later. No artist or bitrate is written, so those
 * columns stay NULL.
 */
package com.b;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.utils.AppSettings;

import ixlevo.punter.ICA;

final class InsertDownloadDescTask implements Runnable {
    private final int date;
    private final String desc;
    private final String path;
    private final String name;
    private final int length;
    final HistoryManager manager;

    InsertDownloadDescTask(HistoryManager manager, int date, String path, String name, int length) {
        this.manager = manager;
        this.date = date;
        // The name is the only text a download carries, so it also serves as the entry's title.
        this.desc = name;
        this.path = path;
        this.name = name;
        this.length = length;
    }

    public final void run() {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = ICA.getInstance().getSettings().writableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("download_date", Integer.valueOf(this.date));
            contentValues.put("download_item_desc", this.desc);
            contentValues.put("download_item_path", this.path);
            contentValues.put("download_item_name", this.name);
            contentValues.put("download_item_lenght", Integer.valueOf(this.length));
            contentValues.put("download_item_type", Integer.valueOf(2));
            // The transaction wraps a single insert. insert reports a conflict by returning -1
            // rather than throwing, so a duplicate date leaves no row and raises no error here.
            writableDatabase.beginTransaction();
            writableDatabase.insert("download_history", null, contentValues);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        } catch (Exception e) {
            Exception exception = e;
            // Ending without setTransactionSuccessful rolls back. An exception from endTransaction
            // itself, such as when no transaction was begun, is dropped.
            if (writableDatabase != null) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception ignored) {
                }
            }
            AppSettings.getInstance();
            exception.printStackTrace();
            exception.printStackTrace();
        }
    }
}
