/*
 * Runs off the UI thread to load PlayerView's current url into the shared static MediaPlayer and
 * prepare it synchronously. prepareAndPlay starts it on a new thread after loadTrack has set
 * needsInit, and PreparedListener then starts playback if playWhenReady is set. An
 * IllegalStateException from setDataSource swaps in a new player with listeners and retries once.
 * An IOException from either step posts a failure task to the view's UI thread.
 */
package com.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

final class InitPlayerTask implements Runnable {
    final PlayerView player;

    InitPlayerTask(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void run() {
        // Captured once at the start, so the failure task names the track this run started with
        // even if loadTrack changes player.url in the meantime.
        String url = player.url;
        Log.e(player.tag, "INIT PLAYER WITH URL " + player.url);
        try {
            PlayerView.mediaPlayer.setDataSource(player.url);
            Log.e(player.tag, "INIT PLAYER WITH URL SUCCESS1");
        } catch (IllegalArgumentException localIllegalArgumentException) {
            localIllegalArgumentException.printStackTrace();
        } catch (IllegalStateException localIllegalStateException) {
            localIllegalStateException.printStackTrace();
            PlayerView.mediaPlayer.release();

            PlayerView.mediaPlayer = new MediaPlayer();
            player.createPlayer();
            try {
                PlayerView.mediaPlayer.setDataSource(player.url);
                Log.e(player.tag, "INIT PLAYER WITH URL SUCCESS2");
            } catch (Exception localException) {
                Log.e(player.tag, "Exception e1");
                localException.printStackTrace();
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            // The stream cannot be opened, so there is nothing to prepare; the view reports it.
            player.post(new PrepareFailedTask(player, url));
            return;
        }
        // Prepare runs unless the stream could not be opened above. Playback then starts in
        // PreparedListener if playWhenReady is set.
        try {
            PlayerView.mediaPlayer.prepare();
        } catch (IllegalStateException localIllegalStateException) {
            PlayerView.mediaPlayer.release();
            PlayerView.mediaPlayer = new MediaPlayer();
            localIllegalStateException.printStackTrace();
        } catch (IOException localIOException) {
            player.post(new PrepareFailedTask(player, url));
        }
    }
}
