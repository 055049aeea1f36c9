/*
 * Background thread that fetches one of three lists from the API: friends (7000), the user's own
 * profile (9001) or groups (7001). It parses the body with FriendListXmlParser and posts the
 * result to downloader.handler. The whole request runs while holding the
 * XmlResponseGetter.instance lock, so threads that lock the same object run one at a time. A
 * pending captcha answer is appended to the URL. Failures post MSG_FRIENDS_FAILED except for the
 * profile request, which posts nothing; a successful profile request also saves the avatar and
 * name to prefs.
 */
package com.downloader;

import android.util.Log;

import com.gardanex.CodedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class FriendsRequestThread extends Thread
{
	final XmlResponseGetter downloader;
    private int requestType;
    private String captcha = null;

    public FriendsRequestThread(final XmlResponseGetter dm, final String string, String captcha, int requestType)
    {
        super(string);
        downloader = dm;
        setPriority(Thread.MAX_PRIORITY);
        this.captcha = captcha;
		this.requestType = requestType;
    }
    
    
    public final void run()
    {
        HttpResponse resp = null;
        ArrayList<Friend> friends = null;
        // The lock spans URL building, network I/O and parsing, so a slow server holds up every
        // other thread waiting on XmlResponseGetter.instance.
        synchronized (XmlResponseGetter.instance)
        {
            try
            {
            	// Any requestType other than the three below falls through and requests the bare
            	// base URL.
            	String url = new String(downloader.apiBaseUrl);
            	if (requestType == 7000) {
            		url = new String(downloader.apiBaseUrl+"friends.get.xml?&user_id="+downloader.prefs.getUserId()+"&order=name&name_case=nom&fields=photo_50");
            	}
            	if (requestType == 9001) {
            		url = new String(downloader.apiBaseUrl+"users.get.xml?&user_ids="+downloader.prefs.getUserId()+"&fields=photo_100&name_case=nom");
            	}
            	if (requestType == 7001) {
            		// Of the three URLs, only the groups URL carries the access token.
            		url = new String(downloader.apiBaseUrl+"groups.get.xml?&user_id="+downloader.prefs.getUserId()+"&extended=1&access_token="+downloader.prefs.getAccessToken());
            	}
                // captcha is given as "sid#key"
                if (captcha != null) {
                	String[] data = captcha.split("#");
                	if (data.length == 2) {
                		Log.e("XMLResponseGetter", "captcha!!!!!!!!!!!");
                		url = url+"&captcha_sid="+data[0]+"&captcha_key="+data[1];
                	}
                }
                // The access token value is masked before the URL is logged.
                Log.e("XMLResponseGetter", " friends url = " + url.replaceAll("access_token=[^&]*", "access_token=hidden"));
                final HttpGet httpget = new HttpGet(url);
                // The request is stored in downloader.httpGet before it executes.
                downloader.httpGet = httpget;
                resp = downloader.httpClient.execute(httpget);

                final InputStream is = resp.getEntity().getContent();
                captcha = null;
                friends = FriendListXmlParser.parseFriends(is);
            } catch (final CodedException rfe)
            {
            	Log.e("XMLResponseGetter", "FriendsRequestThread______RequestFailedException rfe");
            	// The profile request 9001 posts nothing on failure; the other types send the
            	// server code as arg1 and the message as obj.
            	if (requestType != 9001) {
            		downloader.handler.obtainMessage(downloader.MSG_FRIENDS_FAILED, rfe.code, 0, rfe.message).sendToTarget();
            	}
            	return;
            } catch (final Exception e)
            {
            	Log.e("XMLResponseGetter", "FriendsRequestThread______ Exception e");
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
                if (requestType != 9001) {
                	// Here code 10 travels as arg1, as in the coded path above.
                	downloader.handler.obtainMessage(downloader.MSG_FRIENDS_FAILED, 10, 0).sendToTarget();
                }
            	return;
            } finally
            {
                // consumed on every path, so the connection goes back to the shared client
                if (resp != null && resp.getEntity() != null)
                    try { resp.getEntity().consumeContent(); } catch (final IOException e) { e.printStackTrace(); }
            }
            if (requestType != 9001) {
            	downloader.handler.obtainMessage(downloader.MSG_FRIENDS_COMPLETED, friends).sendToTarget();
            } else {
            	// The first parsed entry is taken as the signed-in user's profile; its photo URL
            	// and its "first last" name are stored before the list is posted.
            	downloader.prefs.saveAvatar(friends.get(0).photoUrl);
            	downloader.prefs.saveUsername(friends.get(0).firstName+" "+friends.get(0).lastName);
            	downloader.handler.obtainMessage(downloader.MSG_FRIENDS_COMPLETED, friends).sendToTarget();
            }
            interrupt();
        }
    }

    public final void start()
    {
        // Starting under the downloader's monitor orders start against other code synchronized on
        // the same downloader object.
        synchronized (downloader)
        {
            super.start();
        }
    }
}
