/*
 * Serializable holder whose ret is one YunQiTestIndexData, which holds a nested RetLesson.
 */
package org.dorraren.mamafan.model;

import java.io.Serializable;

/**
 * 孕期诊断-科目
 * 
 * 
 *
 */
public class YunQiTestIndexBean implements Serializable{
	public String error;

	public String pid;
	
	public String status;
	
	public String clientId;
	
	public YunQiTestIndexData ret;
	
	/**
	 * Each nested level also implements Serializable, as Java serialization requires of every
	 * object reachable from ret.
	 */
	public class YunQiTestIndexData implements Serializable {
		
		public String retUrl;
		
		public String state;
		
		public RetLesson retLesson;
		
		public class RetLesson implements Serializable {

			public String id;

			public String order_Type_Id;
			
			public String illustrate;
			
			public String imgUrl;
		}
	}
}
