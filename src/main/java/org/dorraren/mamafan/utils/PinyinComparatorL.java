/*
 * Orders RetEntity items by the whole first-letter spelling that Cn2Spell derives from each area
 * name, compared as plain strings, so provinces sort by their pinyin initials.
 */
package org.dorraren.mamafan.utils;

import java.util.Comparator;

import org.dorraren.mamafan.domain.RetEntity;

/**
 * 根据拼音来比较省份
 */
public class PinyinComparatorL implements Comparator<RetEntity> {

	
	@Override
	public int compare(RetEntity arg0, RetEntity arg1) {
		String title1 = arg0.getArea_Name();
		String title2 = arg1.getArea_Name();
		String Pinyin1 = Cn2Spell.converterToFirstSpell(title1);
		String Pinyin2 = Cn2Spell.converterToFirstSpell(title2);
		int flag = 0;
		String s2 = Pinyin1;
		String f= Pinyin2;
		flag = s2.compareTo(f);
		return flag;
	}

}
