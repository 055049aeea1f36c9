package ixlevo.punter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import apistandin.ApiStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test host: starts the web API stand-in on loopback and points the app at it, as the README's start does; after each
 * test it drops the app's singletons, as a new process would, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[] SINGLETONS = {"ixlevo.punter.ICA", "ixlevo.punter.AppPreferences",
            "com.b.DatabaseHolder", "com.b.HistoryManager", "com.downloader.VideoDownloader",
            "com.downloader.WakeLockManager", "com.downloader.FileCache", "com.downloader.XmlResponseGetter",
            "com.downloader.DownloadManager", "com.utils.PlayerView", "com.utils.DownloadNotifier"};
    protected ApiStandIn api;

    @Before
    public void startStandIn() throws Exception {
        api = ApiStandIn.start();
        System.setProperty(ApiStandIn.BASE_PROPERTY, api.baseUrl());
        // The device has its storage mounted (Robolectric's default state is "removed").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void endProcess() throws Exception {
        api.stop();
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ICActivity.sReady = false;
    }

    /** Stores an account the stand-in issued, as TokenWebViewClient does after sign-in. */
    protected void signIn() {
        AppPreferences.getInstance().saveAccessToken(api.issueToken(), String.valueOf(ApiStandIn.USER_ID));
    }

    protected ICActivity startMain() {
        ActivityController<ICActivity> controller = Robolectric.buildActivity(ICActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
