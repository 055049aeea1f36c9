/*
 * Lazily builds one DatabaseHelper with ICA.getInstance() as its Context and opens it once,
 * keeping writable and readable handles for callers.
 */
package com.b;

import android.database.sqlite.SQLiteDatabase;

import ixlevo.punter.ICA;

public final class DatabaseHolder {
    private static DatabaseHolder instance = null;
    private DatabaseHelper helper = new DatabaseHelper(ICA.getInstance());
    private SQLiteDatabase readableDatabase;
    private SQLiteDatabase writableDatabase;

    public static DatabaseHolder getInstance() {
        if (instance == null) {
            instance = new DatabaseHolder();
        }
        return instance;
    }

    /**
     * The writable open comes first, so any create or upgrade runs there; the readable call then
     * normally returns that same connection.
     */
    private DatabaseHolder() {
        this.writableDatabase = this.helper.getWritableDatabase();
        this.readableDatabase = this.helper.getReadableDatabase();
    }

    public final SQLiteDatabase writableDatabase() {
        return this.writableDatabase;
    }

    public final SQLiteDatabase readableDatabase() {
        return this.readableDatabase;
    }
}
