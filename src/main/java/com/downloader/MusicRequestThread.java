/*
 * Background thread for the audio endpoints: search (5000), the user's tracks (5001), tracks by an
 * owner id taken from downloader.requestType (5002) or its negation (5003), recommendations
 * (8000), popular tracks (8001), and adding (5500) or deleting (5501) a track. It builds the URL
 * from requestType, downloader state and the shared searchSettings paging values, then appends any
 * captcha answer. The GET runs on the shared HttpClient while the XmlResponseGetter.instance lock
 * is held, and MusicListParser parses the body. Results go to downloader.handler as
 * MSG_REQUEST_COMPLETED, and both coded server errors and other failures go as MSG_MUSIC_FAILED. A
 * successful request also updates ICActivity.sReady.
 */
package com.downloader;

import android.util.Log;

import com.gardanex.CodedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ixlevo.punter.ICActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class MusicRequestThread extends Thread
{
	final XmlResponseGetter downloader;
    private String query;
    private String captcha = null;
    private int requestType;

    public MusicRequestThread(final XmlResponseGetter dm, final String string, String captcha, int requestType)
    {
        super(string);
        downloader = dm;
        this.requestType = requestType;
        setPriority(Thread.MAX_PRIORITY);
        this.captcha = captcha;
    }

    /**
     * Only search 5000 uses the query, which is appended to the URL as given; if none is set,
     * string concatenation puts q=null in the URL.
     */
    public final void setQuery(final String query)
    {
        this.query = query;
    }

    public final void run()
    {
        HttpResponse resp = null;
        ArrayList<AudioTrack> tracks = null;
        // The lock spans URL building, network I/O and parsing, so only one thread synchronized on
        // XmlResponseGetter.instance runs at a time.
        synchronized (XmlResponseGetter.instance)
        {
            try
            {
            	// If requestType matches none of the branches, the bare base URL is requested.
            	String url = new String(downloader.apiBaseUrl);
            	if (requestType == 5000) {
            		// The paging offset is activeCount and the page size is musicCount, 200 when
            		// unset. The lyrics flag comes from lyricsFlag and sort from sortMode.
            		url = new String(downloader.apiBaseUrl+"audio.search.xml?auto_complete="+XmlResponseGetter.searchSettings.autoComplete+"&count="+XmlResponseGetter.searchSettings.musicCount+"&lyrics="+XmlResponseGetter.searchSettings.lyricsFlag+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&q="+query+"&sort="+XmlResponseGetter.searchSettings.sortMode+"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 5001) {
            		url = new String(downloader.apiBaseUrl+"audio.get.xml?&owner_id="+downloader.prefs.getUserId()+"&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 5500) {
            		// reloadSongs is set before the add request is sent; the track comes from
            		// downloader.videoId and ownerId.
            		downloader.reloadSongs = true;
            		url = new String(downloader.apiBaseUrl+"audio.add.xml?&audio_id="+downloader.videoId+"&owner_id="+downloader.ownerId+"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 5501) {
            		// clearSongs is set before the delete request is sent, not after it
            		// completes.
            		downloader.clearSongs = true;
            		url = new String(downloader.apiBaseUrl+"audio.delete.xml?&audio_id="+downloader.videoId+"&owner_id="+downloader.ownerId+"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 5002) {
            		// downloader.requestType is used here as the owner id.
            		url = new String(downloader.apiBaseUrl+"audio.get.xml?&owner_id="+downloader.requestType+"&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 5003) {
            		// Same as 5002 but with a minus sign before the id; e.g. requestType 123 gives
            		// owner_id=-123.
            		url = new String(downloader.apiBaseUrl+"audio.get.xml?&owner_id=-"+downloader.requestType+"&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 8000) {
            		// Paged like the other list requests, with count from musicCount and offset
            		// from activeCount.
            		url = new String(downloader.apiBaseUrl+"audio.getRecommendations.xml?&user_id="+downloader.prefs.getUserId()+"&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
            	if (requestType == 8001) {
            		url = new String(downloader.apiBaseUrl+"audio.getPopular.xml?&count="+XmlResponseGetter.searchSettings.musicCount+"&offset="+ XmlResponseGetter.searchSettings.activeCount +"&access_token="+downloader.prefs.getAccessToken());
            	}
                // captcha is given as "sid#key"
                if (captcha != null) {
                	String[] data = captcha.split("#");
                	if (data.length == 2) {
                		Log.e("XMLResponseGetter", "captcha!!!!!!!!!!!");
                		url = url+"&captcha_sid="+data[0]+"&captcha_key="+data[1];
                	}
                }
                Log.e("XMLResponseGetter", " music url = " + url.replaceAll("access_token=[^&]*", "access_token=hidden"));
                final HttpGet httpget = new HttpGet(url);
                downloader.httpGet = httpget;
                // The request is stored in downloader.httpGet before it executes.
                resp = downloader.httpClient.execute(httpget);

                final InputStream is = resp.getEntity().getContent();
                // MusicListParser is the call that can raise CodedException, which is handled
                // apart from other failures below.
                tracks = MusicListParser.parse(is);
                captcha = null;
            } catch (final CodedException rfe)
            {
            	Log.e("XMLResponseGetter", "MusicRequestThread______RequestFailedException rfe     "+rfe.code);
                // The server code goes as arg1 and its message as obj; sReady is left unchanged on
                // this path.
                downloader.handler.obtainMessage(downloader.MSG_MUSIC_FAILED, rfe.code, 0, rfe.message).sendToTarget();
                return;
            } catch (final Exception e)
            {
            	Log.e("XMLResponseGetter", "MusicRequestThread______ Exception e");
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
                downloader.handler.obtainMessage(downloader.MSG_MUSIC_FAILED, 10, 0).sendToTarget();
                return;
            } finally
            {
                // consumed on every path, so the connection goes back to the shared client
                if (resp != null && resp.getEntity() != null)
                    try { resp.getEntity().consumeContent(); } catch (final IOException e) { e.printStackTrace(); }
            }
            // The add and delete requests also post MSG_REQUEST_COMPLETED, carrying whatever the
            // parser returned.
            downloader.handler.obtainMessage(downloader.MSG_REQUEST_COMPLETED, tracks).sendToTarget();
            // sReady is true only after a successful 5001. Any other successful list request
            // resets it; add, delete and failures leave it unchanged.
            if (requestType == 5001) {
            	ICActivity.sReady = true;
            } else if (requestType != 5500 && requestType != 5501) {
            	ICActivity.sReady = false;
            }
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
