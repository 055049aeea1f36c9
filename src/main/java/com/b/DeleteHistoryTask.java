/*
 * Deletes history on a worker thread started by HistoryManager.deleteHistory, choosing the table
 * from the manager's historyType. In single mode it removes one row matched by the item's date,
 * and for download history also the item's file. Otherwise it first deletes the files those rows
 * point to, then removes every row of the item's type that is newer than the manager's cutoff. The
 * deleted row count goes back through the manager's handler as message 1002, which HistoryManager
 * passes to its listeners.
 */
package com.b;

import android.database.sqlite.SQLiteDatabase;

import com.downloader.AudioTrack;
import com.downloader.DownloadItem;
import com.downloader.VideoItem;
import com.utils.AppSettings;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import ixlevo.punter.ICA;

final class DeleteHistoryTask implements Runnable {
    // true removes only the given item, false everything of its type within the period
    private final boolean singleItem;
    private final DownloadItem item;
    final HistoryManager manager;

    DeleteHistoryTask(HistoryManager manager, boolean singleItem, DownloadItem item) {
        this.manager = manager;
        this.singleItem = singleItem;
        this.item = item;
    }

    public final void run() {
        SQLiteDatabase writableDatabase = null;
        try {
            int deletedCount;
            if (this.singleItem) {
                writableDatabase = ICA.getInstance().getSettings().writableDatabase();
                if (this.manager.historyType == 11) {
                    File file;
                    try {
                        String path = this.item.redirectUrl;
                        if (path != null) {
                            // Building a file URI quotes characters such as spaces, and File(URI)
                            // decodes them again. A relative path makes the URI constructor throw,
                            // and then no file is deleted.
                            file = new File(new URI("file", null, path, null));
                        } else {
                            file = null;
                        }
                    } catch (URISyntaxException e) {
                        AppSettings.getInstance();
                        e.printStackTrace();
                        file = null;
                    }
                    if (file != null) {
                        // The boolean result is ignored, so a file that is already gone does not
                        // stop the row deletion.
                        file.delete();
                    }
                }
                // The file is removed before this transaction, so if the row delete fails the row
                // stays while its file is gone.
                writableDatabase.beginTransaction();
                if (this.manager.historyType == 11) {
                    // The key is getDate() / 1000 in integer division, e.g. 1700000000123 gives
                    // 1700000000.
                    deletedCount = writableDatabase.delete("download_history", "download_date=" + (this.item.getDate() / 1000), null);
                } else {
                    deletedCount = writableDatabase.delete("search_history", "search_date=" + (this.item.getDate() / 1000), null);
                }
                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
            } else {
                // The paths come from getDownloadedSongs or getDownloadedVideos, which filter by
                // the same cutoff that the delete below uses.
                ArrayList arrayList = new ArrayList();
                // getType picks the files: 1 gathers song files, anything else video files. The
                // same value becomes the type filter of the delete below. Only download history has
                // files on disk.
                if (this.manager.historyType == 11) {
                if (this.item.getType() == 1) {
                    Iterator it = this.manager.getDownloadedSongs().iterator();
                    while (it.hasNext()) {
                        String path = ((AudioTrack) it.next()).redirectUrl;
                        if (path != null) {
                            arrayList.add(path);
                        }
                    }
                } else {
                    Iterator it = this.manager.getDownloadedVideos().iterator();
                    while (it.hasNext()) {
                        String path = ((VideoItem) it.next()).redirectUrl;
                        if (path != null) {
                            arrayList.add(path);
                        }
                    }
                }
                }
                // For search history the list stays empty and no file is touched.
                Iterator<String> it = arrayList.iterator();
                while (it.hasNext()) {
                    String path = it.next();
                    File file;
                    try {
                         file = new File(new URI("file", null, path, null));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        file = null;
                    }
                    if (file != null) {
                        file.delete();
                    }
                }
                writableDatabase = ICA.getInstance().getSettings().writableDatabase();
                writableDatabase.beginTransaction();
                if (this.manager.historyType == 11) {
                    // Example: with the manager's period at 102, the time at 1700000000 seconds
                    // and a type-1 item, the condition is download_date>1699395200 AND
                    // download_item_type=1.
                    deletedCount = writableDatabase.delete("download_history", "download_date>" + this.manager.getCutoffTime() + " AND download_item_type=" + this.item.getType(), null);
                } else {
                    deletedCount = writableDatabase.delete("search_history", "search_date>" + this.manager.getCutoffTime() + " AND search_type=" + this.item.getType(), null);
                }
                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
            }
            // Reached only when no exception was thrown. arg1 carries 1003 and arg2 the number of
            // deleted rows, which is the value listeners receive.
            this.manager.handler.obtainMessage(1002, 1003, deletedCount).sendToTarget();
        } catch (Exception e) {
            Exception exception = e;
            // Ending a transaction without setTransactionSuccessful rolls it back, so a failed
            // delete leaves the table as it was. No message is sent on failure.
            if (writableDatabase != null && writableDatabase.inTransaction()) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception ignored) {
                }
            }
            AppSettings.getInstance();
            exception.printStackTrace();
        }
    }
}
