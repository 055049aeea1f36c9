package com.utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.downloader.VideoDownloader;

import ixlevo.punter.ICActivity;

/**
 * Opens the chosen link in an external viewer, then cancels the dialog.
 */
final class VideoPlayClickListener
    implements android.view.View.OnClickListener
{

    final VideoTreatDialog dialog;

    VideoPlayClickListener(VideoTreatDialog videotreatdialog)
    {
        dialog = videotreatdialog;
    }

    @Override
    public final void onClick(View view)
    {
        String s;
        if(dialog.directLinkMode)
        {
            dialog.directLinkMode = true;
            s = dialog.videoTag.directLink;
        } else
        {
            // Applies the checked format before reading url, so playback follows the latest radio
            // choice.
            dialog.videoTag.setResolution(VideoDownloader.qualities[dialog.selectedFormat]);
            s = dialog.videoTag.toString();
        }
        Log.v(" VideoTreatDialog", (new StringBuilder(" videoUrl = ")).append(s).toString());
        // The dialog is hidden before the viewer is launched and cancelled after the launch.
        dialog.hide();
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(s);
        if(dialog.directLinkMode)
            intent.setData(uri);
        else
            intent.setDataAndType(uri, "video/*");
        Log.e(" VideoTreatDialog", (new StringBuilder("   targetUri = ")).append(uri).toString());
        ((ICActivity)dialog.context).startActivityForResult(intent, 111);
        dialog.cancel();
    }
}
