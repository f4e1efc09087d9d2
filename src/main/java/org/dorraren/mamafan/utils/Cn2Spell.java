/*
 * Converts Chinese text to uppercase pinyin with one ICU transliterator, built on first use and
 * shared under a class lock.
 */
package org.dorraren.mamafan.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（大写）
 */
public class Cn2Spell {

	private static Transliterator transliterator;

	private static synchronized String[] syllables(String chines) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
		}
		// Syllables come out space-separated, e.g. 北京 gives BEI JING; empty input yields one empty
		// token.
		return transliterator.transliterate(chines).trim().split("\\s+");
	}

	/** 每个字的拼音首字母，如 北京 -> BJ */
	public static String converterToFirstSpell(String chines) {
		StringBuilder sb = new StringBuilder();
		for (String s : syllables(chines)) {
			// Skips that empty token, so empty input returns an empty string.
			if (s.length() > 0) {
				sb.append(s.charAt(0));
			}
		}
		return sb.toString();
	}

	/** 全拼，如 北京 -> BEIJING */
	public static String converterToSpell(String chines) {
		StringBuilder sb = new StringBuilder();
		for (String s : syllables(chines)) {
			sb.append(s);
		}
		return sb.toString();
	}
}
