/*
 * Applies a finished video request on the activity's handler. It hides the loading bars,
 * re-enables the footer and shows it only for more than 190 videos. Unless reset is set, it then
 * appends to or replaces the shared video list before refreshing the adapter and showing the list.
 */
package ixlevo.punter;

import android.util.Log;
import android.view.View;

import com.downloader.VideoItem;
import com.utils.AppSettings;

import java.util.ArrayList;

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
	  owner.activity.loadingBar.setVisibility(View.GONE);
	  owner.activity.progressBar.setVisibility(View.GONE);
	  owner.activity.footerButton.setClickable(true);
	  if (videoList.size() > 190) {
			owner.activity.footerButton.setVisibility(android.view.View.VISIBLE);

		} else {
			owner.activity.footerButton.setVisibility(android.view.View.GONE);
		}

		// When reset is true, only the bar and footer changes above take effect.
		if (!reset) {
			owner.activity.mainList.postInvalidate();
			// A cached result is appended to the app's live list; otherwise the new list replaces
			// it in both the activity and ICA.
			if (cached) {
				AppSettings logger = owner.activity.logger;
				Log.v(owner.activity.logTag, " !!!!!!!!!!!!!1111111111111111111  list size = "
						+ videoList.size());
				owner.activity.videoItems = owner.activity.appInstance.appendVideoList(videoList);

			} else {
				owner.activity.videoItems=videoList;
				AppSettings logger = owner.activity.logger;
				Log.v(owner.activity.logTag, " 22222222222222222222222222222222  ");
         
        owner.activity.appInstance.setVideoList(videoList);
			}

			owner.activity.mainAdapter.notifyDataSetChanged();
			owner.activity.mainList.setVisibility(View.VISIBLE);

		}
      
      
    }
}
