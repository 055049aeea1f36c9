/*
 * Makes the activity player's controls visible; it must run on the UI thread.
 */
package ixlevo.punter;

final class ShowControlsRunnable implements Runnable {
    final RequestHandler outer;

    ShowControlsRunnable(RequestHandler outerInstance) {
        this.outer = outerInstance;
    }

    @Override
    public final void run() {
        outer.activity.player.setControlsVisible(true);
    }
}
