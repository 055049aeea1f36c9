/*
 * Handles broadcasts for the application object. A network change updates its connection flags and
 * notifies listeners, and a kill-notification action cancels a download process. The application's
 * active and lastStatus fields persist between broadcasts, so a connected state notifies only once
 * until a disconnect clears active. lastStatus holds the Wi-Fi IP from the last connect that sent
 * a notice.
 */
package ixlevo.punter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import com.downloader.DownloadManager;
import com.downloader.XmlResponseGetter;

final class NetworkReceiver extends BroadcastReceiver {
	
	final ICA application;
	
	NetworkReceiver(ICA application){
		this.application = application;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.e("MusicIdolApplication", " receive broadcast " + intent.getAction() +"  " + intent.getDataString());
		// Network broadcasts are recognised by their networkInfo extra, and every other broadcast
		// is told apart by its action string.
		if (intent.hasExtra("networkInfo")) {
			Log.e("MusicIdolApplication", " loop1");
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
			android.net.NetworkInfo.State state = networkInfo.getState();
			WifiManager info = (WifiManager) this.application.getSystemService(Context.WIFI_SERVICE);
			int ip = info.getConnectionInfo().getIpAddress();
		    // On connect, a busy shared request is aborted only when the current screen is an
		    // ICActivity.
		    if (state == NetworkInfo.State.CONNECTED) {
		    	// The shared response getter is created on the first connect if absent.
		    	if (ICA.responseGetter == null) {
		    		ICA.responseGetter = XmlResponseGetter.getInstance();
		    	}
		    	Activity activity = this.application.getCurrentActivity();
		    	if ((activity instanceof ICActivity) && (ICA.responseGetter.isBusy())) {
		    		ICA.responseGetter.abortRequest(activity);			
		    	}
		    	Log.e("MusicIdolApplication", " loop2  ip = " + ip + "  oldIp = " + this.application.lastStatus);
		        if (!this.application.active) {
		        	boolean networkChanged = true;
		        	// The network counts as unchanged on the first connect (lastStatus -1) or when
		        	// the IP equals a nonzero previous one; for example, 0 followed by 0 still
		        	// counts as changed.
		        	if ((this.application.lastStatus == -1) || ((this.application.lastStatus == ip) && (ip != 0))) {
		        		networkChanged = false;
		        	}
		        	ICA.notifyListeners(this.application,true, networkChanged);
		        	this.application.lastStatus = ip;
		        }
		        // Set after the check, so further connected broadcasts skip the notice until a
		        // disconnect.
		        this.application.active = true;
		    } else {  	                           
		        // Every state other than connected clears active and notifies with no change flag,
		        // even when already inactive.
		        this.application.active = false;
		        Log.e("MusicIdolApplication", " loop3 ip = " + ip + "  oldIp = " + this.application.lastStatus);
		    	ICA.notifyListeners(this.application, false, false);
		    }			
		} else if (intent.getAction().equals("KILL_NOTIFICATION_ACTION")) {
			// The process is cancelled only if the intent carries its id.
			if (intent.hasExtra("DOWNLOAD_PROCESS_ID")) {
				int processId = intent.getExtras().getInt("DOWNLOAD_PROCESS_ID");
				DownloadManager.getInstance().cancelProcess(processId);
			}
		} else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			
		}	
	}
	
}
