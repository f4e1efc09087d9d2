/*
 * Holds the status fields, and ret is a list of Ret entries, each holding duration, num and
 * intervalTime as strings.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

/**
 * 统计模块相关实体类
 * 
 * 
 */
public class statisticsReEntity {

	public class Ret {

		public String duration;
		public String num;
		public String intervalTime;
	}
	
	public String error;
	
	public String status;
	
	public String clientId;
	
	public String pid;
	
	public List<Ret> ret;
	
	
}
