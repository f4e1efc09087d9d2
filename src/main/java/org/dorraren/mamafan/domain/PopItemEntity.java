/*
 * Plain id and name pair with no logic.
 */
package org.dorraren.mamafan.domain;

public class PopItemEntity {
	public String id;
	public String name;
	
}
