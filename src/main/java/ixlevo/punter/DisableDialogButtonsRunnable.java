/*
 * Works on the activity held by the given DialogClickListener and changes only the progress bar
 * and three buttons. Nothing in this class makes the buttons clickable again or hides the
 * progress.
 */
package ixlevo.punter;

import android.view.View;

/**
 * Shows progress and makes the cancel, pause and open buttons unclickable while a retried download
 * runs. It is posted so it runs on the UI thread.
 */
final class DisableDialogButtonsRunnable implements Runnable {
	DisableDialogButtonsRunnable(DialogClickListener parent){
		this.parent=parent;
	}

	@Override
	public final void run() {
		parent.activity.progressBar.setVisibility(View.VISIBLE);
		parent.activity.cancelButton.setClickable(false);
		parent.activity.pauseButton.setClickable(false);
		parent.activity.openButton.setClickable(false);
	}
final DialogClickListener parent;
    

}
