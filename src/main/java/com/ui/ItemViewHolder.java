/*
 * Holder for item-layout rows, adding a header text, a preview image and a progress bar.
 */
package com.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ItemViewHolder extends ViewHolder
{

    TextView headerView;
    ImageView previewImage;
    ProgressBar progressBar;

    public ItemViewHolder()
    {
    }

}
