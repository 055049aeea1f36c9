/*
 * Single-method callback that receives one integer value.
 */
package com.listener;

public interface ValueListener {
	
	public void onValue(int value);

}
