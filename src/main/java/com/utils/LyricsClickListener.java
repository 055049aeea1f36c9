/*
 * Handles a tap on the favorite button, which PlayerView wires to this listener: when the current
 * track has a nonzero lyricsId, it asks the shared response getter to load those lyrics.
 */
package com.utils;

import android.util.Log;
import android.view.View;

import ixlevo.punter.ICA;

final class LyricsClickListener implements View.OnClickListener {
    final PlayerView player;

    LyricsClickListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onClick(View paramView) {
        Log.e(player.tag,"YYYYYYYYYYYYYYYYYYYYYYYYYY lirycsId= " + player.lyricsId);
        if (player.lyricsId != 0) {
            Log.e(player.tag, "LYRICS CLICK " + player.url);
            ICA.getResponseGetter().loadLyrics(player.lyricsId);
        }
    }
}
