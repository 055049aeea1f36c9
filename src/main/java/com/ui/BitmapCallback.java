/*
 * Receives a thumbnail bitmap, or null when ThumbnailDownloader got no image.
 */
package com.ui;

import android.graphics.Bitmap;

interface BitmapCallback
{

    public abstract void onBitmapLoaded(Bitmap bitmap);
}
