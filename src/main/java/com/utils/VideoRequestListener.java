/*
 * Listener with id 2 that a VideoTreatDialog registers for its add request. onVideosLoaded and
 * onStatus undo AddClickListener's changes to the add button, each with its own toast. All other
 * callbacks are empty.
 */
package com.utils;

import android.util.Log;
import android.widget.Toast;

import com.downloader.Friend;
import com.downloader.AudioTrack;
import com.downloader.VideoItem;
import com.listener.ResultListener;

import java.util.ArrayList;

final class VideoRequestListener
    implements ResultListener
{

    final VideoTreatDialog dialog;

    VideoRequestListener(VideoTreatDialog videotreatdialog)
    {
        dialog = videotreatdialog;
    }

    /**
     * Link changes are ignored here.
     */
    @Override
    public final void onParamsChanged(VideoLink videolink)
    {
    }

    @Override
    public final int getId()
    {
        // Fixed for every instance, so every dialog's listener reports the same id.
        return 2;
    }

    @Override
    public final void onSongsLoaded(ArrayList<AudioTrack> arraylist, boolean flag, boolean flag1, boolean flag2)
    {
    }

    @Override
    public final void onStarted()
    {
    }

    @Override
    public final void onFinished()
    {
    }

    @Override
    public final void onMusicFailed(int i, String s, boolean flag, boolean flag1)
    {
    }

    @Override
    public final void onVideosLoaded(ArrayList<VideoItem> videos, boolean briefMode, boolean afterAdd)
    {
        // afterAdd controls only the toast. Background and clickability are restored either way.
        if(afterAdd)
        {
            // The toast text is a fixed escaped literal, shown long on the dialog's context.
            Toast.makeText(dialog.context, "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e", Toast.LENGTH_LONG).show();
        }
        // Drawable 2130837566 replaces the 2130837565 background set on click.
        dialog.addButton.setBackgroundResource(2130837566);
        Log.e(" VideoTreatDialog", "onVideoRequestCompleted");
        dialog.addButton.setClickable(true);
    }

    @Override
    public final void onText(String s)
    {
    }

    @Override
    public final void onCancelled()
    {
    }

    /**
     * The status code is not read; every call is handled alike.
     */
    @Override
    public final void onStatus(int code, boolean afterAdd)
    {
        // The toast shows only when afterAdd is set. The button is re-enabled regardless, so the user
        // can try the add again.
        if(afterAdd)
        {
    		Toast.makeText(dialog.context, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c", Toast.LENGTH_LONG).show();
        }
        // Same reset as in onVideosLoaded, so the button leaves the disabled state on either
        // outcome.
        dialog.addButton.setBackgroundResource(2130837566);
        Log.e(" VideoTreatDialog", "onVideoRequestFailed");
        dialog.addButton.setClickable(true);
    }

    @Override
    public final void onAborted()
    {
    }

    @Override
    public final void onFriendsLoaded(ArrayList<Friend> arraylist, int i)
    {
    }

    @Override
    public final void onFailed(int i)
    {
    }
}
