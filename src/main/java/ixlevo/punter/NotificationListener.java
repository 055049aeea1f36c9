/*
 * Broadcast receiver that ICActivity registers for "notify_listener". It turns the intent's
 * "action" extra into player commands: "prew" plays the previous track, "play" toggles playback,
 * "next" plays the next track, and "close" stops the player service. The player is looked up on
 * every broadcast instead of once, so commands reach the current shared instance even after
 * ICActivity has cleared the old one. The four checks are separate ifs, but the strings differ, so
 * at most one matches; unknown or missing actions do nothing.
 */
package ixlevo.punter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.utils.PlayerView;

public class NotificationListener extends BroadcastReceiver {

    private final String logTag;
    private com.utils.AppSettings logger;
    private PlayerView player;

    {
        this.logTag = this.getClass().getName().toString();
        this.logger = com.utils.AppSettings.getInstance();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Fetched again on each broadcast, so the commands go to whatever instance is current at
        // that moment.
        player = PlayerView.getInstance(context);
        Log.e(logTag, "onReceive");
        final Bundle b = intent.getExtras();
        String str = (String) b.get("action");
        if (str != null) {
            if (str.equals("prew")) {
                Log.e(logTag, "onReceive str.equals(prew)");
                player.playPrevious();
            }
            if (str.equals("play")) {
                Log.e(logTag, "onReceive str.equals(play)");
                player.togglePlayback();
            }
            if (str.equals("next")) {
                Log.e(logTag, "onReceive str.equals(next)");
                player.playNext();
            }
            if (str.equals("close")) {
                Log.e(logTag, "onReceive str.equals(close)");
                player.stopPlayerService();
            }
        }
    }
}
