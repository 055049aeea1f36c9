package ixlevo.punter;

import static org.junit.Assert.assertEquals;

import apistandin.ApiStandIn;

import com.downloader.AudioTrack;
import com.downloader.Friend;
import com.downloader.VideoItem;
import com.downloader.XmlResponseGetter;
import com.listener.ResultListener;
import com.utils.VideoLink;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The app's request code talks to the web API stand-in on 127.0.0.1. */
public class WebApiTest extends AppTest {

    @Test
    public void myMusicDeliversTheStandInsTracksToAListener() {
        signIn();
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals, yet has to hand the list back to the test thread.
        ArrayList<AudioTrack>[] delivered = new ArrayList[1];
        XmlResponseGetter getter = ICA.getResponseGetter();
        // Only onSongsLoaded records anything; every other callback is empty, so on a failed
        // request delivered[0] stays null and only the wait below can notice it.
        getter.addListener(new ResultListener() {
            public int getId() { return 77; }
            public void onSongsLoaded(ArrayList<AudioTrack> songs, boolean more, boolean reload, boolean deleted) { delivered[0] = songs; }
            public void onFailed(int errorCode) {}
            public void onVideosLoaded(ArrayList<VideoItem> videos, boolean more, boolean reload) {}
            public void onStarted() {}
            public void onFinished() {}
            public void onCancelled() {}
            public void onAborted() {}
            public void onStatus(int code, boolean reload) {}
            public void onText(String text) {}
            public void onParamsChanged(VideoLink link) {}
            public void onMusicFailed(int code, String captcha, boolean more, boolean reload) {}
            public void onFriendsLoaded(ArrayList<Friend> friends, int place) {}
        });

        getter.performAsyncRequest(null, 5001);
        waitFor(() -> delivered[0] != null);

        List<ApiStandIn.Track> held = api.audio(ApiStandIn.USER_ID);
        assertEquals(200, delivered[0].size()); // the first page of the 250 tracks the stand-in holds
        for (int i = 0; i < delivered[0].size(); i++) {
            AudioTrack track = delivered[0].get(i);
            assertEquals(held.get(i).title(), track.getName()); // DownloadItem.name holds the title
            assertEquals(held.get(i).artist(), track.artist);
            assertEquals(held.get(i).url(), track.redirectUrl); // the stream link, on 127.0.0.1
        }
    }
}
