/*
 * Binder that returns the PlayerService it wraps to callers in the same package through
 * getService.
 */
package com.utils;

import android.os.Binder;

public final class PlayerBinder extends Binder {
	
	final PlayerService service;

	public PlayerBinder (PlayerService service) {
		this.service = service;
	}
	
	final PlayerService getService () {
		 return service;
	 }
}
