/*
 * Result listener that PlayerView registers with the XmlResponseGetter the first time initView
 * builds its layout. It acts on no result: request start, song loads and music failures are only
 * logged under the view's tag, and the text, video, friend, status and other callbacks do nothing.
 */
package com.utils;

import android.util.Log;

import com.downloader.AudioTrack;
import com.downloader.Friend;
import com.downloader.VideoItem;
import com.listener.ResultListener;

import java.util.ArrayList;

final class MusicRequestCallback implements ResultListener {
    final PlayerView player;

    MusicRequestCallback(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onText(String paramString) {
    }

    /**
     * The failure code, message and both flags are ignored, and nothing is retried from here.
     */
    @Override
    public final void onMusicFailed(int paramInt, String paramString,
            boolean paramBoolean1, boolean paramBoolean2) {
        Log.d(player.tag," onMusicRequestFailed @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
    }

    /**
     * The loaded list and its flags are not read, so the view's current track and list position
     * stay unchanged.
     */
    @Override
    public final void onSongsLoaded(ArrayList<AudioTrack> songs, boolean hasMore,
            boolean fromCache, boolean isEndOfList) {
        Log.d(player.tag,"  onMusicRequestCompleted");
    }

    @Override
    public final void onVideosLoaded(ArrayList<VideoItem> videos, boolean hasMore,
            boolean fromCache) {
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onFriendsLoaded(ArrayList<Friend> friends, int status) {
    }
    @Override
    public final void onStatus(int paramInt, boolean paramBoolean) {
    }

    @Override
    public final void onStarted() {
        Log.d(player.tag,"  onMusicRequestStarted");
    }

    @Override
    public final void onFinished() {
    }
    @Override
    public final void onFailed(int paramInt) {
    }

    @Override
    public final void onAborted() {
    }



    /**
     * Returns the same id of 0 for every instance.
     */
    @Override
    public final int getId() {
        return 0;
    }


    @Override
    public final void onParamsChanged(VideoLink paramVideoLink) {
    }
}
