/*
 * Writes a bitrate into a TextView with a unit suffix, so "128" becomes "128kpbs"; null or "0"
 * shows "---".
 */
package com.ui;

import android.widget.TextView;

final class BitrateTextSetter
    implements BitrateCallback
{

    final MusicAdapter host;
    private TextView label;

    BitrateTextSetter(MusicAdapter musicadapter, TextView textview)
    {
        host = musicadapter;
        label = textview;
    }

    @Override
    public final void setBitrateText(String s)
    {
        if(s != null)
        {
            // "0" is what BitrateFetcher produces for an unknown or very small content length.
            if(!s.equals("0"))
            {
                label.setText((new StringBuilder(String.valueOf(s))).append("kpbs").toString());
                return;
            } else
            {
                label.setText("---");
                return;
            }
        } else
        {
            label.setText("---");
            return;
        }
    }
}
