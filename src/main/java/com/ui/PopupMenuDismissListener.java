/*
 * Dismiss listener for a MusicAdapter popup menu; dismissing does nothing, and host is only
 * stored.
 */
package com.ui;

import android.support.v7.widget.PopupMenu;

final class PopupMenuDismissListener implements PopupMenu.OnDismissListener
{

    final MusicAdapter host;

    PopupMenuDismissListener(MusicAdapter popuphost)
    {
        host = popuphost;
    }

    @Override
    public final void onDismiss(PopupMenu popupmenu)
    {
    }
}
