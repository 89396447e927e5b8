package com.dallalix.kdmoa.common;

import com.seldavel.util.Util4Md5;

/**
 * Turns a text such as an image url into a name that is safe as a file name.
 */
public class EncodeUtils {

	/**
	 * The MD5 hex of the text: the same url always gives the same file name.
	 */
	public static String encode(String text) {
		return Util4Md5.getMD5(text);
	}
}
