/*
 * Cancels the owning VideoTreatDialog; cancelling dismisses it, which runs its onStop and
 * unregisters the request listener.
 */
package com.utils;

import android.view.View;

final class CancelClickListener
    implements android.view.View.OnClickListener
{

    final VideoTreatDialog dialog;

    CancelClickListener(VideoTreatDialog videotreatdialog)
    {
        dialog = videotreatdialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.cancel();
    }
}
