/*
 * Receives the results of music, lyrics, video, video-link and friend requests for one ICActivity
 * and turns them into changes on screen. Successful loads are wrapped in Runnable objects such as
 * MusicListUpdate and VideoListUpdate and posted to the activity's handler, so the list work
 * happens when that handler runs them. Failures are dispatched on an integer error code. Depending
 * on the code they show dialogs or toasts, change view visibility directly, post a runnable, or
 * start WebActivity for login. The activity's lists, adapters, views and selected-video fields are
 * read and written directly, so they must be set up before any callback arrives.
 */
package ixlevo.punter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.downloader.AudioTrack;
import com.downloader.Friend;
import com.downloader.VideoItem;
import com.listener.ResultListener;
import com.ui.HistoryAdapter;
import com.utils.AppSettings;
import com.utils.CaptchaDialog;
import com.utils.VideoLink;
import com.utils.VideoTreatDialog;

import java.util.ArrayList;

final class RequestHandler implements ResultListener
{
  /**
   * Every posted runnable receives this handler and reaches the activity's views through this
   * field.
   */
  final ICActivity activity;

  RequestHandler(ICActivity icActivity)
  {
      activity = icActivity;
  }

  @Override
  public final void onSongsLoaded(ArrayList<AudioTrack> tracks, boolean cached, boolean reset, boolean removeCurrent)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onMusicRequestCompleted");
    if (tracks != null)
    {
      AppSettings sizeLogger = activity.logger;
      Log.e(activity.logTag, "response list size = " + tracks.size());
    }
    // The argument order differs from this method's: the update takes removeCurrent before reset,
    // and cached last.
    MusicListUpdate musicListUpdate=new MusicListUpdate(this,tracks,removeCurrent,reset,cached);
    activity.handler.post(musicListUpdate);
  }

  @Override
  public final void onStarted()
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onMusicRequestStarted");
  }

  @Override
  public final int getId()
  {
    return 10501;
  }

  @Override
  public final void onFinished()
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onLyricsStarted");
    // onFinished posts ShowControlsRunnable; onText and onCancelled below post the matching text
    // and hide runnables.
    ShowControlsRunnable lyricsStartedRunnable =new ShowControlsRunnable(this);
    activity.handler.post(lyricsStartedRunnable);
  }

  @Override
  public final void onText(String lyrics)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onLyricsComplited");
    activity.handler.post(new ShowLyricsRunnable(this,lyrics));
  }

  @Override
  public final void onMusicFailed(int errorCode, String captcha, boolean loadingMore, boolean refreshing)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, " onMusicRequestFailed @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
    // The shared music list is cleared first, so ICA.getMusicList returns a new empty list
    // afterwards.
    activity.appInstance.setMusicList(null);
    // Views are hidden only for a first load; when loading more or refreshing, the current list
    // stays on screen.
    if (!loadingMore && !refreshing) {
      if (activity.mainList.getVisibility() == View.VISIBLE) {
    	  activity.mainList.setVisibility(View.GONE);
      }
      if (activity.headerLayout.getVisibility() == View.VISIBLE) {
    	  activity.headerLayout.setVisibility(View.GONE);
      }
      if (activity.resultList.getVisibility() == View.VISIBLE) {
    	  activity.resultList.setVisibility(View.GONE);
      }
      if (activity.emptyContainer.getVisibility() == View.VISIBLE) {
    	  activity.emptyContainer.setVisibility(View.GONE);
      }
    }
    // Code 14 opens a captcha dialog only when a captcha string came with it. A code 14 without
    // one falls through to the final else and posts the retry runnable.
    if ((errorCode == 14) && (captcha != null)) {
      new CaptchaDialog(activity, captcha).show();
    } 
    else if (errorCode == -1){
      // For -1, login opens only when the session has no access token, and the hide runnable is
      // posted either way.
      if (activity.session.getAccessToken() == null)
      {
    	  activity.webIntent = new Intent(activity.context, WebActivity.class);
    	  activity.context.startActivity(activity.webIntent);
      }
      HideViewsNotifyRunnable hideViewsNotifyRunnable=new HideViewsNotifyRunnable(this);
      activity.handler.post(hideViewsNotifyRunnable);
    }else if (errorCode == 5) {
    	HideViewsErrorRunnable hideViewsErrorRunnable=new HideViewsErrorRunnable(this);
        activity.handler.post(hideViewsErrorRunnable);
      activity.webIntent = new Intent(activity.context, WebActivity.class);
      activity.context.startActivity(activity.webIntent);
    }else if (errorCode == 201){
      if (activity.mainList.getVisibility() == View.VISIBLE) {
    	  activity.mainList.setVisibility(View.GONE);
      }
      if (activity.emptyContainer.getVisibility() == View.GONE) {
    	  activity.emptyContainer.setVisibility(View.VISIBLE);
      }
      HideViewsWarningRunnable hideViewsWarningRunnable=new HideViewsWarningRunnable(this);
      activity.handler.post(hideViewsWarningRunnable);
    }else if (errorCode == 15) {
      if (activity.mainList.getVisibility() == View.VISIBLE) {
    	  activity.mainList.setVisibility(View.GONE);
      }
      if (activity.emptyContainer.getVisibility() == View.GONE) {
    	  activity.emptyContainer.setVisibility(View.VISIBLE);
      }
      HideViewsAlertRunnable hideViewsAlertRunnable=new HideViewsAlertRunnable(this);
      activity.handler.post(hideViewsAlertRunnable);
    }else{
      HideViewsRetryRunnable hideViewsRetryRunnable=new HideViewsRetryRunnable(this);
      activity.handler.post(hideViewsRetryRunnable);
    }
  }

  @Override
  public final void onCancelled()
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onLyricsRequestFailed");
    Toast.makeText(activity.appInstance, activity.appInstance.getResources().getString(R.string.lyrics_load_fail), Toast.LENGTH_LONG).show();
    HideControlsRunnable hideControls=new HideControlsRunnable(this);
    activity.handler.post(hideControls);
  }

  @Override
  public final void onVideosLoaded(ArrayList<VideoItem> videos, boolean cached, boolean reset)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onVideoRequestCompleted");
    VideoListUpdate videoListUpdate=new VideoListUpdate(this,videos,reset,cached);
    activity.handler.post(videoListUpdate);
  }

  @Override
  public final void onStatus(int errorCode, boolean loadingMore)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onVideoRequestFailed");
    AppSettings failureLogger = activity.logger;
    Log.e(activity.logTag, " VideoRequest failed!!!!!!!!!!!!!");
    // The order of case labels does not matter in a switch. Default runs only for codes other than
    // 5, 10, 6 and 15, because each branch ends in break.
    switch (errorCode){
    case 5:
      ShowNotFoundToastRunnable videoAuthFailedRunnable=new ShowNotFoundToastRunnable(this);
      activity.handler.post(videoAuthFailedRunnable);
      activity.webIntent = new Intent(activity.context, WebActivity.class);
      activity.context.startActivity(activity.webIntent);
     break;
    case 10:
        // For codes 10 and 6, the toast is shown at once while the hide runnable waits in the
        // handler queue.
        HideLoadingRunnable hideLoadingRunnable=new HideLoadingRunnable(this);
    	activity.handler.post(hideLoadingRunnable);
        Toast.makeText(activity.appInstance, activity.appInstance.getResources().getString(R.string.video_load_fail), Toast.LENGTH_LONG).show();
        break;
    default:
      ShowLoadFailedToastRunnable videoFailedRunnable=new ShowLoadFailedToastRunnable(this);
      activity.handler.post(videoFailedRunnable);
    	break;
    case 6:
    	HideProgressBarsRunnable videoLoadFailedRunnable=new HideProgressBarsRunnable(this);
        activity.handler.post(videoLoadFailedRunnable);
        Toast.makeText(activity.appInstance, activity.appInstance.getResources().getString(R.string.video_load_fail), Toast.LENGTH_LONG).show();
    	break;
      case 15: 
 		 if (activity.mainList.getVisibility() == View.VISIBLE) {
 			 activity.mainList.setVisibility(View.GONE);
       }
       if (activity.emptyContainer.getVisibility() == View.GONE) {
    	   activity.emptyContainer.setVisibility(View.VISIBLE);
       }
       HideProgressViewsRunnable videoErrorRunnable=new HideProgressViewsRunnable(this);
       activity.handler.post(videoErrorRunnable);
       Toast.makeText(activity.appInstance, activity.appInstance.getResources().getString(R.string.global_error), Toast.LENGTH_LONG).show();
       break;
    }
  }

  @Override
  public final void onAborted()
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onVideoLinkFailed");
    // Both link callbacks clear pendingRefresh and reset the app status to (0, false) before
    // touching the adapter.
    activity.pendingRefresh = false;
    activity.appInstance.setStatus(0, false);
    // The cast succeeds only when mainAdapter is a HistoryAdapter. For any other adapter the
    // ClassCastException is caught and printed, and the method carries on to the toast.
    try{

    	((HistoryAdapter)activity.mainAdapter).hideProgress();

    	}catch(Exception e){

    	AppSettings errorLogger = activity.logger;

    	e.printStackTrace();

    	}
    Toast.makeText(activity.appInstance, activity.appInstance.getResources().getString(R.string.global_no_link), Toast.LENGTH_SHORT).show();
  }

  @Override
  public final void onParamsChanged(VideoLink link)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onVideoLinkObtained");
    activity.pendingRefresh = false;
    activity.appInstance.setStatus(0, false);
    try{

    	((HistoryAdapter)activity.mainAdapter).hideProgress();

    	}catch(Exception e){

    	AppSettings errorLogger = activity.logger;

    	e.printStackTrace();

    	}
    // The dialog is built from the link and its quality together with the activity's
    // selectedVideoTitle, selectedItemId, selectedVideoDescription and selectedVideoLength fields.
    activity.videoDialog = new VideoTreatDialog(activity, link, link.getQuality(), activity.selectedVideoTitle, activity.selectedItemId, activity.selectedVideoDescription, activity.selectedVideoLength);
    // A lastRequestCode of 6000 hides the dialog's add button; any other code shows it.
    if(activity.lastRequestCode==6000){
    	activity.videoDialog.setAddButtonVisibility("INVISIBLE");
    }else{
        activity.videoDialog.setAddButtonVisibility("VISIBLE");
    }
    activity.videoDialog.show();
  }

  @Override
  public final void onFriendsLoaded(ArrayList<Friend> friends, int mode)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, "  onMusicFriendsCompleted");
    if (friends != null)
    {
      AppSettings sizeLogger = activity.logger;
      Log.d(activity.logTag, "response list size = " + friends.size());
    }
    // mode is passed unchanged to ApplyResultRunnable, along with the friends list.
    ApplyResultRunnable friendsListUpdate=new ApplyResultRunnable(this,mode,friends);
    activity.handler.post(friendsListUpdate);
  }

  @Override
  public final void onFailed(int errorCode)
  {
    AppSettings logger = activity.logger;
    Log.d(activity.logTag, " onFriendsRequestFailed @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
    // Clears the shared music list as well, just as onMusicFailed does.
    activity.appInstance.setMusicList(null);
    // Code -1 opens login only when there is no access token, and code 5 always opens it. Code 987
    // and every other code only post a toast runnable.
    if (errorCode == -1)
    {
      if (activity.session.getAccessToken() == null)
      {
    	  activity.webIntent = new Intent(activity.context, WebActivity.class);
    	  activity.context.startActivity(activity.webIntent);
      }
      HideFriendsProgressRunnable friendsNoAccountRunnable=new HideFriendsProgressRunnable(this);
      activity.handler.post(friendsNoAccountRunnable);
    } else if (errorCode == 5){
      ShowFriendsNotFoundToastRunnable friendsAuthFailedRunnable=new ShowFriendsNotFoundToastRunnable(this);
      activity.handler.post(friendsAuthFailedRunnable);
      activity.webIntent = new Intent(activity.context, WebActivity.class);
      activity.context.startActivity(activity.webIntent);
    } else if (errorCode == 987){
      ShowEmptyToastRunnable friendsRestrictedRunnable=new ShowEmptyToastRunnable(this);
      activity.handler.post(friendsRestrictedRunnable);
    }else{
      ShowRetryToastRunnable friendsFailedRunnable=new ShowRetryToastRunnable(this);
      activity.handler.post(friendsFailedRunnable);
    }
  }
  
}
