/*
 * Turns the checked radio id into a format index, stores it on the dialog and forwards it to the
 * format selector.
 */
package com.utils;

import android.widget.RadioGroup;

import com.downloader.VideoDownloader;

final class FormatCheckedListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{

    final VideoTreatDialog dialog;

    FormatCheckedListener(VideoTreatDialog videotreatdialog)
    {
        dialog = videotreatdialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        // The five known ids map to 0 through 4; any other id, including -1 after clearCheck, maps
        // to 5.
        switch(i)
        {
        case 2131362042: 
            dialog.selectedFormat = 0;
            break;

        case 2131362043: 
            dialog.selectedFormat = 1;
            break;

        case 2131362044: 
            dialog.selectedFormat = 2;
            break;

        case 2131362045: 
            dialog.selectedFormat = 3;
            break;

        case 2131362046: 
            dialog.selectedFormat = 4;
            break;

        default:
            dialog.selectedFormat = 5;
            break;
        }
        // With no selector yet, as in direct link mode, one is fetched from VideoDownloader.
        if(dialog.formatSelector == null)
            dialog.formatSelector = VideoDownloader.getInstance(radiogroup.getContext());
        dialog.formatSelector.setFormat(dialog.selectedFormat);
    }
}
