/*
 * Holds error and status, and ret lists VideoCourseData entries, each with id, ctime, video_Url,
 * videoimg and videoinfo strings.
 */
package org.dorraren.mamafan.model;

import java.util.List;

/**
 * 课程Bean
 * 
 * 
 *
 */
public class VideoCourseBean {
	public String error;
	
	public String status;
	
	public List<VideoCourseData> ret;
	
	public class VideoCourseData {
		
		public String ctime;

		public String id;
		
		public String video_Url;
		
		public String videoimg;
		
		public String videoinfo;
		
	}
}
