/*
 * Serves as the process-wide access point for search and download history: it starts one thread
 * per insert or delete, runs reads on the calling thread, and reports delete results back through
 * a Handler. historyType picks the table that deletes work on. period picks the time window that
 * every read and bulk delete share through getCutoffTime. Inserts stamp rows with the current time
 * in seconds, the same unit the cutoff uses. Delete tasks post their count to the handler, and
 * handleMessage forwards it to the registered ValueListeners on the thread that created this
 * manager.
 */
package com.b;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.downloader.AudioTrack;
import com.downloader.DownloadItem;
import com.downloader.VideoItem;
import com.listener.ValueListener;

import java.util.ArrayList;

import ixlevo.punter.ICA;

public final class HistoryManager implements Handler.Callback {
    private static HistoryManager instance;
    /**
     * Filled by addListener, which keeps duplicates, so a listener added twice is called twice;
     * removeListener drops one occurrence.
     */
    private ArrayList<ValueListener> listeners;
    // 11 selects the download history, any other value the search history
    int historyType;
    /**
     * Bound to the Looper of the thread that constructs the manager, so handleMessage runs there.
     */
    Handler handler;
    /**
     * Read only by getCutoffTime; values outside 101 to 104 fall back to the seven-day window.
     */
    private int period;

    private HistoryManager() {
        this.period = 102;
        this.historyType = 11;
        // new Handler(this) needs a Looper on the current thread and throws without one.
        // getInstance catches that and instance stays null, so the next call tries again.
        this.handler = new Handler(this);
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            try {
                instance = new HistoryManager();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public final void setPeriod(int period) {
        this.period = period;
    }

    public final void insertSearch(int type, String query) {
        // The timestamp is taken here, before the thread starts, and cast to int seconds. It
        // becomes the row's primary key, so for two searches in the same second insert returns -1
        // for the second and adds no row.
        new Thread(new InsertSearchTask(this, (int) (System.currentTimeMillis() / 1000), query, type)).start();
    }

    public final void insertDownload(String name, String artist, String path, int length, int bitrate) {
        // Stored as download type 1, the type that getDownloadedSongs reads back.
        new Thread(new InsertDownloadTask(this, (int) (System.currentTimeMillis() / 1000), name, artist, path, length, bitrate)).start();
    }

    public final void insertDownloadDesc(String name, String path, int length) {
        // The task constructor takes path before name, and they are passed in that order. The row
        // is stored as type 2.
        new Thread(new InsertDownloadDescTask(this, (int) (System.currentTimeMillis() / 1000), path, name, length)).start();
    }

    /**
     * Songs are rows of type 1 newer than the cutoff. setName gets the name, redirectUrl the file
     * path, duration the length, bitrate the bitrate, date the stored date. On an Exception, the
     * rows read so far are returned.
     */
    public final ArrayList<AudioTrack> getDownloadedSongs() {
        Cursor query = null;
        ArrayList<AudioTrack> arrayList = new ArrayList<>();
        try {
            // The cutoff is concatenated into the selection, e.g. download_date>1699395200. No
            // ORDER BY is given, so rows come in whatever order SQLite returns them.
            query = ICA.getInstance().getSettings().readableDatabase().query("download_history", new String[]{"download_item_name", "download_item_artist", "download_item_path", "download_item_lenght", "download_item_bitrate", "download_date"}, "download_item_type=1 AND download_date>" + getCutoffTime(), null, null, null, null);
            // moveToFirst is false on an empty result, and an empty list is returned.
            if (query.moveToFirst()) {
                do {
                    AudioTrack audioTrack = new AudioTrack();
                    audioTrack.setName(query.getString(0));
                    audioTrack.artist = query.getString(1);
                    audioTrack.redirectUrl = query.getString(2);
                    audioTrack.setDuration(query.getInt(3));
                    audioTrack.bitrate = query.getInt(4);
                    audioTrack.setDate(query.getInt(5));
                    arrayList.add(audioTrack);
                } while (query.moveToNext());
            }
            query.close();
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            if (query != null) {
                query.close();
            }
            return arrayList;
        } catch (Throwable error) {
            // Throwables that are not Exceptions still close the cursor and are then rethrown.
            if (query != null) {
                query.close();
            }
            throw error;
        }
        return arrayList;
    }

    /**
     * Videos are rows of type 2; title comes from the desc column, which InsertDownloadDescTask
     * fills with the name.
     */
    public final ArrayList<VideoItem> getDownloadedVideos() {
        Cursor query = null;
        ICA instance = ICA.getInstance();
        ArrayList<VideoItem> arrayList = new ArrayList<>();
        try {
            // Unlike the song query, no artist or bitrate column is read.
            query = instance.getSettings().readableDatabase().query("download_history", new String[]{"download_item_name", "download_item_desc", "download_item_path", "download_item_lenght", "download_date"}, "download_item_type=2 AND download_date>" + getCutoffTime(), null, null, null, null);
            if (query.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setName(query.getString(0));
                    videoItem.title = query.getString(1);
                    videoItem.redirectUrl = query.getString(2);
                    videoItem.setDuration(query.getInt(3));
                    videoItem.setDate(query.getInt(4));
                    arrayList.add(videoItem);
                } while (query.moveToNext());
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            if (query != null) {
                query.close();
            }
            return arrayList;
        } catch (Throwable error) {
            if (query != null) {
                query.close();
            }
            throw error;
        }
        return arrayList;
    }

    public final ArrayList<AudioTrack> getSongSearches() {
        Cursor query = null;
        ICA instance = ICA.getInstance();
        ArrayList<AudioTrack> arrayList = new ArrayList<>();
        try {
            // Rows with search_type 1 become AudioTracks that hold only the query text as the
            // name, plus the date.
            query = instance.getSettings().readableDatabase().query("search_history", new String[]{"search_query", "search_date"}, "search_type=1 AND search_date>" + getCutoffTime(), null, null, null, null);
            if (query.moveToFirst()) {
                do {
                    AudioTrack audioTrack = new AudioTrack();
                    audioTrack.setName(query.getString(0));
                    audioTrack.setDate(query.getInt(1));
                    arrayList.add(audioTrack);
                } while (query.moveToNext());
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            if (query != null) {
                query.close();
            }
            return arrayList;
        } catch (Throwable error) {
            if (query != null) {
                query.close();
            }
            throw error;
        }
        return arrayList;
    }

    public final ArrayList<VideoItem> getVideoSearches() {
        Cursor query = null;
        ICA instance = ICA.getInstance();
        long cutoffTime = getCutoffTime();
        ArrayList<VideoItem> arrayList = new ArrayList<>();
        try {
            // Works as getSongSearches does, but for search_type 2, and builds VideoItems.
            query = instance.getSettings().readableDatabase().query("search_history", new String[]{"search_query", "search_date"}, "search_type=2 AND search_date>" + cutoffTime, null, null, null, null);
            if (query.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setName(query.getString(0));
                    videoItem.setDate(query.getInt(1));
                    arrayList.add(videoItem);
                } while (query.moveToNext());
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            if (query != null) {
                query.close();
            }
            return arrayList;
        } catch (Throwable error) {
            if (query != null) {
                query.close();
            }
            throw error;
        }
        return arrayList;
    }

    public final void deleteHistory(DownloadItem downloadItem, boolean singleItem) {
        // Returns at once; the deleted count arrives later through the handler and onValue.
        new Thread(new DeleteHistoryTask(this, singleItem, downloadItem)).start();
    }

    public final void setHistoryType(int historyType) {
        // Affects only the table chosen by later deletes; the read methods name their tables
        // themselves.
        this.historyType = historyType;
    }

    // Lower bound, in seconds since the epoch, of the selected history period
    final long getCutoffTime() {
        // Windows in seconds: 101 subtracts 86400 (one day), 102 subtracts 604800 (seven days),
        // 103 subtracts 2592000 (thirty days), and 104 returns 0 so every positive date passes.
        // Example: at 1700000000 seconds with 101, the cutoff is 1699913600.
        switch (this.period) {
            case 101:
                return (System.currentTimeMillis() / 1000) - 86400;
            case 102:
                return (System.currentTimeMillis() / 1000) - 604800;
            case 103:
                return (System.currentTimeMillis() / 1000) - 2592000;
            case 104:
                return 0;
            default:
                return (System.currentTimeMillis() / 1000) - 604800;
        }
    }

    public final boolean handleMessage(Message message) {
        // 1002 comes from DeleteHistoryTask with arg2 holding the deleted count. 1001 is consumed
        // with no action. Returning false for other codes lets the Handler's own handleMessage
        // run.
        switch (message.what) {
            case 1001:
                return true;
            case 1002:
                onValue(message.arg1, message.arg2);
                return true;
            default:
                return false;
        }
    }

    public final void addListener(ValueListener valueListener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        this.listeners.add(valueListener);
    }

    public final void removeListener(ValueListener valueListener) {
        if (this.listeners != null) {
            this.listeners.remove(valueListener);
        }
    }

    private void onValue(int arg1, int arg2) {
        ArrayList<ValueListener> arrayList = this.listeners;
        // Copying to an array first lets a listener add or remove listeners during the call
        // without disturbing this loop.
        int size = arrayList.size();
        ValueListener[] valueListenerArr = null;
        if (size > 0) {
            valueListenerArr = new ValueListener[size];
            arrayList.toArray(valueListenerArr);
        }
        if (valueListenerArr != null) {
            for (ValueListener listener : valueListenerArr) {
                // Listeners receive only arg2, the deleted row count.
                listener.onValue(arg2);
            }
        }
    }
}
