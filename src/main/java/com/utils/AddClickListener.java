/*
 * Handles the add button: it disables the button, swaps its background to drawable 2130837565 and
 * calls performAsyncRequest(null, 6500) on the dialog's response getter. VideoRequestListener
 * restores the button when a result arrives.
 */
package com.utils;

import android.util.Log;
import android.view.View;

final class AddClickListener
    implements android.view.View.OnClickListener
{

    final VideoTreatDialog dialog;

    AddClickListener(VideoTreatDialog videotreatdialog)
    {
        dialog = videotreatdialog;
    }

    @Override
    public final void onClick(View view)
    {
        Log.e(" VideoTreatDialog", "VIDEO ADD CLICK ");
        dialog.addButton.setClickable(false);
        dialog.addButton.setBackgroundResource(2130837565);
        dialog.responseGetter.performAsyncRequest(null, 6500);
    }
}
