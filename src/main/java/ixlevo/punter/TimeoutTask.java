/*
 * Timer job for a timed-out request: it posts the UI recovery to the main thread, then cancels the
 * activity's timer so it stops running.
 */
package ixlevo.punter;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
		
		final DialogClickListener owner;
		private final Thread thread;
		
		TimeoutTask(DialogClickListener owner, Thread thread){
			this.owner = owner;
			this.thread = thread;
		}
		
		@Override
		public final void run() {
			owner.activity.runOnUiThread(new TimeoutUiUpdate(this,this.thread));
			owner.activity.timer.cancel();						
		}

}
