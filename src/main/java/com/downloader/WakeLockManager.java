/*
 * Keeps one partial wake lock and one Wi-Fi lock, both created from ICA.getInstance() on the first
 * getInstance call. release(processId) drops that id from heldIds and releases both locks only
 * once heldIds is empty or the id is 103. finalize also releases both locks and clears the
 * singleton.
 */
package com.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;

import ixlevo.punter.ICA;

import com.utils.AppSettings;

public final class WakeLockManager {

	private static WakeLockManager instance;
	final String logTag = getClass().getName().toString();
	ArrayList<Integer> heldIds = new ArrayList<>();
	PowerManager.WakeLock wakeLock;
	WifiManager.WifiLock wifiLock;

	@SuppressLint("InlinedApi")
	private WakeLockManager() {
        Context self = ICA.getInstance();
        this.wakeLock = ((PowerManager)self.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE_LOCK_TAG");
		WifiManager wm = (WifiManager)self.getSystemService(Context.WIFI_SERVICE);
		// The lock mode number depends on whether SDK_INT is at least 12.
		if (Build.VERSION.SDK_INT >= 12) { this.wifiLock = wm.createWifiLock(3, "WIFILOCK_TAG"); } else { this.wifiLock = wm.createWifiLock(1, "WIFILOCK_TAG"); }
	}

	public static WakeLockManager getInstance() {
		if (instance == null) { instance = new WakeLockManager(); }
		return instance;
	}

	public final void release(int processId) {
		// WakeLock.release throws a RuntimeException when the lock is not held. This catch
		// swallows that and any other failure.
		try {
			// Integer.valueOf makes this a removal by value, not by index, so release(2) removes
			// the id 2 rather than the third entry.
			heldIds.remove(Integer.valueOf(processId));
			if (!heldIds.isEmpty() && processId != 103)
				return;
			wakeLock.release();
			wifiLock.release();
			AppSettings.getInstance();
			Log.d(this.logTag, "********************************************  release wake lock");
		} catch (Throwable e) {

		}
	}

	@Override
	protected final void finalize() throws Throwable {
		wakeLock.release();
		wifiLock.release();
		instance = null;
		super.finalize();
	}
}
