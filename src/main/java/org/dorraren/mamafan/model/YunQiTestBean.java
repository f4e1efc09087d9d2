/*
 * Holds the status fields, and ret lists YunQiTestData entries, each holding a title, type, id,
 * ctime and three strings named first, second and third.
 */
package org.dorraren.mamafan.model;

import java.util.List;

/**
 * 每日实体类
 * 
 * 
 */
public class YunQiTestBean {
	public String error;

	public String status;
	
	public String pid;

	public List<YunQiTestData> ret;

	
	public class YunQiTestData {

		public String ctime;

		public String first;
		
		public String id;
		
		public String second;
		
		public String third;
		
		public String title;
		
		public String type;

	}
	
}
