/*
 * Drives a signed-in main screen through the views a person touches (drawer labels, toolbar
 * search, the list footer, the captcha dialog) and checks the rows against what api returns for
 * the same request. The static helpers take the activity as an argument and pump the main looper.
 * They also lay the list out in a fixed 480×1600 box so child rows exist, and count track rows by
 * leaving out the footer item. Each test waits on a view condition through waitFor, because the
 * list fills only after a request comes back.
 */
package ixlevo.punter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apistandin.ApiStandIn;

import com.b.HistoryManager;
import com.downloader.AudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MusicListsTest extends AppTest {

    @Test
    public void myMusicFromTheDrawerShowsTheUsersTracks() {
        ICActivity activity = startSignedIn();
        tapDrawerItem(activity, R.id.popular_label);
        waitFor(() -> rowCount(activity) > 0);
        assertEquals(activity.getString(R.string.home), activity.toolbar.getTitle().toString());
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerContent));
        // Only the first three rows are compared, on title, artist and m:ss duration; the count
        // check that follows covers the rest.
        assertRowsShow(activity.mainList, api.audio(ApiStandIn.USER_ID));
        assertEquals(200, rowCount(activity));
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
    }

    @Test
    public void recommendationsAndPopularFromTheDrawerShowTheStandInsTracks() {
        ICActivity activity = startSignedIn();
        List<String> mine = titles(api.audio(ApiStandIn.USER_ID));

        tapDrawerItem(activity, R.id.new_label);
        waitFor(() -> rowCount(activity) > 0);
        assertEquals(activity.getString(R.string.new_artists), activity.toolbar.getTitle().toString());
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerContent));
        // Recommendations must be asked for the signed-in user's id, which travels as a string
        // parameter.
        assertEquals(String.valueOf(ApiStandIn.USER_ID), api.lastParams("audio.getRecommendations").get("user_id"));
        List<String> recommended = rowTitles(activity.mainList);
        // Every recommended title must exist somewhere in api's user, friend or group lists, yet
        // none may come from the user's own list.
        assertTrue(allTitles().containsAll(recommended));
        assertTrue(recommended.stream().noneMatch(mine::contains));

        tapDrawerItem(activity, R.id.search_label);
        waitFor(() -> rowCount(activity) > 0);
        // Popular must be fetched exactly once for this one tap.
        assertEquals(1, api.requestCount("audio.getPopular"));
        assertEquals(activity.getString(R.string.most_popular), activity.toolbar.getTitle().toString());
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerContent));
        assertTrue(allTitles().containsAll(rowTitles(activity.mainList)));
        assertEquals(200, rowCount(activity));
    }

    @Test
    public void searchFromTheToolbarShowsTheMatchingTracksAndIsRemembered() {
        ICActivity activity = startSignedIn();
        SearchView searchView = openSearch(activity);
        // An empty submitted query must never reach api; after idle() no audio.search request has
        // been counted.
        searchView.setQuery("", true);
        idle();
        assertEquals(0, api.requestCount("audio.search"));

        // A Cyrillic query checks that the text reaches the q parameter unchanged and appears in
        // the title after the search label.
        searchView.setQuery("Летний дождь", true);
        waitFor(() -> rowCount(activity) > 0);
        assertEquals("Летний дождь", api.lastParams("audio.search").get("q"));
        assertEquals(activity.getString(R.string.search_title) + " Летний дождь", activity.toolbar.getTitle().toString());
        List<ApiStandIn.Track> found = api.searchAudio("Летний дождь", false, 2);
        assertEquals(found.size(), rowCount(activity));
        assertRowsShow(activity.mainList, found);
        // The search is written to history separately from filling the list, so the test waits for
        // it rather than reading it at once.
        waitFor(() -> !HistoryManager.getInstance().getSongSearches().isEmpty());
        ArrayList<AudioTrack> searches = HistoryManager.getInstance().getSongSearches();
        assertEquals("Летний дождь", searches.get(0).getName());

        // A query that matches nothing swaps the list for the empty container.
        openSearch(activity).setQuery("qwxz", true);
        waitFor(() -> activity.emptyContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.mainList.getVisibility());
    }

    @Test
    public void loadMoreAppendsTheNextPageOfTheSearch() {
        ICActivity activity = startSignedIn();
        openSearch(activity).setQuery("live", true);
        waitFor(() -> rowCount(activity) > 0);
        // "live" fills a full first page of 200 rows, and the footer button stays visible to offer
        // the next page.
        assertEquals(200, rowCount(activity));
        assertEquals(View.VISIBLE, activity.footerButton.getVisibility());

        tapLoadMore(activity);
        waitFor(() -> rowCount(activity) > 200);
        Map<String, String> sent = api.lastParams("audio.search");
        assertEquals("live", sent.get("q"));
        // The follow-up request continues at offset 200, the number of rows already shown.
        assertEquals("200", sent.get("offset"));
        List<ApiStandIn.Track> found = api.searchAudio("live", false, 2);
        assertEquals(found.size(), rowCount(activity));
        // After appending, all rows in order equal the whole result, so the first page is neither
        // repeated nor reordered.
        assertEquals(titles(found), allRowTitles(activity));
        assertEquals(View.GONE, activity.footerButton.getVisibility());
        assertTrue(activity.footerButton.isClickable());
    }

    @Test
    public void captchaAnsweredInItsDialogRepeatsTheSearch() {
        ICActivity activity = startSignedIn();
        // The test expects this query to be answered with a captcha challenge, whose sid api
        // records.
        openSearch(activity).setQuery("rain captcha", true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String sid = api.lastCaptchaSid();
        String image = shadowOf((WebView) dialog.findViewById(R.id.captcha_view)).getLastLoadedUrl();
        // The dialog's WebView must load the captcha image from api's root with this challenge's
        // sid; the URL doubles as the failure message.
        assertTrue(image, image.startsWith(api.rootUrl() + "captcha.php?sid=" + sid));

        ((EditText) dialog.findViewById(R.id.captchainputfield)).setText(api.captchaKey(sid));
        assertTrue(dialog.findViewById(R.id.captchasubmitbutton).performClick());
        waitFor(() -> rowCount(activity) > 0);
        assertFalse(dialog.isShowing());
        Map<String, String> sent = api.lastParams("audio.search");
        assertEquals(sid, sent.get("captcha_sid"));
        assertEquals("rain captcha", sent.get("q"));
        assertRowsShow(activity.mainList, api.searchAudio("rain captcha", false, 2));
    }

    @Test
    public void aFailedRequestShowsItsMessageAndNoList() {
        ICActivity activity = startSignedIn();
        // With api stopped, the next request fails; the test expects a toast with that string, the
        // list hidden and the loading bar gone.
        api.stop();
        tapDrawerItem(activity, R.id.popular_label);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_file_alerady_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.mainList.getVisibility());
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
    }

    // ---------------------------------------------------------------- driving the screen


    static void tapDrawerItem(ICActivity activity, int labelId) {
        // Opened without animation, so isDrawerOpen holds right after one idle().
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerContent));
        assertTrue(activity.findViewById(labelId).performClick());
        // The drawer slides shut over some frames; a frame's draw steps it through computeScroll, which the host
        // (no drawing here) leaves to the test.
        for (int frame = 0; frame < 20; frame++) {
            // 20 frames of 50 ms give the closing slide one second of looper time in total.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.drawerLayout.computeScroll();
        }
    }

    /** Scrolls to the end of the list, where the footer button is, and taps it. */
    static void tapLoadMore(ICActivity activity) {
        // Selecting the last position, the footer, scrolls it into view so isShown can be true.
        activity.mainList.setSelection(activity.mainList.getCount() - 1);
        idle();
        assertTrue(activity.footerButton.isShown());
        assertTrue(activity.footerButton.performClick());
        idle();
    }

    static SearchView openSearch(ICActivity activity) {
        assertNotNull(activity.searchMenuItem);
        // Expanding the action view is what makes getActionView return the SearchView used to
        // submit queries.
        activity.searchMenuItem.expandActionView();
        idle();
        return (SearchView) activity.searchMenuItem.getActionView();
    }

    /** Track rows in the main list (its footer is the last item), 0 while the list is hidden. */
    static int rowCount(ICActivity activity) {
        // For example, 201 adapter items are 200 track rows plus the footer. A hidden list counts
        // as 0, so waiting for a count above 0 also waits for the list to be shown.
        return activity.mainList.getVisibility() == View.VISIBLE ? activity.mainList.getAdapter().getCount() - 1 : 0;
    }

    /** Lays the list out on a phone-sized screen, as a frame would. */
    static ListView layOut(ListView list) {
        // Without measure and layout the ListView has no children, and getChildAt would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Titles of the rows on screen. */
    static List<String> rowTitles(ListView list) {
        layOut(list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            // Children without a title view, such as the footer, are skipped.
            if (title != null) r.add(title.getText().toString());
        }
        return r;
    }

    /** Titles of every row, scrolling through the list. */
    static List<String> allRowTitles(ICActivity activity) {
        List<String> r = new ArrayList<>();
        ListView list = activity.mainList;
        for (int i = 0; i < rowCount(activity); i++) {
            // getView with no view to reuse builds each row, off-screen ones too, so every title
            // is read without moving the list.
            View row = list.getAdapter().getView(i, null, list);
            r.add(((TextView) row.findViewById(R.id.music_item_title)).getText().toString());
        }
        return r;
    }

    /** The first rows on screen show the given tracks in order: title, artist and duration. */
    static void assertRowsShow(ListView list, List<ApiStandIn.Track> tracks) {
        layOut(list);
        // At most three rows are compared, fewer for a shorter list, and each of them must already
        // be a child after layOut.
        int n = Math.min(3, tracks.size());
        assertTrue(list.getChildCount() >= n);
        for (int i = 0; i < n; i++) {
            View row = list.getChildAt(i);
            ApiStandIn.Track t = tracks.get(i);
            assertEquals(t.title(), ((TextView) row.findViewById(R.id.music_item_title)).getText().toString());
            assertEquals(t.artist(), ((TextView) row.findViewById(R.id.music_item_artist)).getText().toString());
            // Seconds become minutes and two-digit seconds; 127 gives "2:07".
            assertEquals(String.format("%d:%02d", t.duration() / 60, t.duration() % 60),
                    ((TextView) row.findViewById(R.id.music_item_duration)).getText().toString());
        }
    }

    static List<String> titles(List<ApiStandIn.Track> tracks) {
        // Keeps the tracks' order, so it can be compared with the rows in sequence.
        return tracks.stream().map(ApiStandIn.Track::title).collect(Collectors.toList());
    }

    private List<String> allTitles() {
        // Pool of every title api can serve: the user's list, each friend's list, and each group's
        // list, asked for with the group id negated.
        List<String> r = new ArrayList<>(titles(api.audio(ApiStandIn.USER_ID)));
        api.friends().forEach(f -> r.addAll(titles(api.audio(f.id()))));
        api.groups().forEach(g -> r.addAll(titles(api.audio(-g.id()))));
        return r;
    }
}
