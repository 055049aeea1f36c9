/*
 * Tests the friends and groups lists that open from the drawer, and the music that opens from one
 * of their rows, using MusicListsTest's row helpers. resultRows and tapResultRow lay out
 * resultList first, so that every row exists as a child view. connectivity sends the system's
 * connectivity broadcast with the given state, so the app's receiver changes its view of the
 * network.
 */
package ixlevo.punter;

import static ixlevo.punter.MusicListsTest.assertRowsShow;
import static ixlevo.punter.MusicListsTest.layOut;
import static ixlevo.punter.MusicListsTest.rowCount;
import static ixlevo.punter.MusicListsTest.tapDrawerItem;
import static ixlevo.punter.MusicListsTest.tapLoadMore;
import static ixlevo.punter.MusicListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apistandin.ApiStandIn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTest {

    @Test
    public void friendsFromTheDrawerShowOneRowPerFriend() {
        ICActivity activity = startSignedIn();
        // The drawer's favorites entry opens the friends list.
        tapDrawerItem(activity, R.id.favorites_label);
        waitFor(() -> activity.resultList.getVisibility() == View.VISIBLE && activity.resultList.getCount() > 0);
        assertEquals(activity.getString(R.string.popular_artists), activity.toolbar.getTitle().toString());
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerContent));
        assertEquals(View.GONE, activity.mainList.getVisibility());
        List<String> names = api.friends().stream().map(f -> f.firstName() + " " + f.lastName())
                .sorted(Comparator.naturalOrder()).collect(Collectors.toList());
        assertEquals(names, resultRows(activity));
    }

    @Test
    public void groupsFromTheDrawerShowOneRowPerGroup() {
        ICActivity activity = startSignedIn();
        tapDrawerItem(activity, R.id.history_label);
        waitFor(() -> activity.resultList.getVisibility() == View.VISIBLE && activity.resultList.getCount() > 0);
        assertEquals(activity.getString(R.string.popular_albums), activity.toolbar.getTitle().toString());
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerContent));
        assertEquals(api.groups().stream().map(ApiStandIn.Person::lastName).collect(Collectors.toList()), resultRows(activity));
    }

    @Test
    public void aTappedFriendsMusicShowsAndLoadsMore() {
        ICActivity activity = startSignedIn();
        tapDrawerItem(activity, R.id.favorites_label);
        waitFor(() -> activity.resultList.getCount() > 0);
        String name = "Анна Смирнова"; // friend ApiStandIn.FRIEND_ID, with 230 tracks
        // A missing name gives index -1, which the range assertion in tapResultRow rejects.
        tapResultRow(activity, resultRows(activity).indexOf(name));
        waitFor(() -> rowCount(activity) > 0);
        assertEquals(name, activity.toolbar.getTitle().toString());
        assertEquals(View.GONE, activity.resultList.getVisibility());
        // The friend's own id is sent as owner_id.
        assertEquals(String.valueOf(ApiStandIn.FRIEND_ID), api.lastParams("audio.get").get("owner_id"));
        List<ApiStandIn.Track> tracks = api.audio(ApiStandIn.FRIEND_ID);
        assertRowsShow(activity.mainList, tracks);

        tapLoadMore(activity);
        // The first page stops at 200 rows, so more than 200 shows that the second page arrived.
        waitFor(() -> rowCount(activity) > 200);
        assertEquals(String.valueOf(ApiStandIn.FRIEND_ID), api.lastParams("audio.get").get("owner_id"));
        // The second page is asked for from offset 200.
        assertEquals("200", api.lastParams("audio.get").get("offset"));
        // Both pages together show all of the friend's tracks, 230 of them.
        assertEquals(tracks.size(), rowCount(activity));
        assertEquals(titles(tracks).get(tracks.size() - 1), MusicListsTest.allRowTitles(activity).get(tracks.size() - 1));
    }

    @Test
    public void aTappedGroupsMusicShows() {
        ICActivity activity = startSignedIn();
        tapDrawerItem(activity, R.id.history_label);
        waitFor(() -> activity.resultList.getCount() > 0);
        ApiStandIn.Person group = api.groups().get(0);
        tapResultRow(activity, 0);
        waitFor(() -> rowCount(activity) > 0);
        assertEquals(group.lastName(), activity.toolbar.getTitle().toString());
        // A group's owner_id is its id negated; for example a group with id 5 is asked for as
        // "-5".
        assertEquals(String.valueOf(-group.id()), api.lastParams("audio.get").get("owner_id"));
        assertRowsShow(activity.mainList, api.audio(-group.id()));
    }

    @Test
    public void aTapOfflineShowsNoConnectionAndATapWithoutTokenOpensLogin() {
        ICActivity activity = startSignedIn();
        tapDrawerItem(activity, R.id.favorites_label);
        waitFor(() -> activity.resultList.getCount() > 0);
        int asked = api.requestCount("audio.get");

        // Offline, the tap gets the unauthorized toast and the friends list stays on screen.
        connectivity(NetworkInfo.State.DISCONNECTED);
        tapResultRow(activity, 0);
        assertEquals(activity.getString(R.string.err_unauthorized), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.resultList.getVisibility());

        connectivity(NetworkInfo.State.CONNECTED);
        // With the token cleared, the next tap opens WebActivity instead of loading music.
        AppPreferences.getInstance().saveAccessToken(null, null);
        tapResultRow(activity, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        idle();
        // Neither tap reached audio.get.
        assertEquals(asked, api.requestCount("audio.get"));
    }

    @Test
    public void aFailedFriendsRequestShowsItsMessage() {
        ICActivity activity = startSignedIn();
        api.stop();
        tapDrawerItem(activity, R.id.favorites_label);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_no_connection2), ShadowToast.getTextOfLatestToast());
        // The loading bar is hidden again after the failure.
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
    }

    // ----------------------------------------------------------------


    private static List<String> resultRows(ICActivity activity) {
        ListView list = layOut(activity.resultList);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) r.add(((TextView) list.getChildAt(i)).getText().toString());
        return r;
    }

    private static void tapResultRow(ICActivity activity, int position) {
        ListView list = layOut(activity.resultList);
        // The position must be one of the laid-out rows, otherwise getChildAt would give null.
        assertTrue(position >= 0 && position < list.getChildCount());
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The system's connectivity broadcast, as ICA's NetworkReceiver gets it. */
    private static void connectivity(NetworkInfo.State state) {
        // Availability is always true here, and no Wi-Fi address is set, unlike network() in
        // ConnectivityTest.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        ICA.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
        idle();
    }
}
