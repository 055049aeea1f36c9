/*
 * Dialog-style screen for one download. It reads the type, notification id, file name, player URL,
 * format, item id and length from the launching intent's extras. It wires pause, cancel, hide and,
 * for type 2, open buttons to one shared click listener, and it stays registered with the
 * application until finish. dismiss cancels the timer if one exists, removes the download's
 * notification and closes the screen.
 */
package ixlevo.punter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.utils.AppSettings;

import java.util.Timer;

public class DialogActivity extends Activity {

	final String tag = getClass().getName().toString();

	ProgressBar progressBar;
	Button cancelButton;
	Button pauseButton;
	Button openButton;
	private Button hideButton;

	int downloadType;

	private View.OnClickListener clickListener = new DialogClickListener(this);
	int notificationId;
	AppSettings settings;
	String nativeFileName;
	String playerUrl;
	int format;
	int itemId;
	int itemLength;

	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature request is rejected once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ICA.getInstance().registerActivity(this);

		setContentView(R.layout.dialog);
		settings = AppSettings.getInstance();

		// Extras are read without a null check, so the launching intent must carry a bundle; a
		// missing int key reads as 0.
		Bundle extras = getIntent().getExtras();
		downloadType = extras.getInt("DOWNLOAD_TYPE");

		Log.e(tag,
				" !!!!!!!!!!!!!! = "
						+ extras.getInt("DOWNLOAD_PROCESS_ID")
						+ "  intent = " + getIntent());
		// dismiss cancels the notification with this id, so it must match the id the notification
		// was posted under.
		notificationId = extras.getInt("DOWNLOAD_PROCESS_ID");
		nativeFileName = extras.getString("NATIVE_FILE_NAME");
		playerUrl = extras.getString("PLAYER_URL");
		format = extras.getInt("FORMAT");
		itemId = extras.getInt("ITEM_ID");
		itemLength = extras.getInt("ITEM_LENGTH");
		Log.e(tag, " notificationId = " + notificationId);

		progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
		pauseButton = (Button) findViewById(R.id.button_stop);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		openButton = (Button) findViewById(R.id.button_open);
		hideButton = (Button) findViewById(R.id.button_hide);

		pauseButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		hideButton.setOnClickListener(clickListener);

		// Only type 2 gets a working open button; for any other type the button is removed from
		// the layout with GONE.
		if (downloadType == 2)
			openButton.setOnClickListener(clickListener);
		else
			openButton.setVisibility(View.GONE);

	}

	/**
	 * The timer may never have been created, hence the null check; the notification is cancelled
	 * before finishing so it does not outlive the dialog.
	 */
	public final void dismiss() {
		if (timer != null)
			timer.cancel();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
		DialogActivity.this.finish();
	}

	@Override
	public void finish() {
		ICA.getInstance().unregisterActivity(this);
		super.finish();
	}
}
