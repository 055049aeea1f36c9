/*
 * Base row holder with five protected views behind final getters and setters. HistoryAdapter sets
 * the duration, size, title and date views when it inflates a row and reads them on each bind. A
 * view that was never set, such as thumbnailView there, stays null and its getter returns null.
 */
package com.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{

    protected TextView dateView;
    protected TextView durationView;
    protected TextView sizeView;
    protected ImageView thumbnailView;
    protected TextView titleView;

    public ViewHolder()
    {
    }

    public final TextView getDateView()
    {
        return dateView;
    }

    public final TextView getDurationView()
    {
        return durationView;
    }

    public final TextView getSizeView()
    {
        return sizeView;
    }

    public final ImageView getThumbnailView()
    {
        return thumbnailView;
    }

    public final TextView getTitleView()
    {
        return titleView;
    }

    public final void setDateView(TextView textview)
    {
        dateView = textview;
    }

    public final void setDurationView(TextView textview)
    {
        durationView = textview;
    }

    public final void setSizeView(TextView textview)
    {
        sizeView = textview;
    }

    public final void setThumbnailView(ImageView imageview)
    {
        thumbnailView = imageview;
    }

    public final void setTitleView(TextView textview)
    {
        titleView = textview;
    }
}
