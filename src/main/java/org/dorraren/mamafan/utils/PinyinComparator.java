/*
 * Orders RetEntity items by only the first letter of the short pinyin of their knowledge title, so
 * titles sharing an initial compare equal. An empty pinyin string makes charAt(0) throw.
 */
package org.dorraren.mamafan.utils;

import java.util.Comparator;

import org.dorraren.mamafan.domain.RetEntity;

/**
 * 根据标题拼音首字母来比较
 */
public class PinyinComparator implements Comparator<RetEntity> {

	
	@Override
	public int compare(RetEntity arg0, RetEntity arg1) {
		String title1 = arg0.getKnowTitle();
		String title2 = arg1.getKnowTitle();
		String Pinyin1 = PinyinHelper.getShortPinyin(title1);
		String Pinyin2 = PinyinHelper.getShortPinyin(title2);
		int flag = 0;
		String s2 = String.valueOf(Pinyin1.charAt(0));
		String f= String.valueOf(Pinyin2.charAt(0));
		flag = s2.compareTo(f);
		return flag;
	}

}
