/*
 * Settings screen. It loads stored values into the check boxes, the sort spinner and the music
 * folder label, and wires each control to a small listener class. Each listener holds this
 * activity and reads its package-private fields at click time. The account row builds a logout
 * dialog on demand. The folder row starts a chooser whose result returns to onActivityResult,
 * which stores the folder only if it is writable.
 */
package ixlevo.punter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.AppSettings;

import java.io.File;

public class SettingsActivity extends Activity {

    TextView logoutView, cancelView;
    private TextView titleView;
    private RelativeLayout folderRow, dialogRow;
    private TextView folderPathView;
    private Button closeButton;
    private Spinner sortSpinner;
    CheckBox storeHistoryCheckBox, lyricsOnlyCheckBox, autoCompleteCheckBox, hdVideoCheckBox, playbackCheckBox;
    /**
     * Created once in onCreate and reused. Each click on the account row builds a new dialog from
     * it and stores it in dialog, which the logout and cancel listeners close.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    LinearLayout dialogTitleView;
    RelativeLayout dialogBody;
    /**
     * Set to this activity in onCreate. Listeners use it as the context for intents and dialogs.
     */
    Context context;
    private ImageView closeIcon;
    private ICA appState;
    private final String className = getClass().getName().toString();


    /**
     * These listeners are built during field initialization, before onCreate assigns any views.
     * This works because they read the activity's fields only when a click happens.
     */
    View.OnClickListener logoutListener = new LogoutClickListener(this);
    View.OnClickListener cancelListener = new CancelClickListener(this);
    private View.OnClickListener finishListener = new FinishSettingsListener(this);
    private View.OnClickListener lyricsOnlyListener = new LyricsOnlyToggleListener(this);
    private View.OnClickListener autoCompleteListener = new AutoCompleteToggleListener(this);
    private View.OnClickListener hdVideoListener = new HdVideoToggleListener(this);
    private View.OnClickListener playbackListener = new PlaybackToggleListener(this);
    private View.OnClickListener storeHistoryListener = new StoreHistoryToggleListener(

            this);
    private AdapterView.OnItemSelectedListener sortSelectedListener = new SortModeSelectedListener(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);


        // All reads here and the folder save below use this singleton, so its preferences and
        // editor must be assigned before this activity starts.
        AppPreferences preferences = AppPreferences.getInstance();
        findViewById(R.id.ac_topbar);
        context = this;
        appState = ICA.getInstance();

        titleView = (TextView) findViewById(R.id.top_bar_song_name);
        titleView.setText(getResources().getString(R.string.settings));
        closeButton = (Button) findViewById(R.id.top_bar_right_button);
        closeIcon = (ImageView) findViewById(R.id.top_bar_dropDown);
        closeButton.setBackgroundResource(R.drawable.top_bar_down);
        closeButton.setOnClickListener(finishListener);
        closeIcon.setOnClickListener(finishListener);


        lyricsOnlyCheckBox = (CheckBox) findViewById(R.id.playerModeCheckBox);
        lyricsOnlyCheckBox.setOnClickListener(lyricsOnlyListener);
        lyricsOnlyCheckBox.setOnClickListener(lyricsOnlyListener);
        autoCompleteCheckBox = (CheckBox) findViewById(R.id.autoCompleteCheckBox);
        autoCompleteCheckBox.setOnClickListener(autoCompleteListener);
        hdVideoCheckBox = (CheckBox) findViewById(R.id.hdVideoCheckBox);
        hdVideoCheckBox.setOnClickListener(hdVideoListener);
        storeHistoryCheckBox = (CheckBox) findViewById(R.id.storeHistoryCheckBox);
        storeHistoryCheckBox.setOnClickListener(storeHistoryListener);
        // The boxes show the stored values, with the defaults the request settings use.
        lyricsOnlyCheckBox.setChecked(preferences.preferences.getInt("smowl", 0) == 1);
        autoCompleteCheckBox.setChecked(preferences.preferences.getInt("autom", 0) == 1);
        hdVideoCheckBox.setChecked(preferences.preferences.getInt("hdv", 1) == 1);
        storeHistoryCheckBox.setChecked(preferences.isStoreMusicHistory());


        folderPathView = (TextView) findViewById(R.id.obuchenieFolderPath);
        // The label keeps its layout text when the music directory is null.
        if (ICA.getMusicDirectory() != null)
            folderPathView.setText(ICA.getMusicDirectory().toString());
        dialogRow = (RelativeLayout) findViewById(R.id.dialogRow);
        dialogBuilder = new AlertDialog.Builder(context);
        dialogRow.setOnClickListener(new ShowDialogClickListener(this));
        folderRow = (RelativeLayout) findViewById(R.id.folderRow);
        folderRow.setOnClickListener(new FolderPickClickListener(this));


        sortSpinner = (Spinner) findViewById(R.id.sortSpinner);


        playbackCheckBox = (CheckBox) findViewById(R.id.playbackCheckBox);
        // This box mirrors the app state, not the preferences store, matching
        // PlaybackToggleListener, which writes there.
        playbackCheckBox.setChecked(ICA.getInstance().isKbpsEnabled());
        playbackCheckBox.setOnClickListener(playbackListener);

        // Item positions follow the order of the resource array. SortModeSelectedListener maps
        // positions 0 to 2 to sort modes.
        ArrayAdapter<CharSequence> sortTypessAdapter = ArrayAdapter.createFromResource(this, R.array.sort_modes_no_downloaded,
                R.layout.spinner_item);
        sortTypessAdapter.setDropDownViewResource(R.layout.spinner_item);
        sortSpinner.setAdapter(sortTypessAdapter);
        // The stored sort mode (default 2) is used directly as the item position, so it must lie
        // within the array's range. The listener is attached only after this.
        sortSpinner.setSelection(preferences.getSortMode(), true);
        sortSpinner.setOnItemSelectedListener(sortSelectedListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is handled. The request code is not checked, so any RESULT_OK
        // result is treated as a folder choice.
        if (resultCode == RESULT_OK) {
            String dstPath = "";
            Bundle bun = data.getExtras();
            if (bun != null) {
                // With a new name in the extras, the path is the chosen folder plus that name. For
                // example, folder /sdcard/Music and name "Mix" give /sdcard/Music/Mix. Otherwise
                // the path is the chosen folder itself.
                if (bun.containsKey("output_new_file_name")) {
                    File dst = (File) bun.get("output_file_object");
                    String fileName = bun.getString("output_new_file_name");
                    dstPath = dst.getAbsolutePath() + "/" + fileName;
                } else {
                    File dst = (File) bun.get("output_file_object");
                    dstPath = dst.getAbsolutePath();
                }
            }


            // Only a writable path is saved, shown and used to create the storage directories.
            // Otherwise a permission toast appears and the stored folder stays as it was.
            if (new File(dstPath).canWrite()) {

                AppSettings.getInstance();
                Log.e(className, " " + dstPath);
                AppPreferences preferences = AppPreferences.getInstance();
                preferences.editor.putString("musicfolder", dstPath);
                preferences.editor.commit();
                folderPathView.setText(dstPath);

                appState.createStorageDirectories();
            } else
                Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_LONG)
                        .show();
        }
    }

}
