package org.dorraren.mamafan.domain;

public class VideoEntity {

	public String filePath; // 视频路径
	public String title; // 视频名称
	public int ID; // 视频ID
	public int duration; // 视频时长
	/**
	 * ID, duration and size are ints that default to 0; values above 2,147,483,647 do not fit.
	 */
	public int size;
	
}
