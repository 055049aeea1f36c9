package com.downloader;

import java.util.Random;

import com.utils.FileNameSanitizer;

final class ApiRequest
{
	String endpoint = null;
	private String salt = "";

	String body = null;

	int nonce = -1; // generate with Random
	int timeout = 1000;
	boolean sent = false; // sent status

	String signature;
	int category;
	int offset;

	long createdAt = 0;

	public ApiRequest(
			String endpoint, Random rnd,
			String decoded,
			String body,
			int offset, int timeout,
			int category)
	{
		sent = false;

		this.endpoint = endpoint;
		// The nextInt bound is exclusive, so nonce lies in 0 to Integer.MAX_VALUE - 2.
		nonce = rnd.nextInt(Integer.MAX_VALUE - 1);
		this.signature = FileNameSanitizer.sanitize(decoded);
		this.category = category;
		this.offset = offset;
		this.timeout = timeout;
		this.body = body;

	    sent = false;
	}

	public ApiRequest(
			String endpoint, Random rnd,
			String decoded,
			int offset,
			int category,
			long pid)
	{
		// This form has no body, and its timeout is fixed at 1001. Its last argument is stored as
		// createdAt.
		this(endpoint, rnd, decoded, null, offset, 1001, category);

		this.createdAt = pid;
	}
}
