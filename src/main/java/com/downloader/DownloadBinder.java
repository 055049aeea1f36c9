/*
 * Binder that hands a bound client the DownloadService it was built with.
 */
package com.downloader;

import android.os.Binder;

public final class DownloadBinder extends Binder 
{
    final DownloadService service;

    public DownloadBinder (final DownloadService s)
    {
        service = s;
    }
}
