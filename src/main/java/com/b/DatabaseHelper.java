/*
 * Opens the app's SQLite file at schema version 2 and makes sure its three tables exist: search
 * history keyed by date, download history keyed by date, and an account table keyed by accuserid.
 * The same CREATE TABLE IF NOT EXISTS statements run on create, on upgrade and on every open. A
 * file that lacks a table gains it, while tables that already exist keep their columns as they
 * are.
 */
package com.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Passing null as the CursorFactory selects the default cursors. A stored version below 2
        // is what makes SQLiteOpenHelper call onUpgrade.
        super(context, "Invenio_Carmen_Data_Base", null, 2);
    }

    /**
     * Runs when the database is created for the first time. The date columns are primary keys, so
     * two rows in one table cannot share a date value.
     */
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS search_history ( search_date INTEGER, search_query TEXT DEFAULT NULL, search_type INTEGER, PRIMARY KEY (search_date) )");
        database.execSQL("CREATE TABLE IF NOT EXISTS download_history ( download_date INTEGER, download_item_name TEXT DEFAULT NULL, download_item_artist TEXT DEFAULT NULL, download_item_desc TEXT DEFAULT NULL, download_item_path TEXT DEFAULT NULL, download_item_type INTEGER, download_item_bitrate INTEGER, download_item_lenght INTEGER, PRIMARY KEY (download_date) )");
        database.execSQL("CREATE TABLE IF NOT EXISTS accaunts_table ( accuserid INTEGER, accappid INTEGER, accsid TEXT DEFAULT NULL, accsecret TEXT DEFAULT NULL, accname TEXT DEFAULT NULL, accpassword TEXT DEFAULT NULL, PRIMARY KEY (accuserid) )");
    }

    /**
     * No columns are migrated: upgrading only adds tables that are missing, and any SQL error is
     * swallowed so the open goes on.
     */
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS search_history ( search_date INTEGER, search_query TEXT DEFAULT NULL, search_type INTEGER, PRIMARY KEY (search_date) )");
            database.execSQL("CREATE TABLE IF NOT EXISTS download_history ( download_date INTEGER, download_item_name TEXT DEFAULT NULL, download_item_artist TEXT DEFAULT NULL, download_item_desc TEXT DEFAULT NULL, download_item_path TEXT DEFAULT NULL, download_item_type INTEGER, download_item_bitrate INTEGER, download_item_lenght INTEGER, PRIMARY KEY (download_date) )");
            database.execSQL("CREATE TABLE IF NOT EXISTS accaunts_table ( accuserid INTEGER, accappid INTEGER, accsid TEXT DEFAULT NULL, accsecret TEXT DEFAULT NULL, accname TEXT DEFAULT NULL, accpassword TEXT DEFAULT NULL, PRIMARY KEY (accuserid) )");
        } catch (Exception e) {
        }
    }

    /**
     * SQLiteOpenHelper calls this after onCreate or onUpgrade and on every open, so the tables are
     * checked even when the version did not change. super.onOpen still runs after the try.
     */
    public final void onOpen(SQLiteDatabase database) {
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS search_history ( search_date INTEGER, search_query TEXT DEFAULT NULL, search_type INTEGER, PRIMARY KEY (search_date) )");
            database.execSQL("CREATE TABLE IF NOT EXISTS download_history ( download_date INTEGER, download_item_name TEXT DEFAULT NULL, download_item_artist TEXT DEFAULT NULL, download_item_desc TEXT DEFAULT NULL, download_item_path TEXT DEFAULT NULL, download_item_type INTEGER, download_item_bitrate INTEGER, download_item_lenght INTEGER, PRIMARY KEY (download_date) )");
            database.execSQL("CREATE TABLE IF NOT EXISTS accaunts_table ( accuserid INTEGER, accappid INTEGER, accsid TEXT DEFAULT NULL, accsecret TEXT DEFAULT NULL, accname TEXT DEFAULT NULL, accpassword TEXT DEFAULT NULL, PRIMARY KEY (accuserid) )");
        } catch (Exception e) {
        }
        super.onOpen(database);
    }
}
