/*
 * Fields such as pid, userId and the date fields can only be filled through setters, while error,
 * status and ret have only getters, so a caller can read those three but not assign them.
 */
package org.dorraren.mamafan.domain;

/** 通用返回：ret 为一个对象；也用作请求体 */
public class CommonReEntity {
	private String babyBirthday;
	private String birthday;
	private String clientId;
	private String detailsId;
	private String error;
	private String lastMenstruationDate;
	private String pid;
	/**
	 * Here ret is a single RetEntity, not a list as in the list-wrapping classes; getRet returns
	 * null when none is held.
	 */
	private RetEntity ret;
	private String speciesId;
	private String stage;
	private String status;
	private String type;
	private String userId;

	public void setBabyBirthday(String babyBirthday) { this.babyBirthday = babyBirthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public void setDetailsId(String detailsId) { this.detailsId = detailsId; }
	public String getError() { return error; }
	public void setLastMenstruationDate(String lastMenstruationDate) { this.lastMenstruationDate = lastMenstruationDate; }
	public void setPid(String pid) { this.pid = pid; }
	public RetEntity getRet() { return ret; }
	public void setSpeciesId(String speciesId) { this.speciesId = speciesId; }
	public void setStage(String stage) { this.stage = stage; }
	/**
	 * status stays null unless filled, so compare it with a constant on the left of equals.
	 */
	public String getStatus() { return status; }
	public void setType(String type) { this.type = type; }
	public void setUserId(String userId) { this.userId = userId; }
}
