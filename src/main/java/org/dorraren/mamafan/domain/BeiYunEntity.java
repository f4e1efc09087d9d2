/*
 * Response wrapper whose ret groups advertisements, RetEntity fetal-education items and lesson
 * summaries into three separate lists.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class BeiYunEntity {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret {
		public ArrayList<Advertisement> advertisement;
		public ArrayList<RetEntity> fetalEdu;
		public ArrayList<Lessons> lessons;
	}

	public class Advertisement {
		public String id;
		public String type;
		public String url;
		public String name;
		public String info;
		public String ctime;
		public String img;
	}
	
	/**
	 * MamaClassEntity also uses this lesson summary type for its ret list, so renaming a field
	 * here changes both.
	 */
	public class Lessons {
		public String lessonId;
		public String lessonType;
		public String listImg;
		public String name;
		public String nameInfo;
		public String payState;
	}

}
