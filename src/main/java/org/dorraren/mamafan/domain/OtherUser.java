/*
 * Serializable flat profile of another user, including contact and online-state fields, all held
 * as text.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;

public class OtherUser implements Serializable {
	public String id;
	public String img;
	public String nickName;
	public String userName;
	public String sex;
	public String tel;
	public String provinceName;
	public String hxUserName;
	public String state;
}
