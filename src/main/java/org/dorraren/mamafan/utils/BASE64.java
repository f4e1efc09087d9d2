/*
 * Decodes Base64 text with DEFAULT flags; malformed input throws IllegalArgumentException.
 */
package org.dorraren.mamafan.utils;

import android.util.Base64;

public class BASE64 {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
