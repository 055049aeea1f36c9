/*
 * Starts a download of the dialog's video: the format selector gets videoTag as its source, then
 * startDownload(0L) is called. The dialog attaches this listener only outside direct link mode,
 * where it has already set formatSelector.
 */
package com.utils;

import android.util.Log;
import android.view.View;

final class DownloadClickListener
    implements android.view.View.OnClickListener
{

    final VideoTreatDialog dialog;

    DownloadClickListener(VideoTreatDialog videotreatdialog)
    {
        dialog = videotreatdialog;
    }

    @Override
    public final void onClick(View view)
    {
        Log.e(" VideoTreatDialog", (new StringBuilder("VIDEO DOWNLOAD CLICK ")).append(dialog.videoTag.toString()).toString());
        dialog.formatSelector.setSourceUrl(dialog.videoTag);
        dialog.formatSelector.startDownload(0L);
    }
}
