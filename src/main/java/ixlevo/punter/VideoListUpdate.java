package ixlevo.punter;

import android.util.Log;
import android.view.View;

import com.downloader.VideoItem;
import com.utils.AppSettings;

import java.util.ArrayList;

/**
 * Video counterpart of MusicListUpdate. It has no removal step and does not switch to the empty
 * view.
 */
final class VideoListUpdate  implements Runnable
{
  final RequestHandler owner;
  private final ArrayList<VideoItem> videoList;
  private final boolean reset;
  private final boolean cached;

  VideoListUpdate(RequestHandler requestHandler, ArrayList<VideoItem> videos, boolean reset, boolean cached)
  {
    owner = requestHandler;
    videoList = videos;
    this.reset = reset;
    this.cached = cached;
  }

  @Override
  public final void run()
  {
	  owner.activity.footerProgress.setVisibility(View.GONE);
	  owner.activity.footerLabel.setVisibility(View.GONE);
	  owner.activity.moreButton.setClickable(true);
	  // Uses the same threshold as music: more than 190 items means another page may follow.
	  if (videoList.size() > 190) {
			owner.activity.moreButton.setVisibility(android.view.View.VISIBLE);

		} else {
			owner.activity.moreButton.setVisibility(android.view.View.GONE);
		}

		// reset leaves the lists untouched. Otherwise a cached batch is appended, and a fresh one
		// becomes the same list object in both the activity and the application.
		if (!reset) {
			owner.activity.listView.postInvalidate();
			if (cached) {
				AppSettings logger = owner.activity.logger;
				Log.v(owner.activity.tag, " !!!!!!!!!!!!!1111111111111111111  list size = "
						+ videoList.size());
				owner.activity.videoList = owner.activity.application.appendVideoList(videoList);

			} else {
				owner.activity.videoList=videoList;
				AppSettings logger = owner.activity.logger;
				Log.v(owner.activity.tag, " 22222222222222222222222222222222  ");
         
        owner.activity.application.setVideoList(videoList);
			}

			owner.activity.adapter.notifyDataSetChanged();

		}
      
      
    }
}
