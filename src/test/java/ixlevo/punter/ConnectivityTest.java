/*
 * Tests how the app reacts to the connection going and coming back, how it resumes broken
 * downloads, how it handles the back key and how it keeps the ad banner. network() imitates the
 * system: it sets the active network and the Wi-Fi address on the shadows, then sends the
 * connectivity broadcast. DroppingHost is a loopback HTTP server that breaks off its first answers
 * at chosen offsets and then serves byte ranges. It records each Range header, so a test can check
 * where a download resumed. stalledDownloads finds download threads parked in Object.wait by
 * scanning every thread's stack.
 */
package ixlevo.punter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import apistandin.ApiStandIn;

import com.downloader.DownloadManager;
import com.downloader.DownloadResult;
import com.listener.ProgressListener;
import com.utils.PlayerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Connectivity changes, leaving the app, the ad places. */
public class ConnectivityTest extends AppTest {

    @Test
    public void offlineATapSaysSo_backOnANewAddressTheLastListIsFetchedAgain() throws Exception {
        signIn();
        AppPreferences.getInstance().saveUsername("Иван Тестов");
        AppPreferences.getInstance().saveAvatar(api.user().photo());
        ICActivity main = startMain();
        // The first connected broadcast sets the address against which the later reconnection is
        // compared.
        network(true, "192.168.1.10");
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.mainAdapter.getCount() > 0);
        // The popular list costs one audio.get request.
        assertEquals(1, api.requestCount("audio.get"));

