/*
 * Turns a name into a file-name-friendly one by replacing question marks, colons, semicolons,
 * ampersands, percent signs, both slashes, carets, dollar and hash signs, spaces, pipes, both
 * quote marks and dots with underscores; null or empty input becomes noname followed by a random
 * non-negative number.
 */
package com.utils;

import java.util.Random;

public final class FileNameSanitizer {

	/**
	 * Each replacement is independent of the others, so their order does not matter: "a b?c"
	 * becomes "a_b_c".
	 */
	public static String sanitize(String fileName) {

		// Null or empty input gives a name like noname123456, and the random suffix makes repeated
		// names unlikely but possible.
		if (fileName == null || fileName.equals("")) {
			fileName = "noname" + new Random().nextInt(Integer.MAX_VALUE);
		}

		if (fileName.contains("?")) {
			fileName = fileName.replace('?', '_');
		}

		if (fileName.contains(":")) {
			fileName = fileName.replace(':', '_');
		}
		if (fileName.contains(";")) {
			fileName = fileName.replace(';', '_');
		}
		if (fileName.contains("&")) {
			fileName = fileName.replace('&', '_');
		}
		if (fileName.contains("%")) {
			fileName = fileName.replace('%', '_');
		}
		if (fileName.contains("\\")) {
			fileName = fileName.replace('\\', '_');
		}
		if (fileName.contains("/")) {
			fileName = fileName.replace('/', '_');
		}
		if (fileName.contains("^")) {
			fileName = fileName.replace('^', '_');
		}
		if (fileName.contains("%")) {
			fileName = fileName.replace('%', '_');
		}
		if (fileName.contains("$")) {
			fileName = fileName.replace('$', '_');
		}
		if (fileName.contains("#")) {
			fileName = fileName.replace('#', '_');
		}
		if (fileName.contains(" ")) {
			fileName = fileName.replace(' ', '_');
		}
		if (fileName.contains("|")) {
			fileName = fileName.replace('|', '_');
		}
		if (fileName.contains("\"")) {
			fileName = fileName.replace('"', '_');
		}
		if (fileName.contains("'")) {
			fileName = fileName.replace('\'', '_');
		}
		// Dots are replaced too, so "song.mp3" becomes "song_mp3"; any extension has to be added
		// after this call.
		if (fileName.contains(".")) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}
}
