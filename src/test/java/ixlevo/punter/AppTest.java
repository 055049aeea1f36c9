package ixlevo.punter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import apistandin.ApiStandIn;

import com.utils.VideoTreatDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test host: starts the web API stand-in on loopback and points the app at it, as the README's start does; after each
 * test it drops the app's singletons, as a new process would, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each name is loaded with Class.forName in endProcess, so a renamed or moved class fails
     * every test's teardown. A singleton that keeps state but is missing from this list carries
     * that state into the next test.
     */
    private static final String[] SINGLETONS = {"ixlevo.punter.ICA", "ixlevo.punter.AppPreferences",
            "com.b.DatabaseHolder", "com.b.HistoryManager", "com.downloader.VideoDownloader",
            "com.downloader.WakeLockManager", "com.downloader.FileCache", "com.downloader.XmlResponseGetter",
            "com.downloader.DownloadManager", "com.utils.PlayerView", "com.utils.DownloadNotifier"};
    /** The entries of a music row's popup. */
    protected static final int DOWNLOAD = 0, ADD_OR_DELETE = 1;
    protected ApiStandIn api;
    /** The main screen's lifecycle, which the system drives (e.g. paused under Settings, resumed when it closes). */
    protected ActivityController<ICActivity> mainScreen;

    @Before
    public void startStandIn() throws Exception {
        api = ApiStandIn.start();
        System.setProperty(ApiStandIn.BASE_PROPERTY, api.baseUrl());
        // The device has its storage mounted, with room (Robolectric's defaults are "removed" and no free space).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The root path gets 100000 blocks in total, with 100000 free and 100000 available.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void endProcess() throws Exception {
        api.stop();
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields cannot be set and primitive fields cannot hold null, so only
                // static, non-final reference fields are cleared; primitive statics keep their
                // values.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    // The null receiver works because the field is static.
                    f.set(null, null);
                }
            }
        }
        // ICActivity is not in the list, so its ready flag is reset here by hand.
        ICActivity.sReady = false;
    }

    /** Stores an account the stand-in issued, as TokenWebViewClient does after sign-in. */
    protected void signIn() {
        AppPreferences.getInstance().saveAccessToken(api.issueToken(), String.valueOf(ApiStandIn.USER_ID));
    }

    /** Starts the main screen with a stored account and waits for the drawer to show the profile (request 9001),
     *  so that its answer is not taken for the list a test asks for next. */
    protected ICActivity startSignedIn() {
        signIn();
        ICActivity activity = startMain();
        // Non-empty username text shows that the profile response has been handled.
        waitFor(() -> activity.usernameView.getText().length() > 0);
        return activity;
    }

    protected ICActivity startMain() {
        // setup() runs create, start, post-create, resume and visible in order; the idle that
        // follows runs what they posted to the looper.
        mainScreen = Robolectric.buildActivity(ICActivity.class).setup();
        idle();
        return mainScreen.get();
    }

    /** Signs in, opens the main screen and picks "Видео / музыка" in its menu: my videos arrive. */
    protected ICActivity startInVideoMode() {
        signIn();
        ICActivity main = startMain();
        // Calls the handler directly with the item of the menu Robolectric recorded, instead of
        // clicking a view.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menu_video));
        // Both checks are needed, because the list can already be visible before the videos
        // arrive.
        waitFor(() -> main.mainList.getVisibility() == View.VISIBLE && main.mainAdapter.getCount() > 0);
        return main;
    }

    /** Taps a row of the video list and waits for its dialog. */
    protected static VideoTreatDialog openVideo(ICActivity main, int position) {
        shadowOf(main.mainList).performItemClick(position);
        // The latest dialog may still be an older one, hence the type check and the isShowing
        // check.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoTreatDialog && ShadowDialog.getLatestDialog().isShowing());
        return (VideoTreatDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a music row's popup with its menu icon and picks an entry, as a finger would. */
    protected static void pick(ICActivity main, int row, int entry) {
        ListView list = main.mainList;
        // getChildAt takes an index among the laid-out children, so the adapter position is
        // shifted by the first visible one. A row that is off screen gives null and this line
        // throws.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.music_item_menu).performClick();
        // The popup's content view is taken to be a ListView whose positions are DOWNLOAD and
        // ADD_OR_DELETE.
        ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(menu).performItemClick(entry);
    }

    /** True while a notification whose title starts with the prefix is shown. */
    protected static boolean notificationTitled(String prefix) {
        Context app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            // Notifications without a title are skipped, never matched.
            if (title != null && title.toString().startsWith(prefix)) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds: the app's requests answer on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds. A condition that already holds skips the loop and costs only
        // the final idle.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so once the deadline has passed the test fails with "timed
            // out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // The pause gives the request threads time to post their answers before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever the answer that met the condition posted after it.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