        network(false, "192.168.1.10");
        main.findViewById(R.id.new_label).performClick();
        // While offline, a tap on a list label is refused with the no-connection toast.
        assertEquals(main.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // A tap on a row while offline shows the unauthorized message instead.
        main.mainList.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.err_unauthorized), ShadowToast.getTextOfLatestToast());
        // Reset, so that the next assertion sees only the footer button's toast.
        ShadowToast.reset();
        main.footerButton.performClick();
        assertEquals(main.getString(R.string.err_unauthorized), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(0, api.requestCount("audio.getRecommendations"));
        assertEquals(1, api.requestCount("audio.get"));

        network(true, "10.0.0.7");
        // Coming back on a different address makes the app fetch the last list again, so audio.get
        // reaches 2.
        waitFor(() -> api.requestCount("audio.get") == 2 && main.mainAdapter.getCount() > 0);
        assertEquals(api.audio(ApiStandIn.USER_ID).get(0).url(), main.appInstance.getMusicList().get(0).redirectUrl);
    }

    @Test
    public void aDownloadStalledByTheLostConnectionResumesWhenTheSameNetworkReturns() throws Exception {
        network(true, "192.168.1.10");
        // A 40000-byte body whose first answer breaks off after 20000 bytes.
        DroppingHost host = new DroppingHost(40000, 20000);
        DownloadResult[] done = new DownloadResult[1];
        DownloadManager downloads = DownloadManager.getInstance();
        downloads.addListener(new ProgressListener() {
            public void onStart() {}
            public void onCancelled(int id) {}
            public void onProgress(int percent, int id) {}
            // Only results with status code 203 are kept. A failure is recorded as well, so a
            // failed resume ends the wait and the content check below fails instead of timing out.
            public void onFailed(DownloadResult result) { if (result != null && result.statusCode == 203) done[0] = result; }
            public void onCompleted(DownloadResult result) { if (result != null && result.statusCode == 203) done[0] = result; }
        });
        downloads.addDownload(host.url, "Dropped song", null, 0, 0, 1000);
        // Waits until the download thread is parked in Object.wait after the cut.
        waitFor(DroppingHost::aDownloadIsStalled); // the connection went mid-body

        network(false, "192.168.1.10");
        // The same network and address come back, which lets the stalled download continue.
        network(true, "192.168.1.10");
        waitFor(() -> done[0] != null);
        // 20000 bytes were sent, but only whole 16384-byte buffers reached the file: 16384 fits
        // once into 20000 and 32768 does not.
        assertEquals("bytes=16384-", host.ranges.get(0)); // resumed after the 16384 bytes it had written
        // The file pieced together from both answers must equal the whole body.
        assertArrayEquals(host.body, Files.readAllBytes(new File(done[0].filePath).toPath()));
        host.close();
    }

    @Test
    public void eachResumeAsksForTheBytesAfterThoseOnDisk() throws Exception {
        network(true, "192.168.1.10");
        DownloadManager downloads = DownloadManager.getInstance();
        List<DownloadResult> done = finishedDownloads(downloads);
        // each drop loses the bytes read past the last full buffer of 16384; another download is cancelled meanwhile
        DroppingHost twice = new DroppingHost(60000, 20000, 40000), other = new DroppingHost(30000, 20000);
        downloads.addDownload(twice.url, "Twice dropped song", null, 0, 0, 1000);
        int cancelled = downloads.addDownload(other.url, "Cancelled song", null, 0, 0, 1000);
        // Both downloads are cut and parked before one of them is cancelled.
        waitFor(() -> DroppingHost.stalledDownloads() == 2);
        downloads.cancelProcess(cancelled);
        // After the cancel, only the twice-dropped download is still parked.
        waitFor(() -> DroppingHost.stalledDownloads() == 1);
        reconnect();
        // Waits until the first resume has been asked for and broken off again, so that the second
        // reconnect meets a parked download.
        waitFor(() -> twice.ranges.size() == 1 && DroppingHost.stalledDownloads() == 1);
        reconnect();
        waitFor(() -> done.size() == 1);
        // First resume from 16384. Its answer carries bytes 16384 to 40000, which is 23616 bytes;
        // one whole buffer is kept, so the second resume starts at 16384 + 16384 = 32768.
        assertEquals(List.of("bytes=16384-", "bytes=32768-"), twice.ranges);
        assertArrayEquals(twice.body, Files.readAllBytes(new File(done.get(0).filePath).toPath()));

        // a video continued from the 10000 bytes in its file (as the download dialog's retry does), then dropped
        DroppingHost continued = new DroppingHost(40000, 30000);
        File clip = new File(ICA.getVideoDirectory(), "clip.mp4");
        // The first 10000 bytes of this host's own body, so the finished file can be compared with
        // the body.
        Files.write(clip.toPath(), Arrays.copyOf(continued.body, 10000));
        // The arguments 0, 0, 10000 are passed as the download dialog's retry passes them.
        downloads.resumeDownload(continued.url, "clip", 0, 0, 10000);
        waitFor(DroppingHost::aDownloadIsStalled);
        reconnect();
        waitFor(() -> done.size() == 2);
        // Resumed from the 10000 bytes on disk. That answer is cut at 30000, so 20000 bytes
        // arrive; one buffer is kept, so the next Range is 10000 + 16384 = 26384.
        assertEquals(List.of("bytes=10000-", "bytes=26384-"), continued.ranges);
        assertArrayEquals(continued.body, Files.readAllBytes(clip.toPath()));
        twice.close();
        other.close();
        continued.close();
    }

    /** The downloads the manager reports finished. */
    private static List<DownloadResult> finishedDownloads(DownloadManager downloads) {
        // Copy-on-write, because the listener adds from download threads while the test thread
        // reads the list.
        List<DownloadResult> done = new CopyOnWriteArrayList<>();
        downloads.addListener(new ProgressListener() {
            public void onStart() {}
            public void onCancelled(int id) {}
            public void onProgress(int percent, int id) {}
            public void onFailed(DownloadResult result) {}
            public void onCompleted(DownloadResult result) { if (result != null && result.statusCode == 203) done.add(result); }
        });
        return done;
    }

    /** The connection goes and the same network comes back. */
    private void reconnect() throws Exception {
        network(false, "192.168.1.10");
        network(true, "192.168.1.10");
    }

    @Test
    public void backClosesTheDrawerFirstThenStopsThePlayerAndLeaves() {
        signIn();
        ICActivity main = startMain();
        // A drawable in the profile image shows that the profile request has been handled.
        waitFor(() -> main.profileImage.getDrawable() != null); // the profile request has answered
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.mainAdapter.getCount() > 0);
        // the device's part: the player service (its binder, listed as running) and the stream the MediaPlayer plays
        ComponentName playerService = new ComponentName(main, PlayerService.class);
        // bindService for the player service returns the binder of a real PlayerService that
        // Robolectric set up.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                playerService, Robolectric.setupService(PlayerService.class).onBind(null));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = playerService;
        // The activity manager reports the player service as running.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        // The first track's stream is given a duration of 60000 ms and no preparation delay, so
        // the MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.audio(ApiStandIn.USER_ID).get(0).url()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        main.mainList.performItemClick(null, 0, 0);
        // Playing the tapped row posts the notification with id 443344.
        waitFor(() -> shadowOf(notifications(main)).getNotification(443344) != null);

        // Opened without animation, so it is open at once.
        main.drawerLayout.openDrawer(main.drawerContent, false);
        idle();
        main.onBackPressed();
        // Closing is animated, so the frames have to be stepped before the drawer counts as
        // closed.
        slide(main);
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerContent));
        // The first back only closes the drawer; the activity stays.
        assertFalse(main.isFinishing());

        // The second back, with the drawer closed, finishes the activity, removes the notification
        // and the player bar and stops the player service.
        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(notifications(main)).getNotification(443344));
        assertNull(main.findViewById(333333)); // the player bar
        assertEquals(playerService, shadowOf(main.getApplication()).getNextStoppedService().getComponent());
    }

    /** The frames the device draws while the drawer slides (Robolectric draws none). */
    private static void slide(ICActivity main) {
        // 20 frames of 20 ms give the drawer 400 ms of looper time; computeScroll on each frame
        // moves its scroller on.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.drawerLayout.computeScroll();
        }
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theBannerStaysHiddenWithNoAdThroughPauseResumeAndDestroy() {
        // No sign-in and no ad are set up, so the banner has nothing to show.
        ActivityController<ICActivity> controller = Robolectric.buildActivity(ICActivity.class).setup();
        ICActivity main = controller.get();
        assertEquals(View.GONE, main.bannerContainer.getVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, main.bannerContainer.getVisibility());
        // The test also fails if pause, stop or destroy throws with the banner hidden.
        controller.pause().stop().destroy();
    }

    /** What the system does when the connection goes or comes: the connectivity broadcast, with the Wi-Fi address. */
    private void network(boolean connected, String ip) throws Exception {
        Context app = ICA.getInstance();
        // The arguments are the detailed state, the Wi-Fi type, subtype 0, availability and state;
        // availability follows connected, so an offline network is also unavailable.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The Wi-Fi address is set on every call, so the app can compare the old address with the
        // new one.
        shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // "networkInfo" is the key of ConnectivityManager.EXTRA_NETWORK_INFO.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
        // The broadcast is delivered on the main looper, so the receiver has run only after this
        // idle.
        idle();
    }

    /** A media host on 127.0.0.1 whose first answers break off at the given positions, as when the connection goes;
     *  later requests are answered from their Range. */
    private static final class DroppingHost extends Thread {
        final byte[] body;
        final List<String> ranges = new CopyOnWriteArrayList<>();
        final String url;
        /**
         * Port 0 takes a free port, with a backlog of 5, on loopback only. Field initializers run
         * before the constructor body, so the port is known when url is built.
         */
        private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        private final int[] drops;

        DroppingHost(int size, int... drops) throws IOException {
            body = new byte[size];
            // The seed is the size, so a body is the same on every run.
            new Random(size).nextBytes(body);
            this.drops = drops;
            url = "http://127.0.0.1:" + server.getLocalPort() + "/audio/dropped.mp3";
            // A daemon thread, so a host that was never closed does not keep the JVM running.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            for (int answer = 0; !server.isClosed(); answer++) {
                // Offsets are taken in order: answer 0 uses drops[0], answer 1 uses drops[1], and
                // so on.
                boolean drop = answer < drops.length;
                try (Socket socket = server.accept()) {
                    // ISO-8859-1 maps each byte to one char, so header lines are read unchanged.
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    int from = 0;
                    // Headers end at the empty line.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.startsWith("Range:")) {
                            ranges.add(line.substring(6).trim());
                            // The digits before the first '-' become the start offset; for example
                            // "bytes=16384-" gives 16384.
                            from = Integer.parseInt(line.replaceAll("\\D*(\\d+)-.*", "$1"));
                        }
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length always names the whole rest of the body, even when the answer
                    // is cut, so the client sees a short body rather than a complete one.
                    out.write(((from == 0 ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-"
                            + (body.length - 1) + "/" + body.length + "\r\n") + "Content-Length: " + (body.length - from)
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    // Sends from the asked-for offset up to the cut or to the end; for example,
                    // from 16384 with a cut at 40000 it sends 23616 bytes.
                    out.write(body, from, (drop ? drops[answer] : body.length) - from);
                    out.flush();
                    if (drop) {
                        // Waits 300 ms, then sets a linger of zero, so the close at the end of the
                        // try block sends a reset.
                        Thread.sleep(300);
                        socket.setSoLinger(true, 0); // the connection is reset, not closed
                    }
                } catch (Exception e) {
                    // Any failure ends the thread, including accept throwing once close() has shut
                    // the socket.
                    return;
                }
            }
        }

        static boolean aDownloadIsStalled() {
            return stalledDownloads() > 0;
        }

        static long stalledDownloads() {
            // A thread named with the ParallelDownload prefix that has Object.wait on its stack is
            // counted as a stalled download.
            return Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getName().startsWith("ParallelDownload")
                    && Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("wait") && f.getClassName().equals("java.lang.Object"))).count();
        }

        void close() throws IOException {
            // Closing the socket makes the pending accept throw, which ends run.
            server.close();
        }
    }
}
