/*
 * On click, copies the dialog's description into the description text view and makes its scroll
 * view visible (0). The dialog's layout must contain both ids.
 */
package com.utils;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import ixlevo.punter.R;

final class DescriptionClickListener
    implements android.view.View.OnClickListener
{

    final VideoTreatDialog dialog;

    DescriptionClickListener(VideoTreatDialog videotreatdialog)
    {
        dialog = videotreatdialog;
    }

    @Override
    public final void onClick(View view)
    {
        TextView textview = (TextView)dialog.findViewById(R.id.remoteplayer_videosettings_description_text_view);
        ScrollView scrollview = (ScrollView)dialog.findViewById(R.id.remoteplayer_videosettings_description_scroll_view);
        // A null description leaves the text view empty.
        textview.setText(dialog.description);
        scrollview.setVisibility(0);
    }
}
