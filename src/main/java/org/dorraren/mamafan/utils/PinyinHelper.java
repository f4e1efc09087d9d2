/*
 * Lowercase pinyin initials from Cn2Spell, e.g. 北京 gives bj.
 */
package org.dorraren.mamafan.utils;

/**
 * 拼音首字母（小写）
 */
public class PinyinHelper {

	public static String getShortPinyin(String str) {
		return Cn2Spell.converterToFirstSpell(str).toLowerCase();
	}
}
