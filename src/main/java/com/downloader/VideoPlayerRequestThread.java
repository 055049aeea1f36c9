/*
 * Background thread that turns one video, named by owner and video id, into a playable VideoLink.
 * It asks the API's video.get for that item, reads the player link from a VideoListHandler, then
 * passes that link and the shared HttpClient to VideoLinkFetcher. Both steps run while the
 * XmlResponseGetter.instance lock is held. Success posts MSG_SEARCH_PARAMS with the link as obj,
 * and a failure in either step posts MSG_ACTION_END.
 */
package com.downloader;

import android.util.Log;

import com.utils.VideoLink;
import com.utils.VideoLinkFetcher;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

final class VideoPlayerRequestThread extends Thread
{
	final XmlResponseGetter downloader;
    private int owner;
    private int video;

    public VideoPlayerRequestThread(final XmlResponseGetter dm, final String string)
    {
        super(string);
        downloader = dm;
        Log.e("XMLResponseGetter", "VideoPlayerRequestThread(String name)");
        setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Call this before start; otherwise both ids stay 0 and the request asks for videos=0_0.
     */
    public final void setOwnerVideo(final int owner, final int video)
    {
        Log.e("XMLResponseGetter", "setSearchRequest(int owner, int video)");
        this.owner = owner;
        this.video = video;
    }

    public final void run()
    {
        HttpResponse resp = null;
        VideoLink video = null;
        VideoListHandler saxHandler = null;
        String link;
        synchronized (XmlResponseGetter.instance)
        {
            try
            {
                // The ids are joined as owner_video; e.g. owner 12 and video 345 give
                // videos=12_345.
                final String url = new String(downloader.apiBaseUrl+"video.get.xml?videos="+owner+"_"+this.video+"&width=160"
                		+"&access_token="+downloader.prefs.getAccessToken());
                Log.v("XMLResponseGetter", " url = " + url.replaceAll("access_token=[^&]*", "access_token=hidden"));
                final HttpGet httpget = new HttpGet(url);
                downloader.httpGet = httpget;
                Log.d("XMLResponseGetter", "before execute getVideoList");
                resp = downloader.httpClient.execute(httpget);
                Log.d("XMLResponseGetter", "after execute getVideoList");
                final InputStream is = resp.getEntity().getContent();
                Log.d("XMLResponseGetter", " perform video parsing");
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                final SAXParser saxParser = factory.newSAXParser();
                final XMLReader xmlReader = saxParser.getXMLReader();
                saxHandler = new VideoListHandler((byte) 0);
                xmlReader.setContentHandler(saxHandler);
                final InputSource source = new InputSource(is);
                xmlReader.parse(source);
                // Only the player link is read from the handler; it feeds the fetch step after the
                // response is released.
                link = saxHandler.getPlayerLink();
                Log.v("XMLResponseGetter", " after video parsing");
            } catch (final Exception e)
            {
            	e.printStackTrace();
            	// video is still null at this point, so MSG_ACTION_END carries null as obj.
            	downloader.handler.obtainMessage(downloader.MSG_ACTION_END, video).sendToTarget();
                return;
            } finally
            {
                // consumed on every path, so the connection goes back to the shared client
                if (resp != null && resp.getEntity() != null)
                    try { resp.getEntity().consumeContent(); } catch (final IOException e) { e.printStackTrace(); }
            }
            try {
            	// The fetch runs after the API response has been consumed in the finally block,
            	// and it still holds the same lock.
            	video = VideoLinkFetcher.fetchVideoLink(link, downloader.httpClient);
            } catch (Exception e) {
            	e.printStackTrace();
            	// A fetch failure also posts null, since video is assigned only when the fetch
            	// returns.
            	downloader.handler.obtainMessage(downloader.MSG_ACTION_END, video).sendToTarget();
                return;
        	}
            // arg1 and arg2 are 0, and the VideoLink travels as obj.
            downloader.handler.obtainMessage(downloader.MSG_SEARCH_PARAMS, 0, 0, video).sendToTarget();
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
