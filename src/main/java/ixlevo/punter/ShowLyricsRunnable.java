/*
 * Performs the same control hiding as HideControlsRunnable, then calls showStatus with the lyrics
 * text captured at construction.
 */
package ixlevo.punter;

/**
 * Hides the player's controls, then asks the activity to show the given lyrics.
 * It touches views, so it must run on the UI thread.
 */
final class ShowLyricsRunnable implements Runnable {
	ShowLyricsRunnable(final RequestHandler parent, String lyrics) {
		this.outer = parent;
		this.lyrics = lyrics;
	}

	@Override
	public final void run() {
		outer.activity.player.setControlsVisible(false);
		// The text is passed on exactly as given to the constructor.
		outer.activity.showStatus(lyrics);

	}
    final RequestHandler outer;
    private final String lyrics;
}
