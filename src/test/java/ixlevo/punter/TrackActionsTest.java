/*
 * Tests the popup on a music row. DOWNLOAD starts DownloadService, which writes the mp3 into
 * MusicVK on external storage, adds a history row and posts a notification. ADD_OR_DELETE adds the
 * track to the user's list on api or removes it from that list. open signs in and waits for the
 * list behind a drawer label. Each test then acts through AppTest's pick and checks api,
 * HistoryManager, toasts and notifications.
 */
package ixlevo.punter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import apistandin.ApiStandIn;

import com.b.HistoryManager;
import com.downloader.AudioTrack;
import com.downloader.DownloadService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A music row's popup downloads the track, adds it to my music or deletes it from there. */
public class TrackActionsTest extends AppTest {
    /**
     * The application is used for strings, for recorded service starts and for the connectivity
     * service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ICActivity activity;

    /** The user opens the list behind a drawer label. */
    private void open(int drawerLabel) {
        signIn();
        activity = startMain();
        activity.findViewById(drawerLabel).performClick();
        // Waiting until the adapter has rows makes sure a row exists before pick or rowTitle
        // touches it.
        waitFor(() -> activity.mainAdapter.getCount() > 0);
    }

    private String rowTitle(int row) {
        // getChildAt counts from the first visible row. It therefore matches an adapter position
        // only while the list is at its top, which holds right after open.
        return ((TextView) activity.mainList.getChildAt(row).findViewById(R.id.music_item_title)).getText().toString();
    }

    @Test
    public void downloadFromThePopupSavesTheMp3WithItsHistoryRowAndNotification() {
        open(R.id.popular_label);
        ApiStandIn.Track track = api.audio(ApiStandIn.USER_ID).get(0);
        // The body size set here must reappear exactly as the file's length.
        api.setMediaSize(9000);
        pick(activity, 0, DOWNLOAD);
        // The shadow application records the service start, which shows that the popup hands the
        // download to DownloadService.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> !HistoryManager.getInstance().getDownloadedSongs().isEmpty());

        String name = track.title().replace(' ', '_') + ".mp3";
        File mp3 = new File(new File(Environment.getExternalStorageDirectory(), "MusicVK"), name);
        assertTrue(mp3.isFile());
        assertEquals(9000, mp3.length());
        AudioTrack row = HistoryManager.getInstance().getDownloadedSongs().get(0);
        assertEquals(name, row.getName());
        assertEquals(track.artist(), row.artist);
        // redirectUrl holds the local file's absolute path, not a remote link.
        assertEquals(mp3.getAbsolutePath(), row.redirectUrl);
        assertEquals(track.duration(), row.getDuration());
        assertTrue(notificationTitled(app.getString(R.string.broadcast_download_complete)));
    }

    @Test
    public void downloadWithAShortBodyOrNoConnectionShowsTheFailureAndWritesNoHistory() {
        open(R.id.popular_label);
        // A 500-byte body fails, which ends in the download_fail notification and the
        // err_other_captcha toast.
        api.setMediaSize(500);
        pick(activity, 0, DOWNLOAD);
        waitFor(() -> notificationTitled(app.getString(R.string.download_fail)));
        assertEquals(app.getString(R.string.err_other_captcha), ShadowToast.getTextOfLatestToast());

        // With no active network, the second pick shows err_unauthorized. The audio-file count
        // stays at 1, so that attempt never reached api, and neither attempt wrote history.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        api.setMediaSize(0);
        pick(activity, 1, DOWNLOAD);
        waitFor(() -> app.getString(R.string.err_unauthorized).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HistoryManager.getInstance().getDownloadedSongs().isEmpty());
        assertEquals(1, api.requestCount("audio-file"));
    }

    @Test
    public void addFromThePopupPutsTheTrackIntoMyMusicAndKeepsTheList() {
        open(R.id.search_label);
        String title = rowTitle(0);
        int rows = activity.mainAdapter.getCount();
        // Adding from the search list puts the track at the head of the user's list on api. It
        // shows music_load_error1 and leaves the visible list unchanged.
        pick(activity, 0, ADD_OR_DELETE);
        waitFor(() -> app.getString(R.string.music_load_error1).equals(ShadowToast.getTextOfLatestToast()));
        ApiStandIn.Track added = api.audio(ApiStandIn.USER_ID).get(0);
        assertEquals(title, added.title());
        assertEquals(rows, activity.mainAdapter.getCount());
        assertEquals(title, rowTitle(0));
    }

    @Test
    public void deleteFromThePopupOnMyMusicRemovesTheTrackAndItsRow() {
        open(R.id.popular_label);
        List<ApiStandIn.Track> before = api.audio(ApiStandIn.USER_ID);
        int rows = activity.mainAdapter.getCount();
        pick(activity, 1, ADD_OR_DELETE);
        // The deleted row leaves the adapter, so the row that was at position 2 moves up to
        // position 1.
        waitFor(() -> activity.mainAdapter.getCount() == rows - 1);
        assertFalse(api.audio(ApiStandIn.USER_ID).contains(before.get(1)));
        assertEquals(before.size() - 1, api.audio(ApiStandIn.USER_ID).size());
        assertEquals(before.get(2).title(), rowTitle(1));
        assertEquals(app.getString(R.string.music_load_error), ShadowToast.getTextOfLatestToast());
    }
}
