/*
 * Callback contract that reports a state and accepts two display flags.
 */
package com.listener;

public interface StateListener {
	
	public int getState();
	public void setFlags(boolean showDirectLink,boolean showAddToExternalMusicApp);

}
