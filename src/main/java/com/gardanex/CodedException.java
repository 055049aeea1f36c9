/*
 * Checked exception holding a numeric code and text in public fields.
 */
package com.gardanex;

public final class CodedException extends Exception {
	
	public int code;
	public String message;
	
	public CodedException(int c,String msg) {
		code = c;
		message = msg;
	}

}
