/*
 * Shows a loaded thumbnail in one ImageView, or the drawable 2130837567 when the bitmap is null.
 */
package com.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

final class ImageViewBitmapSetter
    implements BitmapCallback
{

    final HistoryAdapter host;
    private ImageView imageView;

    ImageViewBitmapSetter(HistoryAdapter historyadapter, ImageView imageview)
    {
        host = historyadapter;
        imageView = imageview;
    }

    @Override
    @SuppressLint("NewApi")
	public final void onBitmapLoaded(Bitmap bitmap)
    {
        // Below API 21 the one-argument getDrawable is used, since the form that takes a theme was
        // added in 21.
        if(bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
        if(Build.VERSION.SDK_INT >= 21)
            imageView.setImageDrawable(host.context.getResources().getDrawable(2130837567, null));
        else
            imageView.setImageDrawable(host.context.getResources().getDrawable(2130837567));
    }
}
