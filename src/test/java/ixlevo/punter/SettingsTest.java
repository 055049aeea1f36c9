/*
 * Drives SettingsActivity the way a user would and checks what each change does outside the
 * screen. A test opens settings from the drawer label, the avatar or the options menu, changes a
 * control and closes it. It then checks that the value was stored in AppPreferences and goes out
 * as a parameter of the next audio.search or video.search request that api records. Every opening
 * follows one order: the action on the main screen makes Robolectric record a started intent, and
 * started turns that intent into a live activity. A folder pick goes through FileChooserActivity,
 * and its result reaches settings only through receiveResult.
 */
package ixlevo.punter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apistandin.ApiStandIn;

import chooser.folder.FileChooserActivity;

import com.b.HistoryManager;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /** The activity the app started last, created as the system would. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call consumes
        // one start. assertNotNull fails the test when the action started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the create, start and resume callbacks. idle then drains the main looper, so
        // work posted during those callbacks has run before the test reads any view.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private SettingsActivity openFromMenu(ICActivity main) {
        // The handler is called directly with the item from the shadow's options menu, so the menu
        // must already have been built by startMain.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menu_settings));
        return started(main, SettingsActivity.class);
    }

    private static void close(SettingsActivity settings) {
        // The top bar's right button finishes the screen. The check is isFinishing, because the
        // activity is not destroyed here.
        settings.findViewById(R.id.top_bar_right_button).performClick();
        assertTrue(settings.isFinishing());
    }

    private static void search(ICActivity main, String query) {
        SearchView view = (SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        // Passing true submits the query, and the submit callback is what sends the search
        // request.
        view.setQuery(query, true);
    }

    /** Opens the folder chooser from folderRow, enters the named folder, runs beforePick, picks it. */
    private static void chooseFolder(SettingsActivity settings, String name, Runnable beforePick) {
        // The same intent, pick, is handed back to receiveResult below, so the result arrives
        // under the request code that settings used to start the chooser.
        settings.findViewById(R.id.folderRow).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, pick).setup().get();
        // The chooser's views are found by position: child 0 of the content frame is its root,
        // child 2 of that root is the folder list and child 1 is the pick button. Any change to
        // that layout breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ListView folders = (ListView) root.getChildAt(2);
        int row = 0;
        while (!name.equals(folders.getAdapter().getItem(row))) row++;
        folders.performItemClick(null, row, row);
        // beforePick runs after the chooser has entered the folder but before the pick. This lets
        // a test change the file system under a choice that is already made, as the refusal test
        // does.
        beforePick.run();
        root.getChildAt(1).performClick();
        shadowOf(settings).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void opensFromTheDrawerTheAvatarAndTheMenuAndCloses() {
        signIn();
        ICActivity main = startMain();

        main.findViewById(R.id.settings_label).performClick();
        SettingsActivity settings = started(main, SettingsActivity.class);
        // Defaults on a first open: the music directory's path, sort position 2 and playback
        // unchecked.
        assertEquals(ICA.getMusicDirectory().getPath(), ((TextView) settings.findViewById(R.id.obuchenieFolderPath)).getText().toString());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.sortSpinner)).getSelectedItemPosition());
        assertFalse(((CheckBox) settings.findViewById(R.id.playbackCheckBox)).isChecked());
        ((Spinner) settings.findViewById(R.id.sortSpinner)).setSelection(1);
        settings.findViewById(R.id.playbackCheckBox).performClick();
        idle();
        close(settings);

        main.findViewById(R.id.userImage).performClick();
        // A new SettingsActivity is started from the avatar. Seeing position 1 and a checked box
        // in it shows that both values were persisted, not kept in the first instance.
        settings = started(main, SettingsActivity.class);
        assertEquals(1, ((Spinner) settings.findViewById(R.id.sortSpinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) settings.findViewById(R.id.playbackCheckBox)).isChecked());
        // top_bar_dropDown also finishes the screen, like the right button.
        settings.findViewById(R.id.top_bar_dropDown).performClick();
        assertTrue(settings.isFinishing());

        close(openFromMenu(main));
    }

    @Test
    public void lyricsOnlyAndAutocompleteGoOutWithTheNextSearch() {
        signIn();
        ICActivity main = startMain();
        SettingsActivity settings = openFromMenu(main);
        settings.findViewById(R.id.playerModeCheckBox).performClick();
        settings.findViewById(R.id.autoCompleteCheckBox).performClick();
        close(settings);

        search(main, "rain");
        // waitFor polls until the request has reached api. lastParams then returns the parameters
        // of the most recent audio.search.
        waitFor(() -> api.requestCount("audio.search") == 1);
        Map<String, String> sent = api.lastParams("audio.search");
        // A checked box goes out as "1".
        assertEquals("1", sent.get("lyrics"));
        assertEquals("1", sent.get("auto_complete"));
        settings = openFromMenu(main);
        assertTrue(((CheckBox) settings.findViewById(R.id.playerModeCheckBox)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.autoCompleteCheckBox)).isChecked());
    }

    @Test
    public void hdOnlyGoesOutWithTheNextVideoSearch() {
        ICActivity main = startInVideoMode();
        SettingsActivity settings = openFromMenu(main);
        CheckBox hd = settings.findViewById(R.id.hdVideoCheckBox);
        // HD starts checked in video mode, so one click turns it off and the request carries hd
        // "0".
        assertTrue(hd.isChecked());
        hd.performClick();
        close(settings);

        search(main, "concert");
        waitFor(() -> api.requestCount("video.search") == 1);
        assertEquals("0", api.lastParams("video.search").get("hd"));
    }

    @Test
    public void keepHistoryOffWritesNoHistoryRowForTheNextVideoDownload() {
        ICActivity main = startInVideoMode();
        SettingsActivity settings = openFromMenu(main);
        CheckBox box = settings.findViewById(R.id.storeHistoryCheckBox);
        assertTrue(box.isChecked());
        box.performClick();
        close(settings);
        mainScreen.pause().resume(); // the system's part: Settings covered the main screen and has closed

        // openVideo from AppTest opens the dialog for row 2. The download_success notification
        // marks the end of the transfer, so the history is read only after it.
        openVideo(main, 2).findViewById(R.id.video_player_dialog_downloadbtn).performClick();
        waitFor(() -> notificationTitled(main.getString(R.string.download_success)));
        // The box is still off when reopened, and no downloaded-video row was written.
        assertFalse(((CheckBox) openFromMenu(main).findViewById(R.id.storeHistoryCheckBox)).isChecked());
        assertEquals(0, HistoryManager.getInstance().getDownloadedVideos().size());
    }

    @Test
    public void sortOrderIsStoredAndGoesOutWithTheNextSearch() {
        signIn();
        ICActivity main = startMain();
        SettingsActivity settings = openFromMenu(main);
        ((Spinner) settings.findViewById(R.id.sortSpinner)).setSelection(0);
        idle();
        close(settings);

        // Spinner position 0 is stored as sort mode 0 and sent as sort "0".
        assertEquals(0, AppPreferences.getInstance().getSortMode());
        search(main, "rain");
        waitFor(() -> api.requestCount("audio.search") == 1);
        assertEquals("0", api.lastParams("audio.search").get("sort"));
    }

    @Test
    public void aFolderChosenInTheChooserBecomesTheMusicFolder() {
        signIn();
        ICActivity main = startMain();
        File chosen = new File(Environment.getExternalStorageDirectory(), "Моя музыка");
        // mkdirs returns true only when the folder did not exist yet, so the chooser lists a fresh
        // folder. The Cyrillic name also carries a non-ASCII path through the chooser and
        // preferences.
        assertTrue(chosen.mkdirs());
        SettingsActivity settings = openFromMenu(main);

        // An empty beforePick leaves the folder in place, so the pick succeeds.
        chooseFolder(settings, "Моя музыка", () -> { });

        assertEquals(chosen.getPath(), AppPreferences.getInstance().getMusicFolder());
        assertEquals(chosen.getPath(), ((TextView) settings.findViewById(R.id.obuchenieFolderPath)).getText().toString());
        close(settings);
        main.findViewById(R.id.popular_label).performClick();
        waitFor(() -> main.mainAdapter.getCount() > 0);
        pick(main, 0, DOWNLOAD);
        // The file name is the first track's title with spaces turned to underscores, so "Rain
        // Song" would be saved as Rain_Song.mp3 inside the chosen folder.
        File mp3 = new File(chosen, api.audio(ApiStandIn.USER_ID).get(0).title().replace(' ', '_') + ".mp3");
        // A history row appears only once the download has finished, so the file is checked after
        // the wait.
        waitFor(() -> !HistoryManager.getInstance().getDownloadedSongs().isEmpty());
        assertTrue(mp3.isFile());
    }

    @Test
    public void aFolderThatCannotBeWrittenIsRefused() {
        signIn();
        ICActivity main = startMain();
        // The current directory is captured first, to prove below that the refused pick left it
        // unchanged.
        File before = ICA.getMusicDirectory();
        File gone = new File(Environment.getExternalStorageDirectory(), "flash");
        assertTrue(gone.mkdirs());
        SettingsActivity settings = openFromMenu(main);

        // Deleting the folder after the chooser entered it makes the pick point at a path that no
        // longer exists.
        chooseFolder(settings, "flash", () -> assertTrue(gone.delete()));

        assertEquals(settings.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        // The refusal stores nothing, so the preference stays null. The label and ICA's directory
        // still show the earlier folder.
        assertEquals(null, AppPreferences.getInstance().getMusicFolder());
        assertEquals(before.getPath(), ((TextView) settings.findViewById(R.id.obuchenieFolderPath)).getText().toString());
        assertEquals(before, ICA.getMusicDirectory());
    }
}
