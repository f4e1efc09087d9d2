/*
 * Data holder whose ret is a list of lists of Ret records, each made only of string fields. Only
 * Ret implements Serializable.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;
import java.util.List;

public class photo {
	/**
	 * 照片实体类
	 * 
	 * 
	 */
	public class Ret implements Serializable{
		public String ctime;
		public String content;
		public String user_Id;
		public String proposal;
		public String img;
		public String class_Id;
		public String days;
		public String classtaskId;
		public String name;
		public String sounds;
		public String soundTime;
		public String day;
	}
	
	public String error;
	
	public String status;
	
	public String clientId;
	
	public String pid;
	
	public List<List<Ret>> ret;
	
	
}
