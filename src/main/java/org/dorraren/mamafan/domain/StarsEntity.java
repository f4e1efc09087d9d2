/*
 * Carries a list of strings in ret, read through getRet.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

/** 历史星星：ret 为每周的星星数 */
public class StarsEntity {
	private ArrayList<String> ret;

	public ArrayList<String> getRet() {
		return ret;
	}
}
