package com.downloader;

import java.util.Random;

import com.utils.FileNameSanitizer;

final class ApiRequest
{
	String url = null;
	private String salt = "";

	String artist = null;

	int processId = -1; // generate with Random
	int mediaType = 1000;
	boolean cancelled = false; // set by cancelProcess

	String fileName;
	int category;
	int length;

	long startOffset = 0;

	public ApiRequest(
			String url, Random rnd,
			String name,
			String artist,
			int length, int mediaType,
			int category)
	{
		cancelled = false;

		this.url = url;
		// The nextInt bound is exclusive, so processId lies in 0 to Integer.MAX_VALUE - 2.
		processId = rnd.nextInt(Integer.MAX_VALUE - 1);
		this.fileName = FileNameSanitizer.sanitize(name);
		this.category = category;
		this.length = length;
		this.mediaType = mediaType;
		this.artist = artist;

	    cancelled = false;
	}

	public ApiRequest(
			String url, Random rnd,
			String name,
			int length,
			int category,
			long startOffset)
	{
		// This form has no artist, and its media type is fixed at 1001. Its last argument is stored as
		// startOffset.
		this(url, rnd, name, null, length, 1001, category);

		this.startOffset = startOffset;
	}
}
