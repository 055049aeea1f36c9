/*
 * Holds fixed flags, a retry limit of 10 and a log buffer in one lazily created instance, which
 * getInstance hands to every caller.
 */
package com.utils;

public final class AppSettings {

	private final boolean enabled = true;
	private final boolean debugMode = false;
	private final boolean verbose = false;
	
	private final int maxRetries = 10;

	private StringBuffer logBuffer = new StringBuffer();

	private static AppSettings instance;

	private AppSettings() {
	}

	public static AppSettings getInstance() {
		if (instance == null)
			instance = new AppSettings();
		return instance;
	}

}
