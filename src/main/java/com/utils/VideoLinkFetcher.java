/*
 * Fetches a player page over HTTP and parses it into a VideoLink with VideoLinkParser. A null
 * client is replaced with a new DefaultHttpClient. A null link, a link HttpGet rejects or a null
 * parse result raises a bare Exception. Every throwable goes out through rethrow, so checked ones
 * such as IOException reach callers although the method declares none.
 */
package com.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class VideoLinkFetcher
{

    private static String TAG = "VideoPlayerTreater";

    public static VideoLink fetchVideoLink(String s, DefaultHttpClient httpclient)
    {
        try
        {
            AppSettings.getInstance();
            if(httpclient == null)
                httpclient = new DefaultHttpClient();
            if(s == null)
                throw new Exception();
            VideoLink videolink;
            Log.v(TAG, (new StringBuilder(" playerLink = ")).append(s).toString());
            HttpGet httpget;
            try
            {
                httpget = new HttpGet(s);
            }
            catch(Exception exception)
            {
                // HttpGet throws IllegalArgumentException for an invalid URI; it becomes a bare
                // Exception here.
                throw new Exception();
            }
            Log.d(TAG, " execute getVideoLink 1");
            HttpResponse httpresponse = httpclient.execute(httpget);
            Log.d(TAG, " execute getVideoLink 2");
            Log.d(TAG, " execute video link parsing 1");
            try
            {
                videolink = VideoLinkParser.parseVideoTag(httpresponse.getEntity().getContent(), s);
            }
            finally
            {
                // The parser stops reading early or fails; the rest is drained so the shared client can send again.
                httpresponse.getEntity().consumeContent();
            }
            Log.d(TAG, " execute video link parsing 2");
            if(videolink == null)
            {
                Log.e(TAG, " vtag after parsing == null!!!");
                throw new Exception();
            }
            Log.v(TAG, (new StringBuilder(" vtag = ")).append(videolink).toString());
            return videolink;
        }
        catch(Throwable throwable)
        {
            // T is inferred as RuntimeException, so no throws clause is needed, and writing throw
            // lets the method end without a return.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }
}
