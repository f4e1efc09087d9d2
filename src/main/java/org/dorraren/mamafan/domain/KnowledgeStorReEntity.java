/*
 * Response wrapper: ret is a RetEntity list, or null when absent.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

/** 返回：ret 为列表 */
public class KnowledgeStorReEntity {
	private ArrayList<RetEntity> ret;

	public ArrayList<RetEntity> getRet() {
		return ret;
	}
}
