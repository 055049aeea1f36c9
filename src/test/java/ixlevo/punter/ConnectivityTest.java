package ixlevo.punter;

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

import com.utils.PlayerService;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Issue 12: connectivity changes, leaving the app, the ad places. */
public class ConnectivityTest extends AppTest {

    @Test
    public void offlineATapSaysSo_backOnANewAddressTheLastListIsFetchedAgain() throws Exception {
        signIn();
        AppPreferences.getInstance().saveUsername("Иван Тестов");
        AppPreferences.getInstance().saveAvatar(api.user().photo());
        ICActivity main = startMain();
        network(true, "192.168.1.10");
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.mainAdapter.getCount() > 0);
        assertEquals(1, api.requestCount("audio.get"));

        network(false, "192.168.1.10");
        main.findViewById(R.id.new_label).performClick();
        assertEquals(main.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        main.footerButton.performClick();
        assertEquals(main.getString(R.string.err_unauthorized), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(0, api.requestCount("audio.getRecommendations"));
        assertEquals(1, api.requestCount("audio.get"));

        network(true, "10.0.0.7");
        waitFor(() -> api.requestCount("audio.get") == 2 && main.mainAdapter.getCount() > 0);
        assertEquals(api.audio(ApiStandIn.USER_ID).get(0).url(), main.appInstance.getMusicList().get(0).redirectUrl);
    }

    @Test
    public void backClosesTheDrawerFirstThenStopsThePlayerAndLeaves() {
        signIn();
        ICActivity main = startMain();
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.mainAdapter.getCount() > 0);
        // the device's part: the player service (its binder, listed as running) and the stream the MediaPlayer plays
        ComponentName playerService = new ComponentName(main, PlayerService.class);
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                playerService, Robolectric.setupService(PlayerService.class).onBind(null));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = playerService;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.audio(ApiStandIn.USER_ID).get(0).url()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        main.mainList.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(notifications(main)).getNotification(443344) != null);

        main.drawerLayout.openDrawer(main.drawerContent, false);
        idle();
        main.onBackPressed();
        slide(main);
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerContent));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(notifications(main)).getNotification(443344));
        assertNull(main.findViewById(333333)); // the player bar
        assertEquals(playerService, shadowOf(main.getApplication()).getNextStoppedService().getComponent());
    }

    /** The frames the device draws while the drawer slides (Robolectric draws none). */
    private static void slide(ICActivity main) {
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
        ActivityController<ICActivity> controller = Robolectric.buildActivity(ICActivity.class).setup();
        ICActivity main = controller.get();
        assertEquals(View.GONE, main.bannerContainer.getVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, main.bannerContainer.getVisibility());
        controller.pause().stop().destroy();
    }

    /** What the system does when the connection goes or comes: the connectivity broadcast, with the Wi-Fi address. */
    private void network(boolean connected, String ip) throws Exception {
        Context app = ICA.getInstance();
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
        idle();
    }
}
