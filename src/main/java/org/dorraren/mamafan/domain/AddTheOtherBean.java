package org.dorraren.mamafan.domain;

import java.io.Serializable;
import java.util.List;

public class AddTheOtherBean implements Serializable{
	/**
	 * status is a String, so a success check compares text rather than reading a boolean.
	 */
	public String status; //请求返回状态 true为请求成功返回数据  false为请求失败
	public String error;//请求返回状态为错误返回的错误信息
	public String clientId;
	public String pid;
	public List<Friend> ret;
	
	/**
	 * Friend is a non-static inner class, so each instance keeps a reference to its enclosing
	 * AddTheOtherBean.
	 */
	public class Friend implements Serializable{
		public String id;//用户id
		public String img;//用户图像
		public String isFriend;//是否好友
		public String pwd;//密码
		public String sign;//艾特标识
		public String state;//在线
		public String userType;//用户类型
		public String isDeleteFlag;//预留字段
		public String hxUserName;//环信用户名
		public String hxPwd;//环信密码
		public String tel;//电话
		public String updatetime;//更新时间
		public String userName;//用户名
		public String sex;//性别
		public String nickName;//昵称
		public String createrName;//创建者
	}
	
}
