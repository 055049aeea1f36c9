package ixlevo.punter;

/**
 * Clears the loader's busy state, then asks the activity to refresh the list for the given path.
 * It touches views, so it must run on the UI thread.
 */
final class RefreshListRunnable implements Runnable {
	RefreshListRunnable(final RequestHandler parent, String testId) {
		this.outer = parent;
		this.path = testId;
	}

	@Override
	public final void run() {
		outer.activity.player.setControlsVisible(false);
		outer.activity.showStatus(path);

	}
    final RequestHandler outer;
    private final String path;
}
