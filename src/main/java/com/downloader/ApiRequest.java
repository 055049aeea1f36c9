package com.downloader;

import java.util.Random;

import com.utils.FileNameSanitizer;

final class ApiRequest
{
	String endpoint = null;
	private String salt = "";

	String body = null;

	int processId = -1; // generate with Random
	int mediaType = 1000;
	boolean cancelled = false; // set by cancelProcess

	String signature;
	int category;
	int offset;

	long startOffset = 0;

	public ApiRequest(
			String endpoint, Random rnd,
			String decoded,
			String body,
			int offset, int mediaType,
			int category)
	{
		cancelled = false;

		this.endpoint = endpoint;
		// The nextInt bound is exclusive, so processId lies in 0 to Integer.MAX_VALUE - 2.
		processId = rnd.nextInt(Integer.MAX_VALUE - 1);
		this.signature = FileNameSanitizer.sanitize(decoded);
		this.category = category;
		this.offset = offset;
		this.mediaType = mediaType;
		this.body = body;

	    cancelled = false;
	}

	public ApiRequest(
			String endpoint, Random rnd,
			String decoded,
			int offset,
			int category,
			long startOffset)
	{
		// This form has no body, and its media type is fixed at 1001. Its last argument is stored as
		// startOffset.
		this(endpoint, rnd, decoded, null, offset, 1001, category);

		this.startOffset = startOffset;
	}
}
