package ixlevo.punter;

import android.util.Log;
import android.view.View;

import com.downloader.AudioTrack;
import com.ui.MusicAdapter;
import com.utils.AppSettings;

import java.util.ArrayList;

/**
 * Posted by RequestHandler.onSongsLoaded. Applies a music result to the activity's lists and views
 * on the handler's thread.
 */
final class MusicListUpdate implements Runnable
{
  final RequestHandler owner;
  private final ArrayList<AudioTrack> musicList;
  private final boolean removeCurrent;
  private final boolean reset;
  private final boolean cached;

  MusicListUpdate(RequestHandler requestHandler, ArrayList<AudioTrack> tracks, boolean removeCurrent, boolean reset, boolean cached)
  {
    owner = requestHandler;
    musicList = tracks;
    this.removeCurrent = removeCurrent;
    this.reset = reset;
    this.cached = cached;
  }

  @Override
  public final void run()
  {
	  owner.activity.footerProgress.setVisibility(View.GONE);
	  owner.activity.footerLabel.setVisibility(View.GONE);
	  owner.activity.moreButton.setClickable(true);
    
		// The more button shows only for a batch of more than 190 tracks. A batch of 200 shows it;
		// one of 190 hides it as the last page.
		if (musicList.size() > 190) {
			owner.activity.moreButton.setVisibility(android.view.View.VISIBLE);
		} else {
			owner.activity.moreButton.setVisibility(android.view.View.GONE);
		}
		// sessionKey is an int, so remove treats it as a position in the list. An out-of-range
		// position is printed and ignored, and the rest of this block still runs.
		if (removeCurrent) {
			((MusicAdapter) (owner.activity.adapter)).setDataChanged(true);
			owner.activity.sessionKey = owner.activity.application.getSessionKey();
			try {
				owner.activity.musicList = owner.activity.application.getMusicList();

				owner.activity.musicList.remove(owner.activity.sessionKey);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			owner.activity.application.setSessionKey(owner.activity.sessionKey);
			owner.activity.adapter.notifyDataSetChanged();
			ICActivity.listUpdated = true;
		}
		// With reset set and removeCurrent clear, only the footer and the more button change.
		if ((!reset) && (!removeCurrent)) {
			((MusicAdapter) (owner.activity.adapter)).setDataChanged(true);
			owner.activity.listView.postInvalidate();
			// A cached batch is appended to the application's list as the next page. Otherwise it
			// replaces that list and marks the application as refreshing.
			if (cached) {
				owner.activity.musicList = owner.activity.application.appendMusicList(musicList);
			} else {
				owner.activity.application.setRefreshing(true);
				owner.activity.application.setMusicList(musicList);
				owner.activity.musicList = musicList;
			}
			AppSettings logger = owner.activity.logger;
			Log.e(owner.activity.tag, "Music size= "
					+ owner.activity.musicList.size());

			// Runs after the new list is stored, so resumed playback sees it.
			if ( owner.activity.playAfterLoad){
				ICA.getDownloadManager().notifyMusicThreads();
	    		owner.activity.resumePlayback();
        }
			// An empty result shows the empty view; anything else shows the list.
			if (owner.activity.musicList.size() == 0) {
				if (owner.activity.emptyView.getVisibility() == View.GONE) {
					owner.activity.emptyView.setVisibility(View.VISIBLE);
				}
				if (owner.activity.loadingView.getVisibility() == View.VISIBLE) {
					owner.activity.loadingView.setVisibility(View.GONE);
				}
				if (owner.activity.loadingLabel.getVisibility() == View.VISIBLE) {
					owner.activity.loadingLabel.setVisibility(View.GONE);
				}
				if (owner.activity.listView.getVisibility() == View.VISIBLE) {
					owner.activity.listView.setVisibility(View.GONE);
				}
			} else {
				if (owner.activity.listView.getVisibility() == View.GONE) {
					owner.activity.listView.setVisibility(View.VISIBLE);
				}
				if (owner.activity.loadingView.getVisibility() == View.VISIBLE) {
					owner.activity.loadingView.setVisibility(View.GONE);
				}
				if (owner.activity.loadingLabel.getVisibility() == View.VISIBLE) {
					owner.activity.loadingLabel.setVisibility(View.GONE);
				}
				if (owner.activity.emptyView.getVisibility() == View.VISIBLE) {
					owner.activity.emptyView.setVisibility(View.GONE);
				}
			}
			owner.activity.adapter.notifyDataSetChanged();
			if (owner.activity.refreshView.isRefreshing()) {
				owner.activity.refreshView.onRefreshComplete();
			}
		}
       
    }
}
