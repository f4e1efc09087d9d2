/*
 * Response wrapper for one lesson's detail: ret holds its images, texts and media links, plus a
 * lessons list of summaries.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class DeliveryCourseDetailEntity {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret {
		public String id;
		public String lessonType;
		public String listImg;
		public String lessonImg;
		public String name;
		public String nameInfo;
		public String payState;
		public String ctime;
		public String sound;
		public String video;
		public String videoImg;
		public String lessonInfo;
		public List<Lessons> lessons;
	}

	/**
	 * These summary fields match DeliveryCourseEntity.Ret and BeiYunEntity.Lessons, but each is a
	 * separate type, so values are not interchangeable between them.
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
