/*
 * Response wrapper whose ret is a list of lesson summaries, with payState and every other value
 * kept as text.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class DeliveryCourseEntity {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public List<Ret> ret;

	public class Ret {
		public String lessonId;
		public String lessonType;
		public String listImg;
		public String name;
		public String nameInfo;
		public String payState;
	}

}
