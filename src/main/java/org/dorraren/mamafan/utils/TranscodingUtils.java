/*
 * URL-encodes and decodes text as UTF-8, passing null through.
 */
package org.dorraren.mamafan.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 中文转码：上传前 URL 编码，收到后 URL 解码
 */
public class TranscodingUtils {

	/** 解码 */
	public static String getUtf_8(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// Malformed escapes, such as a lone %, leave the text unchanged.
			return str;
		}
	}

	/** 编码 */
	public static String setUtf_8(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Uses form encoding, so a space becomes +; e.g. "a b" gives a+b.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
