/*
 * Robolectric tests that drive ICActivity, WebActivity and SettingsActivity against the api server
 * and check AppPreferences, toasts and started activities. Sign-in goes through the WebView
 * client's callbacks using the redirect from api.signIn(). Background requests are awaited with
 * waitFor, which polls a view or toast condition instead of sleeping. api, startMain, signIn and
 * waitFor are inherited from AppTest. Each getNextStartedActivity call removes one intent from the
 * shadow's queue, so repeated calls see successive starts.
 */
package ixlevo.punter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apistandin.ApiStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, the profile in the drawer, back to login on a rejected token, log out. */
public class AccountTest extends AppTest {

    /**
     * Follows the full login path: the dialog shown on start opens WebActivity, the WebView client
     * sees the redirect, and the main activity then fetches the profile exactly once.
     */
    @Test
    public void loginFromTheDialogStoresTheIssuedTokenAndAsksForTheProfile() {
        ICActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The login button both closes the dialog and queues WebActivity; the test checks these in
        // that order.
        dialog.findViewById(R.id.login_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        WebView view = web.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String redirect = api.signIn(); // what the sign-in page answers once the user has signed in
        // Both callbacks are called by hand with the same redirect, since the shadowed WebView
        // loads no pages itself.
        client.shouldOverrideUrlLoading(view, redirect);
        client.onPageFinished(view, redirect);

        AppPreferences prefs = AppPreferences.getInstance();
        // The regex keeps the word characters between "access_token=" and the next "&". For
        // example, "...#access_token=abc123&expires_in=0" gives "abc123". Without a following "&"
        // nothing matches, and the whole redirect would be compared.
        assertEquals(redirect.replaceAll(".*access_token=(\\w+)&.*", "$1"), prefs.getAccessToken());
        assertEquals(String.valueOf(ApiStandIn.USER_ID), prefs.getUserId());
        assertEquals("Вы авторизовались", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        waitFor(() -> main.profileImage.getDrawable() != null); // the profile request 9001 has answered
        assertEquals(1, api.requestCount("users.get"));
        assertEquals(api.user().firstName() + " " + api.user().lastName(), main.usernameView.getText().toString());
    }

    /**
     * The first start fetches the profile. A second ICActivity started later must show the same
     * name and avatar while users.get is still counted once, so the stored profile is reused.
     */
    @Test
    public void theDrawerShowsTheProfileAndALaterStartNeedsNoRequest() {
        signIn();
        ICActivity main = startMain();
        waitFor(() -> main.profileImage.getDrawable() != null);
        ApiStandIn.Person user = api.user();
        assertEquals(user.firstName() + " " + user.lastName(), main.usernameView.getText().toString());
        assertTrue(main.profileImage.getDrawable() instanceof BitmapDrawable);
        // The stored avatar must equal the photo value of the api user, saved by the first start.
        assertEquals(user.photo(), AppPreferences.getInstance().getAvatar());

        ICActivity later = startMain();
        waitFor(() -> later.profileImage.getDrawable() != null);
        assertEquals(user.firstName() + " " + user.lastName(), later.usernameView.getText().toString());
        assertEquals(1, api.requestCount("users.get"));
    }

    /**
     * After revokeTokens the server rejects the current token. Clicking popular_label then gives
     * the cant-connect toast and opens WebActivity for a new login.
     */
    @Test
    public void aRejectedTokenOnMyMusicLeadsBackToLogin() {
        ICActivity main = startSignedIn();
        api.revokeTokens();
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.toast_cant_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Both lists are checked one after the other in one activity, so the waits count toasts: one
     * after the groups click, two after the video one.
     */
    @Test
    public void aRejectedTokenOnGroupsOrVideosAlsoLeadsBackToLogin() {
        ICActivity main = startSignedIn();
        api.revokeTokens();

        main.findViewById(R.id.history_label).performClick(); // my groups
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.error_not_found2), ShadowToast.getTextOfLatestToast());
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Selects the video menu item by passing the shadow's options menu item to
        // onOptionsItemSelected.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menu_video)); // video mode: my videos
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(main.getString(R.string.error_not_found2), ShadowToast.getTextOfLatestToast());
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The list request first succeeds, so the footer button appears. Clearing the saved token
     * afterwards makes the footer's request go out without one.
     */
    @Test
    public void aListAnsweredWithCode5AfterLogoutOpensLoginThroughTheParser() {
        ICActivity main = startSignedIn();
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.footerButton.getVisibility() == View.VISIBLE);
        AppPreferences.getInstance().saveAccessToken(null, null); // logged out meanwhile

        main.footerButton.performClick();
        // Only one toast is awaited, even though two WebActivity starts follow.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // one from ICA.refreshAccount, reached from the parser with no token stored, one from RequestHandler's code 5
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The dialog row opens a confirm dialog. Cancel closes it and leaves the token and the start
     * queue untouched. Reopening it and pressing logout clears the token, user id, username and
     * avatar and opens WebActivity.
     */
    @Test
    public void logoutEmptiesTheStoredAccountAndOpensLogin_cancelOnlyCloses() {
        signIn();
        AppPreferences prefs = AppPreferences.getInstance();
        // Username and avatar are filled in first, so the null checks after logout show them
        // cleared rather than never set.
        prefs.saveUsername("Иван Тестов");
        prefs.saveAvatar(api.user().photo());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.dialogRow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.settingsCancelTV).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(prefs.getAccessToken());
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.dialogRow).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.settingsLogoutTV).performClick();
        assertFalse(dialog.isShowing());
        assertNull(prefs.getAccessToken());
        assertNull(prefs.getUserId());
        assertNull(prefs.getUsername());
        assertNull(prefs.getAvatar());
        assertEquals(WebActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
