/*
 * Reaches the player through the RequestHandler's activity. ShowLyricsRunnable performs the same
 * hide before it shows lyrics.
 */
package ixlevo.punter;

/**
 * Only hides the player's controls. It must run on the UI thread.
 */
final class HideControlsRunnable implements Runnable {
	HideControlsRunnable(final RequestHandler parent) {
		this.outer = parent;
	}

	@Override
	public final void run() {

		outer.activity.player.setControlsVisible(false);

	}
    final RequestHandler outer;
}
