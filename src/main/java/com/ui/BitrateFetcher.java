/*
 * Estimates a stream's bitrate from its content length off the UI thread and reports it back on
 * the thread that built the fetcher. run looks up the host's sizeCache by position and, on a miss,
 * computes the value and caches it. It then posts message 100 to its own Handler, whose
 * handleMessage passes the text to the callback. Construct it on a Looper thread, since the
 * Handler binds to that thread.
 */
package com.ui;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class BitrateFetcher
    implements android.os.Handler.Callback, Runnable
{

    final MusicAdapter host;
    private BitrateCallback callback;
    private Handler handler;
    private int position;
    private String url;
    private int divisor;

    BitrateFetcher(MusicAdapter musicadapter, BitrateCallback bitratecallback, String s, int i, int j)
    {
        host = musicadapter;
        handler = new Handler(this);
        callback = bitratecallback;
        url = s;
        position = i;
        divisor = j;
    }

    @Override
    public final void run()
    {
        // A stored null reads as a miss, so a failed estimate is tried again on the next run.
        String s = host.sizeCache.get(position);
        if(s == null)
        {
            s = null;
            URL streamUrl;
            try
            {
                streamUrl = new URL(url);
                URLConnection urlconnection = null;
                // Example: a length of 4,000,000 with divisor 250 gives 4,000,000/250/2000 = 8,
                // then 8*2*8 = "128". An unknown length (-1) truncates to "0".
                urlconnection = streamUrl.openConnection();
                // Rough bitrate estimate from the content length
                s = String.valueOf(Math.round(urlconnection.getContentLength() / divisor / 2000) * 2 * 8);
                if(urlconnection instanceof HttpURLConnection)
                    ((HttpURLConnection)urlconnection).disconnect();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            host.sizeCache.put(position, s);
        }
        handler.obtainMessage(100, s).sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        callback.setBitrateText((String)message.obj);
        return true;
    }
}
