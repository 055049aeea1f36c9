/*
 * Writes one download_history row of type 1 on a worker thread started by
 * HistoryManager.insertDownload. The row holds the name, artist, path, length, bitrate and the
 * given date in seconds. getDownloadedSongs reads these rows back, and type-1 bulk deletes remove
 * them. The desc column is left NULL.
 */
package com.b;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.utils.AppSettings;

import ixlevo.punter.ICA;

final class InsertDownloadTask implements Runnable {
    private final int bitrate;
    private final int date;
    private final String name;
    private final String artist;
    private final String path;
    private final int length;
    final HistoryManager manager;

    InsertDownloadTask(HistoryManager manager, int date, String name, String artist, String path, int length, int bitrate) {
        this.manager = manager;
        this.date = date;
        this.name = name;
        this.artist = artist;
        this.path = path;
        this.length = length;
        this.bitrate = bitrate;
    }

    public final void run() {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = ICA.getInstance().getSettings().writableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("download_date", Integer.valueOf(this.date));
            contentValues.put("download_item_name", this.name);
            contentValues.put("download_item_artist", this.artist);
            contentValues.put("download_item_path", this.path);
            contentValues.put("download_item_lenght", Integer.valueOf(this.length));
            contentValues.put("download_item_bitrate", Integer.valueOf(this.bitrate));
            contentValues.put("download_item_type", Integer.valueOf(1));
            writableDatabase.beginTransaction();
            // A date that is already stored makes insert return -1 instead of throwing, so nothing
            // is added and the catch below is not reached.
            writableDatabase.insert("download_history", null, contentValues);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        } catch (Exception e) {
            Exception exception = e;
            // Without setTransactionSuccessful nothing is committed; any failure of endTransaction
            // here is dropped.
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
