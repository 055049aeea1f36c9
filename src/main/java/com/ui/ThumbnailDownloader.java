/*
 * Loads one thumbnail off the UI thread and hands it back on the thread that built the downloader.
 * run checks the host's thumbnailCache by position; on a miss it opens the URL, decodes the
 * stream, closes it and caches the result. The success path and both caught failures post message
 * 100 to its own Handler. Its handleMessage gives the bitmap, or null, to the callback.
 */
package com.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class ThumbnailDownloader
    implements android.os.Handler.Callback, Runnable
{

    private BitmapCallback callback;
    private Handler handler;
    final HistoryAdapter host;
    private Integer position;
    private InputStream stream;
    private String url;

    ThumbnailDownloader(HistoryAdapter historyadapter, BitmapCallback bitmapcallback, String s, Integer integer)
    {
        host = historyadapter;
        handler = new Handler(this);
        callback = bitmapcallback;
        url = s;
        position = integer;
    }

    @Override
    public final void run()
    {
        // A cached null reads as a miss, so an undecodable image is downloaded again on each bind.
        Bitmap bitmap = host.thumbnailCache.get(position);
        if(bitmap == null)
        {
            try
            {
                Log.e(host.tag, "bitmapaaaaaaaaa");
                stream = (new URL(url)).openStream();
            }
            catch(MalformedURLException malformedurlexception)
            {
                malformedurlexception.printStackTrace();
                Log.e(host.tag, " Can't download thumb 1, MURL");
                // Null reaches the callback, which shows the fallback drawable.
                handler.obtainMessage(100, null).sendToTarget();
                return;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                Log.e(host.tag, " Can't download thumb 1, IO");
                handler.obtainMessage(100, null).sendToTarget();
                return;
            }
            // Returns null when the data cannot be decoded; that null is still cached and posted.
            bitmap = BitmapFactory.decodeStream(stream);
            try
            {
                // A failed close is only logged; the bitmap is already decoded.
                stream.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            host.thumbnailCache.put(position, bitmap);
        }
        handler.obtainMessage(100, bitmap).sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        position.intValue();
        callback.onBitmapLoaded((Bitmap)message.obj);
        return true;
    }
}
