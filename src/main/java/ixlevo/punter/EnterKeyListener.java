/*
 * Matches Enter presses by action but acts on none of them. It returns false in every case, so
 * each key event stays unconsumed and the view handles it as usual.
 */
package ixlevo.punter;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements android.view.View.OnKeyListener {

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
			switch (event.getAction()) {
			case android.view.MotionEvent.ACTION_DOWN: {
				break;
			}
			case android.view.MotionEvent.ACTION_UP: {
				break;
			}

			}
		}
		return false;
	}

	EnterKeyListener(ICActivity parent) {
		this.activity = parent;
	}
    final ICActivity activity;
}
