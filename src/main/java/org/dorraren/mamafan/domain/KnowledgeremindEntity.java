/*
 * Implements Serializable so a RetEntity holding one can still be parceled.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;

/** 知识提醒 */
public class KnowledgeremindEntity implements Serializable {
	private String knowDesc;

	public String getKnowDesc() { return knowDesc; }
}
