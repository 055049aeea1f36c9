/*
 * Plays tracks from the user's list through the real views and PlayerService. ShadowMediaPlayer is
 * given a 200-second length for every track url, so prepare succeeds and playback time moves with
 * the main looper. Every test first calls openMyMusic, which fills tracks, answers the service
 * binding and opens the list. The helpers read the player views, advance the clock with play, and
 * press notification buttons the way the status bar would. Most waits go through waitFor because
 * loading runs off the main thread.
 */
package ixlevo.punter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import apistandin.ApiStandIn;

import com.utils.PlayerService;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Play a track from the music list, its controls, the notification controls, lyrics, bitrate. */
public class PlayerTest extends AppTest {
    /**
     * 200000 ms is 200 s, shown as "03:20", so each percent of the progress bar is 2 s.
     */
    private static final int TRACK_MS = 200000;
    /**
     * The same application object the activity and service use, so bindings, notifications and
     * stopped services set or recorded on it are visible to the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same order as the rows, so a row position is also an index into this list.
     */
    private List<ApiStandIn.Track> tracks;
    private ICActivity activity;

    /**
     * The device's part: the media player knows the stand-in's streams and binding PlayerService
     * hands back its binder. Then the user opens my music.
     */
    private void openMyMusic() {
        // Sign in first so the list request is authorised; tracks are then read from api in the
        // order the list will show them.
        signIn();
        tracks = api.audio(ApiStandIn.USER_ID);
        for (ApiStandIn.Track t : tracks)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.url()), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // bindService for PlayerService is answered with the binder of a service built and created
        // here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                Robolectric.buildService(PlayerService.class).create().get().onBind(null));
        activity = startMain();
        // My music is opened by clicking its label directly, without opening the drawer.
        activity.findViewById(R.id.popular_label).performClick();
        waitFor(() -> activity.mainAdapter.getCount() > 0);
    }

    private void tapRow(int position) {
        shadowOf(activity.mainList).performItemClick(position);
    }

    private void waitForPlaying(int position) {
        // Waits until the player runs and the label, a prefix plus a space plus the title, ends
        // with this row's title.
        waitFor(() -> activity.player.isPlaying() && trackName().endsWith(" " + tracks.get(position).title()));
    }

    private String trackName() {
        return ((TextView) activity.findViewById(R.id.trackName)).getText().toString();
    }

    private int progress() {
        return ((ProgressBar) activity.findViewById(R.id.progress)).getProgress();
    }

    private static void play(Duration time) {
        // Looper time is playback time here, so idling 10 s moves the track 10 s on.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private Notification playerNotification() {
        // Reads the notification posted with id 443344, which is null once it has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(443344);
    }

    /**
     * Taps a button of the player notification as the status bar shows it; the system delivers the
     * explicit broadcast to the receiver the manifest declares for it.
     */
    private void tapNotification(int button) {
        // The one-slot array lets the lambda pass the captured intent out.
        PendingIntent[] sent = new PendingIntent[1];
        // Inflating the RemoteViews with an interaction handler records the PendingIntent a click
        // would send, instead of sending it.
        playerNotification().contentView.apply(app, null, (view, pendingIntent, response) -> {
            sent[0] = pendingIntent;
            return true;
        }).findViewById(button).performClick();
        Intent broadcast = shadowOf(sent[0]).getSavedIntent();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // The manifest must route this broadcast to NotificationListener; the test then calls
        // onReceive itself, since nothing delivers it here.
        assertEquals(NotificationListener.class.getName(), receivers.get(0).activityInfo.name);
        new NotificationListener().onReceive(app, broadcast);
        idle();
    }

    private void assertButton(int drawable) {
        // Compares the resource id the play button's background was created from.
        assertEquals(drawable, shadowOf(activity.findViewById(R.id.playBtn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tapOnRowPlaysTrackAndSecondTapLeavesItPlaying() {
        openMyMusic();
        tapRow(0);
        waitForPlaying(0);
        assertEquals(activity.getString(R.string.not_now_playing) + " " + tracks.get(0).title(), trackName());
        // 200000 ms is 3 min 20 s, hence "03:20".
        assertEquals("03:20", ((TextView) activity.findViewById(R.id.duration)).getText().toString());
        assertButton(R.drawable.white_pause);
        View shown = playerNotification().contentView.apply(app, null);
        // The notification layout shows the title with ".mp3" appended.
        assertEquals(tracks.get(0).title() + ".mp3", ((TextView) shown.findViewById(R.id.song_title)).getText().toString());

        play(Duration.ofSeconds(10));
        // 10 s of a 200 s track is 10000 / 200000 = 5%.
        assertEquals(5, progress());
        // Tapping the row that is already playing neither restarts nor pauses it, so progress
        // stays at 5.
        tapRow(0);
        assertTrue(activity.player.isPlaying());
        assertEquals(5, progress());
    }

    @Test
    public void playerButtonsPauseResumeSkipSeekAndPlayOnAtTheEnd() {
        openMyMusic();
        tapRow(1);
        waitForPlaying(1);
        View playButton = activity.findViewById(R.id.playBtn);
        playButton.performClick();
        assertFalse(activity.player.isPlaying());
        assertButton(R.drawable.white_play);
        playButton.performClick();
        assertTrue(activity.player.isPlaying());
        assertButton(R.drawable.white_pause);

        activity.findViewById(R.id.nextImgBtn).performClick();
        waitForPlaying(2);
        activity.findViewById(R.id.prevImgBtn).performClick();
        waitForPlaying(1);

        ProgressBar bar = activity.findViewById(R.id.progress);
        // The x coordinate at the centre of the bar between its paddings, so the touch seeks to
        // 50%, i.e. 100 s.
        float half = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, half, 1, 0));
        assertEquals(50, progress());
        play(Duration.ofSeconds(2));
        // 100 s plus 2 s is 102 s of 200, which is 51%.
        assertEquals(51, progress());

        // Another 100 s from 102 s passes the end at 200 s, and playback goes on to the next row,
        // index 2.
        play(Duration.ofMillis(TRACK_MS / 2));
        waitForPlaying(2);
    }

    @Test
    public void playTappedTwiceWhileTheTrackPreparesCancelsAndAsksAgainSoItStarts() throws Exception {
        openMyMusic();
        // The create listener can be called from the loader thread, so the list must take adds
        // from another thread.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tapRow(0);
        // the loader thread has prepared the stream; the main thread has not heard of it yet
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(players.get(players.size() - 1)).getState() != ShadowMediaPlayer.State.PREPARED) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        View playButton = activity.findViewById(R.id.playBtn);
        playButton.performClick(); // cancels the pending start
        assertButton(R.drawable.white_play);
        playButton.performClick(); // asks for it again
        waitForPlaying(0);
    }

    @Test
    public void aStreamThatCannotBeOpenedIsReportedAndTheNextTapOpensItAgain() {
        openMyMusic();
        DataSource stream = DataSource.toDataSource(tracks.get(0).url());
        // Opening this url now throws IOException, so the tap must end with the reload toast, the
        // play icon and nothing playing.
        ShadowMediaPlayer.addException(stream, new IOException("unreachable"));
        tapRow(0);
        waitFor(() -> app.getString(R.string.oncannotdownonReload).equals(ShadowToast.getTextOfLatestToast()));
        assertButton(R.drawable.white_play);
        assertFalse(activity.player.isPlaying());

        // the stream can be reached again
        ShadowMediaPlayer.addException(stream, (IOException) null);
        // The play button retries the same track, index 0, which now opens.
        activity.findViewById(R.id.playBtn).performClick();
        waitForPlaying(0);
    }

    @Test
    public void notificationButtonsControlThePlayerAndCloseStopsIt() {
        openMyMusic();
        tapRow(1);
        waitForPlaying(1);
        // The play/pause button of the notification toggles playback both ways.
        tapNotification(R.id.image_playpause);
        assertFalse(activity.player.isPlaying());
        tapNotification(R.id.image_playpause);
        assertTrue(activity.player.isPlaying());
        tapNotification(R.id.image_next);
        waitForPlaying(2);
        // image_musicpic moves back from row 2 to row 1, as the prev button does on screen.
        tapNotification(R.id.image_musicpic);
        waitForPlaying(1);

        // the device lists the bound service as running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PlayerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // With PlayerService listed as running, close must stop that service and remove the
        // notification.
        tapNotification(R.id.image_cancel);
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(playerNotification());
    }

    @Test
    public void lyricsButtonShowsTheTextOnTheMainScreenAndIsInactiveWithoutLyrics() {
        openMyMusic();
        tapRow(0);
        waitForPlaying(0);
        View lyricsButton = activity.findViewById(R.id.favoriteBtn);
        // Track 0 has lyricsId 0, so the lyrics button is disabled while it plays.
        assertEquals(0, tracks.get(0).lyricsId());
        assertFalse(lyricsButton.isEnabled());

        // Index 4 is chosen because its lyricsId is non-zero, as asserted next.
        int withLyrics = 4;
        assertTrue(tracks.get(withLyrics).lyricsId() != 0);
        tapRow(withLyrics);
        waitForPlaying(withLyrics);
        assertTrue(lyricsButton.performClick());
        TextView status = activity.findViewById(R.id.status_text);
        waitFor(() -> status.getText().length() > 0);
        // The status text must equal exactly the lyrics api holds for that id.
        assertEquals(api.lyrics(tracks.get(withLyrics).lyricsId()), status.getText().toString());
        assertTrue(status.isShown());
    }

    @Test
    public void lyricsThatFailToLoadShowTheFailureMessage() {
        openMyMusic();
        tapRow(4);
        waitForPlaying(4);
        // With the tokens revoked, the lyrics request fails; the failure toast appears and the
        // status text stays empty.
        api.revokeTokens();
        activity.findViewById(R.id.favoriteBtn).performClick();
        waitFor(() -> activity.getString(R.string.lyrics_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void rowsShowTheBitrateOnlyWithTheSettingOn() {
        // api reports 300000 bytes for each track, the figure the bitrate below is computed from.
        api.setMediaSize(300000);
        openMyMusic();
        View row = activity.mainList.getChildAt(0);
        // Before the setting is changed, the row's size view is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.music_item_size).getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Ticking playbackCheckBox turns the size on. Clicking popular_label afterwards reloads
        // the list, so the rows bind again with the setting applied.
        settings.findViewById(R.id.playbackCheckBox).performClick();
        settings.finish();
        activity.findViewById(R.id.popular_label).performClick();
        TextView size = activity.mainList.getChildAt(0).findViewById(R.id.music_item_size);
        // 300000 bytes over the first track's 127 s: 300000 / 127 / 2000 = 1, times 16
        waitFor(() -> size.getText().length() > 0);
        // Confirms the 127 s used in the bitrate arithmetic above.
        assertEquals(127, tracks.get(0).duration());
        assertEquals("16kpbs", size.getText().toString());
    }
}
