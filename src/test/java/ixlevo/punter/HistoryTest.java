/*
 * Tests the history screen. Download and search rows are written to the app's database as the app
 * writes them, then shown, filtered by period and kind, and deleted one at a time or all at once.
 * The helpers write through HistoryManager or the search box and wait until the table's row count
 * rises, so a row is stored before the screen reads it. age moves every date back to place rows in
 * older periods. openHistory builds HistoryActivity from the intent the menu started. shown
 * collects each row's text and asserts that every adapter row is laid out.
 */
package ixlevo.punter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apistandin.ApiStandIn;
import apistandin.ApiStandIn.Track;
import apistandin.ApiStandIn.Video;

import com.b.HistoryManager;
import com.utils.FileNameSanitizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTest {

    private static long rows(String table) {
        // queryNumEntries counts every row in the table.
        return DatabaseUtils.queryNumEntries(ICA.getInstance().getSettings().readableDatabase(), table);
    }

    /** Moves every row of the table back in time, as the days passing would. */
    private static void age(String table, String dateColumn, int seconds) {
        // The number of seconds is a bound argument; the table and column are fixed names given by
        // the tests. Aging by 3 * 86400 moves every row three days earlier.
        ICA.getInstance().getSettings().writableDatabase().execSQL(
                "UPDATE " + table + " SET " + dateColumn + " = " + dateColumn + " - ?", new Object[]{seconds});
    }

    /** A finished track download: its file in the music folder and the row the completion writes. */
    private static File downloaded(Track track) throws IOException {
        // The file name is the sanitized title with ".mp3", and the file holds 4096 zero bytes.
        File file = new File(ICA.getMusicDirectory(), FileNameSanitizer.sanitize(track.title()) + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        long before = rows("download_history");
        HistoryManager.getInstance().insertDownload(track.title(), track.artist(), file.getPath(), track.duration(), 320);
        // Waits for exactly one more row, so a duplicate or a missing insert times out.
        waitFor(() -> rows("download_history") == before + 1);
        return file;
    }

    /** A finished video download's row, as the video download's completion writes it. */
    private static void downloaded(Video video) {
        long before = rows("download_history");
        // Only the row is written; no video file is created.
        HistoryManager.getInstance().insertDownloadDesc(video.title(), new File(ICA.getVideoDirectory(), video.title() + ".mp4").getPath(), video.duration());
        waitFor(() -> rows("download_history") == before + 1);
    }

    private static void search(ICActivity main, String query) {
        long before = rows("search_history");
        SearchView view = (SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        // Submitting the query in the toolbar's search box stores a search row.
        view.setQuery(query, true);
        waitFor(() -> rows("search_history") == before + 1);
    }

    private static HistoryActivity openHistory(ICActivity main) {
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menu_history));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        idle();
        return history;
    }

    /** The text of each row on screen. */
    private static List<String> shown(HistoryActivity history) {
        idle();
        ListView list = history.findViewById(R.id.listview);
        // Every adapter row must be laid out, otherwise rows missing from the screen would go
        // unseen.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(list.getChildAt(i), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        // Texts are joined with " | ", depth first, so nested rows come out in view order.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    private static void tap(HistoryActivity history, int id) {
        history.findViewById(id).performClick();
        idle();
    }

    private static void period(HistoryActivity history, int position) {
        ((Spinner) history.findViewById(R.id.spinner)).setSelection(position);
        idle();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theMenuOpensTheDownloadsOfTheShownMode() throws Exception {
        signIn();
        ICActivity main = startMain();
        Track track = api.audio(ApiStandIn.USER_ID).get(0);
        Video video = api.videos(ApiStandIn.USER_ID).get(0);
        downloaded(track);
        // The track is moved back a minute, so it and the video do not share a timestamp.
        age("download_history", "download_date", 60);
        downloaded(video);

        HistoryActivity history = openHistory(main);
        List<String> rows = shown(history);
        // In music mode only the track's row is shown, not the video's.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(track.title()) && rows.get(0).contains(track.artist()));
        history.onBackPressed();

        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menu_video)); // video mode
        history = openHistory(main);
        rows = shown(history);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(video.title()));
        ListView list = history.findViewById(R.id.listview);
        // In video mode the row's description field carries the video title.
        assertEquals(video.title(), ((TextView) list.getChildAt(0).findViewById(R.id.listitem_description)).getText().toString());
    }

    @Test
    public void browsesDownloadsAndSearchesOfTracksAndVideosByPeriod() throws Exception {
        signIn();
        ICActivity main = startMain();
        List<Track> tracks = api.audio(ApiStandIn.USER_ID);
        Video video = api.videos(ApiStandIn.USER_ID).get(0);
        downloaded(tracks.get(0));
        // The first track is moved three days back before the second is written. The next aging
        // moves both rows, leaving them 3 days 1 hour old and 1 hour old.
        age("download_history", "download_date", 3 * 86400);
        downloaded(tracks.get(1));
        age("download_history", "download_date", 3600);
        downloaded(video);
        search(main, "rain");

        HistoryActivity history = openHistory(main);
        // The default period is the first shown; both tracks fall inside it and the video row is
        // left out.
        assertEquals("За неделю", ((Spinner) history.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals(2, shown(history).size());
        period(history, 0);
        List<String> rows = shown(history);
        // Period 0 keeps only the track that is an hour old, not the one that is three days old.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains(tracks.get(1).title()));
        tap(history, R.id.right);
        rows = shown(history);
        assertEquals(1, rows.size());
        // The right tab lists searches; the one just made is an hour old at most.
        assertTrue(rows.get(0).contains("rain"));
        tap(history, R.id.order_icon);
        // After the order icon tap, the search tab shows nothing for this period.
        assertEquals(0, shown(history).size());
        tap(history, R.id.left);
        rows = shown(history);
        assertEquals(1, rows.size());
        // Back on the left tab, the video's row is shown in place of the tracks.
        assertTrue(rows.get(0).contains(video.title()));
    }

    @Test
    public void aTappedRowIsDeletedWithItsFileOrKeptOnCancel() throws Exception {
        signIn();
        ICActivity main = startMain();
        // The music folder the user chose in the settings.
        File folder = new File(Environment.getExternalStorageDirectory(), "Моя музыка");
        // mkdirs returns true only when it creates the folder, so the folder must not exist
        // beforehand.
        assertTrue(folder.mkdirs());
        AppPreferences.getInstance().editor.putString("musicfolder", folder.getPath()).commit();
        // Run after the preference change, so that the music directory used by downloaded() is the
        // chosen folder.
        ICA.getInstance().createStorageDirectories();
        Track track = api.audio(ApiStandIn.USER_ID).get(0);
        File file = downloaded(track);
        HistoryActivity history = openHistory(main);
        ListView list = history.findViewById(R.id.listview);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(track.title(), ((TextView) dialog.findViewById(R.id.item_dialog_title)).getText().toString());
        dialog.findViewById(R.id.item_dialog_cancel).performClick();
        // Cancel closes the dialog and keeps the row.
        assertFalse(dialog.isShowing());
        assertEquals(1, shown(history).size());

        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_delete).performClick();
        // The toast reports the number of rows deleted, here 1.
        waitForToast("1 " + history.getString(R.string.history_deleted));
        assertEquals(0, shown(history).size());
        // Deleting a download row also deletes its file.
        assertFalse(file.exists());
        assertEquals(0, rows("download_history"));
    }

    @Test
    public void deleteAllEmptiesTheShownList() {
        signIn();
        ICActivity main = startMain();
        search(main, "rain");
        // The first search is aged by an hour, so the two searches have different dates and both
        // fall in period 1.
        age("search_history", "search_date", 3600);
        search(main, "snow");
        HistoryActivity history = openHistory(main);
        period(history, 1);
        tap(history, R.id.right);
        assertEquals(2, shown(history).size());

        tap(history, R.id.action_button);
        // Deleting all rows removes both searches, and the toast counts 2.
        waitForToast("2 " + history.getString(R.string.history_deleted));
        assertEquals(0, shown(history).size());
        assertEquals(0, rows("search_history"));
    }

    @Test
    public void deleteAllTakesOnlyTheKindShown() throws Exception {
        signIn();
        ICActivity main = startMain();
        File file = downloaded(api.audio(ApiStandIn.USER_ID).get(0));
        search(main, "rain");
        HistoryActivity history = openHistory(main);
        tap(history, R.id.right);
        tap(history, R.id.action_button);
        // Deleting all rows on the search tab removes only the search.
        waitForToast("1 " + history.getString(R.string.history_deleted));
        assertTrue("clearing searches keeps the downloaded file", file.exists());
        history.onBackPressed();

        history = openHistory(main);
        assertEquals(1, shown(history).size());
        ShadowToast.reset();
        // The reopened screen shows downloads; the toast was reset above so the wait cannot match
        // the earlier toast with the same text.
        tap(history, R.id.action_button);
        waitForToast("1 " + history.getString(R.string.history_deleted));
        assertEquals(0, shown(history).size());
        // Deleting all download rows also deletes their files.
        assertFalse(file.exists());
    }

    @Test
    public void withNoStorageTheNoticeShowsAndOkClosesIt() {
        // With storage removed, the main screen sends the user to NoSDCardActivity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ICActivity main = startMain();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoSDCardActivity.class.getName(), intent.getComponent().getClassName());
        // -1 is returned when the extra is missing, so the assertion fails then.
        assertEquals(R.string.no_sdcard, intent.getIntExtra("textResourceId", -1));
        NoSDCardActivity notice = Robolectric.buildActivity(NoSDCardActivity.class, intent).setup().get();
        assertEquals(notice.getString(R.string.no_sdcard), ((TextView) notice.findViewById(R.id.info_text)).getText().toString());
        notice.findViewById(R.id.ok_btn).performClick();
        assertTrue(notice.isFinishing());
    }
}
