/*
 * Applies a finished music request to the activity when run from the activity's handler, choosing
 * the outcome from its flags. With removeCurrent set, one entry is removed from the shared music
 * list and the list update below is skipped. With neither reset nor removeCurrent, the shared list
 * is appended to (when cached) or replaced, the empty view or the list view is shown, and the
 * adapter is notified. With reset alone, only the bars and the footer change.
 */
package ixlevo.punter;

import android.util.Log;
import android.view.View;

import com.downloader.AudioTrack;
import com.ui.MusicAdapter;
import com.utils.AppSettings;

import java.util.ArrayList;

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
	  // Bars are hidden and the footer is re-enabled in every case, before any flag is checked.
	  owner.activity.loadingBar.setVisibility(View.GONE);
	  owner.activity.progressBar.setVisibility(View.GONE);
	  owner.activity.footerButton.setClickable(true);
    
		// The footer appears only for more than 190 tracks: 191 tracks show it and 190 hide it.
		if (musicList.size() > 190) {
			owner.activity.footerButton.setVisibility(android.view.View.VISIBLE);
		} else {
			owner.activity.footerButton.setVisibility(android.view.View.GONE);
		}
		if (removeCurrent) {
			((MusicAdapter) (owner.activity.mainAdapter)).setDataChanged(true);
			owner.activity.sessionKey = owner.activity.appInstance.getSessionKey();
			try {
				owner.activity.playlistItems = owner.activity.appInstance.getMusicList();

				// sessionKey is used as an index, so remove(int) deletes the entry at that
				// position. An index outside the list throws IndexOutOfBoundsException, which is
				// caught so the adapter is still notified.
				owner.activity.playlistItems.remove(owner.activity.sessionKey);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// The key is written back unchanged, and the static ICActivity.listUpdated flag is set
			// once the adapter has been notified.
			owner.activity.appInstance.setSessionKey(owner.activity.sessionKey);
			owner.activity.mainAdapter.notifyDataSetChanged();
			ICActivity.listUpdated = true;
		}
		if ((!reset) && (!removeCurrent)) {
			((MusicAdapter) (owner.activity.mainAdapter)).setDataChanged(true);
			owner.activity.mainList.postInvalidate();
			if (cached) {
				owner.activity.playlistItems = owner.activity.appInstance.appendMusicList(musicList);
			} else {
				// A fresh, non-cached result marks the app as refreshing and replaces the shared
				// list, so the activity and ICA then hold the same list object.
				owner.activity.appInstance.setRefreshing(true);
				owner.activity.appInstance.setMusicList(musicList);
				owner.activity.playlistItems = musicList;
			}
			AppSettings logger = owner.activity.logger;
			Log.e(owner.activity.logTag, "Music size= "
					+ owner.activity.playlistItems.size());

			// If the activity was waiting to reconnect, the download manager's music threads are
			// notified and the activity's flag is cleared.
			if ( owner.activity.waitingReconnect){
				ICA.getDownloadManager().notifyMusicThreads();
	    		owner.activity.resetReconnectFlag();
        }
			// An empty result shows only the empty container. Otherwise only the main list is
			// shown, and the header and result list are hidden in both cases.
			if (owner.activity.playlistItems.size() == 0) {
				if (owner.activity.emptyContainer.getVisibility() == View.GONE) {
					owner.activity.emptyContainer.setVisibility(View.VISIBLE);
				}
				if (owner.activity.headerLayout.getVisibility() == View.VISIBLE) {
					owner.activity.headerLayout.setVisibility(View.GONE);
				}
				if (owner.activity.resultList.getVisibility() == View.VISIBLE) {
					owner.activity.resultList.setVisibility(View.GONE);
				}
				if (owner.activity.mainList.getVisibility() == View.VISIBLE) {
					owner.activity.mainList.setVisibility(View.GONE);
				}
			} else {
				if (owner.activity.mainList.getVisibility() == View.GONE) {
					owner.activity.mainList.setVisibility(View.VISIBLE);
				}
				if (owner.activity.headerLayout.getVisibility() == View.VISIBLE) {
					owner.activity.headerLayout.setVisibility(View.GONE);
				}
				if (owner.activity.resultList.getVisibility() == View.VISIBLE) {
					owner.activity.resultList.setVisibility(View.GONE);
				}
				if (owner.activity.emptyContainer.getVisibility() == View.VISIBLE) {
					owner.activity.emptyContainer.setVisibility(View.GONE);
				}
			}
			owner.activity.mainAdapter.notifyDataSetChanged();
		}
       
    }
}
