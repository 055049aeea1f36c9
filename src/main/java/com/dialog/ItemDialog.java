/*
 * Shows a titleless two-button dialog for one history entry. The delete button first sets the
 * shared HistoryManager to this dialog's history type and then deletes the entry. Because the type
 * is set on the singleton right before the delete, it has to match the list the item came from.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.b.HistoryManager;
import com.downloader.DownloadItem;

import ixlevo.punter.R;

/**
 * Dialog for one history row: delete deletes this entry (and, for a download, its file), cancel only
 * closes. The history screen learns the deleted count through HistoryManager and reloads.
 */
public final class ItemDialog extends Dialog implements View.OnClickListener
{

    private final DownloadItem item;
    private final int historyType;

    public ItemDialog(Context context, DownloadItem item, int historyType)
    {
        super(context);
        this.item = item;
        this.historyType = historyType;
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_dialog);
        // getName() holds the name of a download, or the query of a search.
        ((TextView)findViewById(R.id.item_dialog_title)).setText(item.getName());
        findViewById(R.id.item_dialog_delete).setOnClickListener(this);
        findViewById(R.id.item_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view)
    {
        if(view.getId() == R.id.item_dialog_delete)
        {
            // The delete picks its table (11 downloads, 12 searches) from the manager's type.
            HistoryManager manager = HistoryManager.getInstance();
            manager.setHistoryType(historyType);
            manager.deleteHistory(item, true);
        }
        // Runs for both buttons, so cancel does nothing but close the dialog.
        dismiss();
    }
}
