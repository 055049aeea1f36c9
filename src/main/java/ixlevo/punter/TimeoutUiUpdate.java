/*
 * On the UI thread, shows a long timeout toast, hides the progress bar and makes the cancel, pause
 * and open buttons clickable again.
 */
package ixlevo.punter;

import android.view.View;
import android.widget.Toast;

final class TimeoutUiUpdate implements Runnable {
	
	final TimeoutTask timeoutTask;
	private final Thread thread;
		
	TimeoutUiUpdate(TimeoutTask timeoutTask, Thread thread){
		this.timeoutTask = timeoutTask;
		this.thread = thread;
	}
	
	@Override
	public final void run() {
		Toast.makeText(this.timeoutTask.owner.activity,this.timeoutTask.owner.activity.getResources().getString(R.string.server_timeout_error), Toast.LENGTH_LONG).show();
		this.timeoutTask.owner.activity.progressBar.setVisibility(View.GONE);					
		this.timeoutTask.owner.activity.cancelButton.setClickable(true);
		this.timeoutTask.owner.activity.pauseButton.setClickable(true);
		this.timeoutTask.owner.activity.openButton.setClickable(true);
		// A null thread, as passed when the fetch itself failed, means there is nothing to
		// interrupt; otherwise the waiting worker is interrupted.
		if (this.thread != null){
			this.thread.interrupt();
		}
	}

}
