/*
 * Covers video mode end to end against api. It checks switching between HistoryAdapter for videos
 * and MusicAdapter for audio, paging and search, and friend and group lists. It also checks the
 * VideoTreatDialog's quality buttons, play, description and add, and downloads into ICA's video
 * directory with their notification and DialogActivity controls. The tests share main and read its
 * fields directly. Download-control tests begin with startHeldDownload, which makes api stop the
 * body part way so the test can act while the transfer is live, and later end the hold with
 * releaseMedia.
 */
package ixlevo.punter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import apistandin.ApiStandIn;

import com.b.HistoryManager;
import com.downloader.DownloadResult;
import com.downloader.VideoItem;
import com.listener.ProgressListener;
import com.ui.HistoryAdapter;
import com.ui.MusicAdapter;
import com.utils.VideoTreatDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Video mode, its lists, the video dialog, and video downloads with their notification and DialogActivity. */
public class VideoTest extends AppTest {

    /**
     * Set by each test, and replaced when a test starts a fresh main screen.
     */
    private ICActivity main;

    private void clickMenu(int id) {
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(id));
    }

    private static String rowText(ListView list, int position, int viewId) {
        // The row view is built fresh from the adapter instead of read from mainList's children,
        // so any position works whether it is on screen or not.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void switchToVideoShowsMyVideosAndBackShowsMyMusic() {
        main = startInVideoMode();
        ListView list = main.mainList;
        ApiStandIn.Video first = api.videos(ApiStandIn.USER_ID).get(0);
        assertTrue(main.mainAdapter instanceof HistoryAdapter);
        // Video mode opens on the user's videos, 200 rows in the first page.
        assertEquals(200, main.mainAdapter.getCount());
        // A video's title is shown in the view with id listitem_duration.
        assertEquals(first.title(), rowText(list, 0, R.id.listitem_duration));
        assertEquals(first.description(), rowText(list, 0, R.id.listitem_description));
        // The duration is shown as minutes and seconds without zero padding, so 125 seconds shows
        // as "2:5".
        assertEquals(first.duration() / 60 + ":" + first.duration() % 60, rowText(list, 0, R.id.listitem_size));
        ImageView thumbnail = list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_image);
        // The thumbnail loads asynchronously. A bitmap 64 pixels wide shows that the image from
        // api has arrived.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(String.valueOf(ApiStandIn.USER_ID), api.lastParams("video.get").get("owner_id"));

        // menu_video toggles the mode. The first click switches to audio, and the second switches
        // back to videos.
        clickMenu(R.id.menu_video);
        waitFor(() -> main.mainAdapter instanceof MusicAdapter && main.mainAdapter.getCount() > 0
                && main.mainList.getVisibility() == View.VISIBLE);
        assertEquals(api.audio(ApiStandIn.USER_ID).get(0).title(), rowText(list, 0, R.id.music_item_title));

        clickMenu(R.id.menu_video);
        waitFor(() -> main.mainAdapter instanceof HistoryAdapter && main.mainList.getVisibility() == View.VISIBLE);
        // A fresh main screen still shows videos behind popular_label, so video mode outlives the
        // activity.
        main = startMain();
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.mainList.getVisibility() == View.VISIBLE);
        assertEquals(first.title(), rowText(main.mainList, 0, R.id.listitem_duration));
    }

    @Test
    public void videoSearchAndLoadMoreShowTheStandInsVideos() {
        main = startInVideoMode();
        assertEquals(View.VISIBLE, main.footerButton.getVisibility());
        // The visible footer means more pages exist. Its click loads the next 30, with offset
        // "200", for 230 rows in all.
        main.footerButton.performClick();
        waitFor(() -> main.mainAdapter.getCount() == 230);
        assertEquals("200", api.lastParams("video.get").get("offset"));

        searchVideos("Концерт в парке");
        // The query goes out raw in q. Every result's title starts with it, and it is stored as
        // one video-search history entry.
        assertTrue(main.mainAdapter.getCount() > 0);
        assertEquals("Концерт в парке", api.lastParams("video.search").get("q"));
        for (int i = 0; i < main.mainAdapter.getCount(); i++)
            assertTrue(rowText(main.mainList, i, R.id.listitem_duration).startsWith("Концерт в парке"));
        waitFor(() -> HistoryManager.getInstance().getVideoSearches().size() == 1);
        assertEquals("Концерт в парке", HistoryManager.getInstance().getVideoSearches().get(0).getName());
    }

    @Test
    public void friendsAndGroupsVideosShowInVideoMode() {
        main = startInVideoMode();
        main.findViewById(R.id.favorites_label).performClick();
        // In video mode favorites_label lists friends in resultList, and a click on one shows that
        // friend's videos.
        waitFor(() -> main.resultList.getVisibility() == View.VISIBLE && main.friendsAdapter.getCount() > 0);
        int friend = main.searchResults.get(0).uid;
        shadowOf(main.resultList).performItemClick(0);
        waitFor(() -> main.mainList.getVisibility() == View.VISIBLE && main.resultList.getVisibility() == View.GONE);
        assertEquals(api.videos(friend).size(), main.mainAdapter.getCount());
        assertEquals(api.videos(friend).get(0).title(), rowText(main.mainList, 0, R.id.listitem_duration));

        main.findViewById(R.id.history_label).performClick();
        // history_label lists groups here, and isGroup marks that. A group's owner_id is the
        // negated uid, so uid 5 is sent as "-5".
        waitFor(() -> main.resultList.getVisibility() == View.VISIBLE && main.isGroup);
        shadowOf(main.resultList).performItemClick(0);
        waitFor(() -> main.mainList.getVisibility() == View.VISIBLE && main.resultList.getVisibility() == View.GONE);
        int group = -main.searchResults.get(0).uid;
        assertEquals(String.valueOf(group), api.lastParams("video.get").get("owner_id"));
        assertEquals(api.videos(group).size(), main.mainAdapter.getCount());
        assertEquals(api.videos(group).get(0).title(), rowText(main.mainList, 0, R.id.listitem_duration));
    }

    /**
     * Indexed by quality level 0 to 4, the same scale as the video's hd value.
     */
    private static final int[] QUALITY_BUTTONS = {R.id.video_formatsel_button240, R.id.video_formatsel_button360,
            R.id.video_formatsel_button480, R.id.video_formatsel_button720, R.id.video_formatsel_button1080};

    @Test
    public void tapOnAVideoOpensItsDialogWithItsQualities() {
        main = startInVideoMode();
        ApiStandIn.Video video = api.videos(ApiStandIn.USER_ID).get(2);
        // the load-more row picked as a row (as the keypad does) holds no video and keeps no request pending
        shadowOf(main.mainList).performItemClick(main.mainAdapter.getCount());
        assertEquals(main.getString(R.string.message_no_items_selected), ShadowToast.getTextOfLatestToast());
        // The tap on row 3 comes while row 2's link is still pending, so it only shows the
        // downloading toast. The three taps together produce one player request.
        shadowOf(main.mainList).performItemClick(2);
        shadowOf(main.mainList).performItemClick(3);
        assertEquals(main.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        VideoTreatDialog dialog = openVideo(main, 2);
        assertEquals(ApiStandIn.USER_ID + "_" + video.vid(), api.lastParams("video.get").get("videos"));
        assertEquals(1, api.requestCount("player"));
        // Buttons up to hd are shown and the rest are hidden, and the highest shown button is
        // checked. For hd 2, the 240, 360 and 480 buttons show and 480 is checked.
        for (int q = 0; q < 5; q++)
            assertEquals(q <= video.hd() ? View.VISIBLE : View.GONE, dialog.findViewById(QUALITY_BUTTONS[q]).getVisibility());
        assertEquals(QUALITY_BUTTONS[video.hd()], ((RadioGroup) dialog.findViewById(R.id.video_formatsel_group)).getCheckedRadioButtonId());
        // The add button is hidden for the user's own video. For a friend's video it is visible.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.video_player_dialog_gotoyoutubebtn).getVisibility());
    }

    /** Searches videos in video mode through the toolbar's SearchView. */
    private void searchVideos(String query) {
        SearchView search = (SearchView) MenuItemCompat.getActionView(main.searchMenuItem);
        search.setQuery(query, true);
        // The wait ends only when the list is visible and lastRequestCode is 6002, so a list still
        // showing an earlier request does not end it.
        waitFor(() -> main.mainList.getVisibility() == View.VISIBLE && main.lastRequestCode == 6002);
    }

    private ApiStandIn.Video standInVideo(int owner, int position) {
        // A row is matched to the api video by getProcessId, because search results need not
        // follow the order of api.videos.
        int vid = main.videoItems.get(position).getProcessId();
        return api.videos(owner).stream().filter(v -> v.vid() == vid).findFirst().get();
    }

    @Test
    public void inTheDialogQualityPlayDescriptionAndAddWork() {
        main = startInVideoMode();
        // This query makes api return the friend's videos, which are not in the user's list.
        searchVideos("owner " + ApiStandIn.FRIEND_ID);
        ApiStandIn.Video video = standInVideo(ApiStandIn.FRIEND_ID, 0);
        VideoTreatDialog dialog = openVideo(main, 0);

        dialog.findViewById(R.id.video_player_dialog_descriptionbtn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.remoteplayer_videosettings_description_scroll_view).getVisibility());
        assertEquals(video.description(),
                ((TextView) dialog.findViewById(R.id.remoteplayer_videosettings_description_text_view)).getText().toString());

        View add = dialog.findViewById(R.id.video_player_dialog_gotoyoutubebtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // The add button stays unclickable until the request returns. The added video then leads
        // the user's list.
        assertFalse(add.isClickable());
        waitFor(add::isClickable);
        assertEquals("Добавлено", ShadowToast.getTextOfLatestToast());
        assertEquals(video, api.videos(ApiStandIn.USER_ID).get(0));

        ((RadioButton) dialog.findViewById(R.id.video_formatsel_button360)).performClick();
        dialog.findViewById(R.id.video_player_dialog_playbtn).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(api.rootUrl() + "video/" + ApiStandIn.FRIEND_ID + "_" + video.vid() + ".360.mp4", view.getDataString());
        assertFalse(dialog.isShowing());

        // A second add from a new dialog shows that adding works again after the first one.
        ApiStandIn.Video second = standInVideo(ApiStandIn.FRIEND_ID, 1);
        View nextAdd = openVideo(main, 1).findViewById(R.id.video_player_dialog_gotoyoutubebtn);
        nextAdd.performClick();
        waitFor(nextAdd::isClickable);
        assertEquals(second, api.videos(ApiStandIn.USER_ID).get(0));
    }

    @Test
    public void downloadSavesTheChosenQualityAsMp4WithHistoryRow() throws Exception {
        main = startInVideoMode();
        ApiStandIn.Video video = api.videos(ApiStandIn.USER_ID).get(2);
        VideoTreatDialog dialog = openVideo(main, 2);
        ((RadioButton) dialog.findViewById(R.id.video_formatsel_button480)).performClick();
        dialog.findViewById(R.id.video_player_dialog_downloadbtn).performClick();
        // The toast starts with file_save_into, and the progress notification uses the notify_row
        // layout.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.file_save_into)));
        Notification progress = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(R.layout.notify_row, progress.contentView.getLayoutId());

        File mp4 = new File(ICA.getVideoDirectory(), video.title().replace(' ', '_') + ".mp4");
        waitFor(() -> HistoryManager.getInstance().getDownloadedVideos().size() == 1);
        // At 480 the file is 8000 + 480 × 10 = 12800 bytes. The single notification is then
        // replaced by the success one, whose title ends with the directory in parentheses.
        assertEquals(8000 + 480 * 10, mp4.length());
        assertEquals(1, shadowOf(notifications()).size());
        Notification done = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.download_success) + "  (" + ICA.getVideoDirectory() + ")",
                shadowOf(done).getContentTitle().toString());
        VideoItem row = HistoryManager.getInstance().getDownloadedVideos().get(0);
        assertEquals(mp4.getAbsolutePath(), row.redirectUrl);
        assertEquals(video.duration(), row.getDuration());
    }

    private NotificationManager notifications() {
        return (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the download of my video at the position in 480p while the stand-in holds the transfer halfway. */
    private File startHeldDownload(int position) {
        api.setMediaSize(100000);
        // The hold is set before the main screen starts, so the very first transfer stalls.
        api.holdMedia();
        main = startInVideoMode();
        ApiStandIn.Video video = api.videos(ApiStandIn.USER_ID).get(position);
        VideoTreatDialog dialog = openVideo(main, position);
        ((RadioButton) dialog.findViewById(R.id.video_formatsel_button480)).performClick();
        dialog.findViewById(R.id.video_player_dialog_downloadbtn).performClick();
        File mp4 = new File(ICA.getVideoDirectory(), video.title().replace(' ', '_') + ".mp4");
        // Returns only when 3 × 16384 = 49152 bytes are on disk and the transfer is stalled.
        waitFor(() -> mp4.length() == 3 * 16384);
        return mp4;
    }

    /** Taps the download's notification: DialogActivity opens with its extras. */
    private DialogActivity tapDownloadNotification() throws Exception {
        // Sending the PendingIntent starts DialogActivity from the application, so the start is
        // recorded on ICA's shadow.
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        Intent intent = shadowOf(ICA.getInstance()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    /** Records the downloads the manager reports cancelled. */
    private List<Integer> cancelledDownloads() {
        // The listener may add from another thread while waitFor reads on the test thread, hence a
        // CopyOnWriteArrayList.
        List<Integer> cancelled = new CopyOnWriteArrayList<>();
        ICA.getDownloadManager().addListener(new ProgressListener() {
            public void onStart() {}
            public void onCancelled(int id) { cancelled.add(id); }
            public void onProgress(int percent, int id) {}
            public void onFailed(DownloadResult result) {}
            public void onCompleted(DownloadResult result) {}
        });
        return cancelled;
    }

    @Test
    public void downloadDialogOpensHidesAndCancels() throws Exception {
        File mp4 = startHeldDownload(2);
        List<Integer> cancelled = cancelledDownloads();
        DialogActivity control = tapDownloadNotification();
        // Open starts a viewer on the partly written file.
        control.findViewById(R.id.button_open).performClick();
        Intent view = shadowOf(control).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(mp4), view.getData());
        // Hide only closes the dialog, and the progress notification stays.
        control.findViewById(R.id.button_hide).performClick();
        assertTrue(control.isFinishing());
        assertEquals(1, shadowOf(notifications()).size());

        DialogActivity again = tapDownloadNotification();
        // Cancel closes the dialog and removes the notification. Once the hold ends, the cancel is
        // reported under the dialog's notificationId. The file keeps its held length and no
        // history is written.
        again.findViewById(R.id.button_cancel).performClick();
        assertTrue(again.isFinishing());
        assertEquals(0, shadowOf(notifications()).size());
        api.releaseMedia();
        waitFor(() -> cancelled.contains(again.notificationId));
        assertEquals(3 * 16384, mp4.length());
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0, HistoryManager.getInstance().getDownloadedVideos().size());
    }

    @Test
    public void retryOfAStalledDownloadFetchesTheLinkAgainAndResumes() throws Exception {
        File mp4 = startHeldDownload(2);
        DialogActivity control = tapDownloadNotification();
        // Stop on a stalled download retries it. The wait needs a second player request for a new
        // link and no DownloadTask frame on any thread. After the hold ends the file reaches
        // 100000 bytes and the dialog closes.
        control.findViewById(R.id.button_stop).performClick();
        waitFor(() -> api.requestCount("player") == 2 && !running(DownloadTask.class));
        api.releaseMedia();
        waitFor(() -> HistoryManager.getInstance().getDownloadedVideos().size() == 1);
        assertTrue(control.isFinishing());
        assertEquals(100000, mp4.length());
    }

    @Test
    public void aRetryWhoseLinkCannotBeFetchedGivesTheButtonsBackAtOnce() throws Exception {
        startHeldDownload(2);
        DialogActivity control = tapDownloadNotification();
        // With api stopped the new link cannot be fetched. The server_timeout_error toast shows,
        // the progress bar is hidden and both buttons are clickable again.
        api.stop();
        control.findViewById(R.id.button_stop).performClick();
        waitFor(() -> ShadowToast.showedToast(main.getString(R.string.server_timeout_error)));
        assertEquals(View.GONE, control.progressBar.getVisibility());
        assertTrue(control.pauseButton.isClickable() && control.cancelButton.isClickable());
    }

    /** A main screen opened over the download's dialog (e.g. from the player's notification) and closed again
     *  leaves the dialog registered: a retry that resumes the download still closes it. */
    @Test
    public void theDownloadDialogOutlivesANewMainScreenOpenedOverIt() throws Exception {
        startHeldDownload(2);
        DialogActivity control = tapDownloadNotification();
        // Another main screen starts and finishes while the dialog is open, and the retry must
        // still close that dialog.
        startMain().finish();
        control.findViewById(R.id.button_stop).performClick();
        waitFor(() -> api.requestCount("player") == 2 && !running(DownloadTask.class));
        api.releaseMedia();
        waitFor(control::isFinishing);
    }

    @Test
    public void dismissingTheDownloadNotificationStopsTheDownload() throws Exception {
        File mp4 = startHeldDownload(2);
        List<Integer> cancelled = cancelledDownloads();
        Notification progress = shadowOf(notifications()).getAllNotifications().get(0);
        // Clearing all notifications and then sending deleteIntent acts out a swipe-away. idle
        // lets the resulting work run before the hold ends.
        notifications().cancelAll();
        progress.deleteIntent.send();
        idle();
        api.releaseMedia();
        waitFor(() -> cancelled.size() == 1);
        assertEquals(3 * 16384, mp4.length());
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0, HistoryManager.getInstance().getDownloadedVideos().size());
    }

    @Test
    public void aVideoWhoseLinkCannotBeFetchedShowsNoLinkAndLetsTheNextTapThrough() {
        main = startInVideoMode();
        api.stop();
        // With api stopped, the tap on row 0 shows global_no_link. After the toasts are reset, row
        // 1 also gets its own toast, so the failed tap left nothing pending, and no video dialog
        // opens.
        shadowOf(main.mainList).performItemClick(0);
        waitFor(() -> main.getString(R.string.global_no_link).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        shadowOf(main.mainList).performItemClick(1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.global_no_link), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof VideoTreatDialog);
    }

    @Test
    public void aVideoListThatFailsToLoadShowsTheVideoLoadFailure() {
        main = startInVideoMode();
        api.stop();
        // A list that fails to load shows video_load_fail and hides the loading bar.
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.getString(R.string.video_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.loadingBar.getVisibility());
    }

    @Test
    public void aDownloadThatFailsShowsTheFailureAndWritesNoHistory() {
        main = startInVideoMode();
        // A 500-byte body fails with the failed_double toast and one download_unsuccess
        // notification. No history is written, and the video directory is left empty.
        api.setMediaSize(500);
        VideoTreatDialog dialog = openVideo(main, 2);
        dialog.findViewById(R.id.video_player_dialog_downloadbtn).performClick();
        waitFor(() -> main.getString(R.string.failed_double).equals(ShadowToast.getTextOfLatestToast()));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(main.getString(R.string.download_unsuccess), shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals(0, HistoryManager.getInstance().getDownloadedVideos().size());
        assertEquals(0, ICA.getVideoDirectory().list().length);
    }

    /** True while a thread of the app runs the given task. */
    private static boolean running(Class<?> task) {
        // Takes a snapshot of every thread's stack and matches exact class names. Frames of nested
        // or anonymous classes, whose names carry a $ suffix, do not count.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(task.getName())) return true;
        return false;
    }

}
