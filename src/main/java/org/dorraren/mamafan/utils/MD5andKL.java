/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex.
 */
package org.dorraren.mamafan.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5andKL {

	/** MD5 摘要，32 位小写十六进制 */
	public static String MD5(String inStr) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns each signed byte into 0..255, printed as exactly two digits; e.g.
				// -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
