/*
 * Gathers the values for many different requests in one object. A caller sets only the fields its
 * request needs, and every field it skips keeps its default: null for references and 0 for the int
 * difference. Each setter stores its argument as given, with no checks or copies, so lists and
 * arrays handed in stay shared with the caller.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

/** 通用请求体：字段名即 JSON 的键 */
public class CommonQEntity {
	private String activityId;
	private String babyBirthday;
	private String babySex;
	private String birthday;
	private String childbirthType;
	/**
	 * cId keeps a lower-case first letter, so its setter is setcId rather than setCId.
	 */
	private String cId;
	private String circleId;
	private String circleType;
	private String city;
	private String clientId;
	private String clipurlId;
	private String currentPage;
	private String cycle;
	private String day;
	private String days;
	/**
	 * difference is the only primitive field here, so it can't be left absent: when unset it reads
	 * 0.
	 */
	private int difference;
	private String duration;
	private String endTime;
	private String feedBack;
	private String fuserName;
	private String hospId;
	/**
	 * img, music and sounds hold lists of strings; a null list and an empty list are different
	 * values here.
	 */
	private ArrayList<String> img;
	private String imgUrl;
	private String intervalTime;
	private String isPersonal;
	private String kltype;
	private String knowledgeId;
	private String lastMenstruationDate;
	private String latitude;
	/**
	 * loginUserName and loginuserName differ only in the case of one letter and are two separate
	 * fields; setting one leaves the other null.
	 */
	private String loginUserName;
	private String loginuserName;
	private String longitude;
	private String mumfasState;
	private ArrayList<String> music;
	/**
	 * musicState is a boxed Integer, so unlike difference it stays null until set.
	 */
	private Integer musicState;
	private String nickName;
	/**
	 * nums and titleIds are plain String arrays; the setter keeps the caller's array, so later
	 * writes into it show through this object.
	 */
	private String[] nums;
	private String otherType;
	private String pageSize;
	private String pain;
	private String period;
	private String pid;
	private String process;
	private String qq;
	private String queryUserName;
	private String ratio;
	private String relationId;
	private String scoreType;
	/**
	 * queryUserName, seeUserName and senduserName are separate name fields next to userName; each
	 * is set on its own.
	 */
	private String seeUserName;
	private String senduserName;
	private String sex;
	private String sign;
	private ArrayList<String> sounds;
	/**
	 * The field keeps the spelling stratTime, matched by setStratTime; a rename must change both.
	 */
	private String stratTime;
	private String stype;
	private String tel;
	private String[] titleIds;
	private String type;
	private String userId;
	private String userName;
	private String week;
	private String words;
	private String xqStatus;

	public void setActivityId(String activityId) { this.activityId = activityId; }
	public void setBabyBirthday(String babyBirthday) { this.babyBirthday = babyBirthday; }
	public void setBabySex(String babySex) { this.babySex = babySex; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public void setChildbirthType(String childbirthType) { this.childbirthType = childbirthType; }
	public void setcId(String cId) { this.cId = cId; }
	public void setCircleId(String circleId) { this.circleId = circleId; }
	public void setCircleType(String circleType) { this.circleType = circleType; }
	public void setCity(String city) { this.city = city; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public void setClipurlId(String clipurlId) { this.clipurlId = clipurlId; }
	public void setCurrentPage(String currentPage) { this.currentPage = currentPage; }
	public void setCycle(String cycle) { this.cycle = cycle; }
	public void setDay(String day) { this.day = day; }
	public void setDays(String days) { this.days = days; }
	public void setDifference(int difference) { this.difference = difference; }
	public void setDuration(String duration) { this.duration = duration; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public void setFeedBack(String feedBack) { this.feedBack = feedBack; }
	public void setFuserName(String fuserName) { this.fuserName = fuserName; }
	public void setHospId(String hospId) { this.hospId = hospId; }
	/**
	 * Stores the caller's list reference; adding to that list after this call changes what this
	 * object holds.
	 */
	public void setImg(ArrayList<String> img) { this.img = img; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public void setIntervalTime(String intervalTime) { this.intervalTime = intervalTime; }
	public void setIsPersonal(String isPersonal) { this.isPersonal = isPersonal; }
	public void setKltype(String kltype) { this.kltype = kltype; }
	public void setKnowledgeId(String knowledgeId) { this.knowledgeId = knowledgeId; }
	public void setLastMenstruationDate(String lastMenstruationDate) { this.lastMenstruationDate = lastMenstruationDate; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setLoginUserName(String loginUserName) { this.loginUserName = loginUserName; }
	/**
	 * Writes only loginuserName; setLoginUserName on the line above writes the other field.
	 */
	public void setLoginuserName(String loginuserName) { this.loginuserName = loginuserName; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public void setMumfasState(String mumfasState) { this.mumfasState = mumfasState; }
	public void setMusic(ArrayList<String> music) { this.music = music; }
	/**
	 * Takes an Integer, so passing null is allowed and restores the unset state.
	 */
	public void setMusicState(Integer musicState) { this.musicState = musicState; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	/**
	 * Keeps the array itself; a caller reusing the same array for another request changes this one
	 * too.
	 */
	public void setNums(String[] nums) { this.nums = nums; }
	public void setOtherType(String otherType) { this.otherType = otherType; }
	public void setPageSize(String pageSize) { this.pageSize = pageSize; }
	public void setPain(String pain) { this.pain = pain; }
	public void setPeriod(String period) { this.period = period; }
	public void setPid(String pid) { this.pid = pid; }
	public void setProcess(String process) { this.process = process; }
	public void setQq(String qq) { this.qq = qq; }
	public void setQueryUserName(String queryUserName) { this.queryUserName = queryUserName; }
	public void setRatio(String ratio) { this.ratio = ratio; }
	public void setRelationId(String relationId) { this.relationId = relationId; }
	public void setScoreType(String scoreType) { this.scoreType = scoreType; }
	public void setSeeUserName(String seeUserName) { this.seeUserName = seeUserName; }
	public void setSenduserName(String senduserName) { this.senduserName = senduserName; }
	public void setSex(String sex) { this.sex = sex; }
	public void setSign(String sign) { this.sign = sign; }
	/**
	 * Same as setImg and setMusic: the list is kept by reference, not copied.
	 */
	public void setSounds(ArrayList<String> sounds) { this.sounds = sounds; }
	public void setStratTime(String stratTime) { this.stratTime = stratTime; }
	public void setStype(String stype) { this.stype = stype; }
	public void setTel(String tel) { this.tel = tel; }
	public void setTitleIds(String[] titleIds) { this.titleIds = titleIds; }
	public void setType(String type) { this.type = type; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setWeek(String week) { this.week = week; }
	public void setWords(String words) { this.words = words; }
	public void setXqStatus(String xqStatus) { this.xqStatus = xqStatus; }
}
