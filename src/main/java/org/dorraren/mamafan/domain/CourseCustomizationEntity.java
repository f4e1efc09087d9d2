/*
 * Holds a user id plus course-category ids as boxed Integers, which may be null.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class CourseCustomizationEntity {
	public String pid;
	public String clientId;// 客户端identifier
	public String userId;// 用户id
	public ArrayList<Integer> orderTypeIds;// 课程类目id
}
