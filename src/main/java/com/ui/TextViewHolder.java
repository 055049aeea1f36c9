/*
 * Holder with a header and a detail TextView.
 */
package com.ui;

import android.widget.TextView;

public final class TextViewHolder extends ViewHolder
{
    TextView detailView;
    TextView headerView;

    public TextViewHolder()
    {
    }

}
