/*
 * Serializable flat record of one item's author, text, image and counts.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;

public class EditPagerBean implements Serializable{
	public int height;
    public int width;
	public String nickName;
	public String clipUrl;
	public String createdateTime;
	public String id;
	public String content;
	public String img;
	public String cityName;//城市
	public String userName;//用户名
	public String sex;//性别
	public String ctotal;
	public String ptotal;
	public String type;//类型
	public String image;//图片
	/**
	 * Held as an int here, while the praise flags in EditCommentDetailBean are text.
	 */
	public int isPraise;
}
