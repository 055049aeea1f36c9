/*
 * Background thread for the video endpoints: search (6002), the user's videos (6000), videos by an
 * owner id taken from downloader.requestType (6001) or its negation (6003), and adding a video
 * (6500). It builds the URL, appends any captcha answer, runs the GET on the shared HttpClient
 * while the XmlResponseGetter.instance lock is held, and parses the body with VideoListParser.
 * Results post MSG_VIDEO_COMPLETED. A CodedException posts MSG_VIDEO_FAILED with its code, and any
 * other failure posts MSG_VIDEO_FAILED with code 10.
 */
package com.downloader;

import android.util.Log;

import com.gardanex.CodedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class VideoRequestThread extends Thread
{
	final XmlResponseGetter downloader;
    private String query;
    private String captcha = null;
    private int requestType;

    public VideoRequestThread(final XmlResponseGetter dm, final String string, String captcha, int requestType)
    {
        super(string);
        downloader = dm;
        this.requestType = requestType;
        this.captcha = captcha;
        setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Only search 6002 uses the query, which goes into q= as given.
     */
    public final void setQuery(final String query)
    {
        this.query = query;
    }

    public final void run()
    {
        // The lock spans URL building, network I/O and parsing, so this thread waits for any other
        // request holding XmlResponseGetter.instance.
        synchronized (XmlResponseGetter.instance)
        {
            HttpResponse resp = null;
            ArrayList<VideoItem> videos;
            try
            {
            	 // Request types matching no branch fetch the bare base URL.
            	 String url = new String(downloader.apiBaseUrl);
            	if (requestType == 6002) {
            		Log.e("XMLResponseGetter", "videoRequestThread+SEARCH_VIDEO");
            		// The video search shares musicCount, activeCount and sortMode with
            		// audio for page size, offset and sort. hd comes from hdVideo, 1 when unset.
            		url = new String(downloader.apiBaseUrl+"video.search.xml?count="+XmlResponseGetter.searchSettings.musicCount+"&hd="+XmlResponseGetter.searchSettings.hdVideo+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&q="+query+"&sort="+XmlResponseGetter.searchSettings.sortMode
            					+"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 6000) {
            		Log.e("XMLResponseGetter", "videoRequestThread+MY_VIDEO");
            		// Video lists reuse the audio page size musicCount and the offset activeCount.
            		url = new String(downloader.apiBaseUrl+"video.get.xml?&owner_id="+downloader.prefs.getUserId()+"&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 6500) {
            		// reloadVideos is set before the add request is sent; the target comes from
            		// downloader.linkVideoId and linkOwnerId.
            		downloader.reloadVideos = true;
            		url = new String(downloader.apiBaseUrl+"video.add.xml?video_id="+downloader.linkVideoId+"&owner_id="+downloader.linkOwnerId+"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 6001) {
            		Log.e("XMLResponseGetter", "videoRequestThread+MY_VIDEO");
            		// downloader.requestType is used here as the owner id.
            		url = new String(downloader.apiBaseUrl+"video.get.xml?&owner_id="+downloader.requestType+"&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 6003) {
            		Log.e("XMLResponseGetter", "videoRequestThread+MY_VIDEO");
            		// A minus sign goes before the id; e.g. requestType 77 gives owner_id=-77.
            		url = new String(downloader.apiBaseUrl+"video.get.xml?&owner_id=-"+downloader.requestType+"&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
                // captcha is given as "sid#key"
                if (captcha != null) {
                	Log.e("XMLResponseGetter", "captcha!!!!!!!!!!!");
                	String[] data = captcha.split("#");
                	if (data.length == 2) {
                		url = url+"&captcha_sid="+data[0]+"&captcha_key="+data[1];
                	}
                }
                // The access token value is masked before the URL is logged.
                Log.v("XMLResponseGetter", " url = " + url.replaceAll("access_token=[^&]*", "access_token=hidden"));
                final HttpGet httpget = new HttpGet(url);
                downloader.httpGet = httpget;
                resp = downloader.httpClient.execute(httpget);

                final InputStream is = resp.getEntity().getContent();
                Log.v("XMLResponseGetter", " perform video parsing");
                // VideoListParser is the call that can raise CodedException, which is caught
                // separately below.
                videos = VideoListParser.parseVideoList(is);
            } catch (final CodedException rfe) {
            			// Only the code travels, as arg1; unlike the audio and friends threads, no
            			// message object is attached.
            			downloader.handler.obtainMessage(downloader.MSG_VIDEO_FAILED,rfe.code, 0).sendToTarget();
            		return;
                } 
            catch (final Exception e)
            {
                if (resp != null && resp.getEntity() != null)
            {
                    try
                    {
                        resp.getEntity().consumeContent();
                    } catch (final IOException e1)
                    {
                    	e1.printStackTrace();
                    }
                }
                e.printStackTrace();
                // Generic failures report code 10 as arg1.
                downloader.handler.obtainMessage(downloader.MSG_VIDEO_FAILED, 10, 0).sendToTarget();
                return;
            }
            // The 6500 add request also posts MSG_VIDEO_COMPLETED, carrying the parsed list.
            downloader.handler.obtainMessage(downloader.MSG_VIDEO_COMPLETED, videos).sendToTarget();
            interrupt();
        }
    }

    public final void start()
    {
        // Starting under the downloader's monitor orders start against other code synchronized on
        // the same downloader.
        synchronized (downloader)
        {
            super.start();
        }
    }
}
