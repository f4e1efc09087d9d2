/*
 * Gathers request values through one setter per field, and each setter stores its argument as
 * given with no checks.
 */
package org.dorraren.mamafan.domain;

/** 请求体：字段名即 JSON 的键 */
public class CityQEntity {
	/**
	 * The area, city and province fields are ints, so when left unset they hold 0 rather than
	 * null.
	 */
	private int area;
	private int city;
	private String class_id;
	private String class_type;
	/**
	 * classId is a separate field from class_id above; setting one leaves the other unchanged.
	 */
	private String classId;
	private String clientId;
	private String days;
	private String interactionId;
	/**
	 * is_finish is a String, not a boolean, so the caller decides the exact text it holds.
	 */
	private String is_finish;
	private String order_type;
	private String orderTypeId;
	private String pid;
	private int province;
	private String user_id;
	/**
	 * Likewise userId and user_id are independent fields, each with its own setter.
	 */
	private String userId;
	private String userName;

	public void setArea(int area) { this.area = area; }
	public void setCity(int city) { this.city = city; }
	public void setClass_id(String class_id) { this.class_id = class_id; }
	public void setClass_type(String class_type) { this.class_type = class_type; }
	public void setClassId(String classId) { this.classId = classId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public void setDays(String days) { this.days = days; }
	public void setInteractionId(String interactionId) { this.interactionId = interactionId; }
	public void setIs_finish(String is_finish) { this.is_finish = is_finish; }
	public void setOrder_type(String order_type) { this.order_type = order_type; }
	public void setOrderTypeId(String orderTypeId) { this.orderTypeId = orderTypeId; }
	public void setPid(String pid) { this.pid = pid; }
	public void setProvince(int province) { this.province = province; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setUserName(String userName) { this.userName = userName; }
}
