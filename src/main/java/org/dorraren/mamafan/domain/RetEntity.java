/*
 * Serves as one record type for many kinds of data, so any one use fills only a handful of fields,
 * and all the rest stay null because no field has an initializer. It nests itself: list fields
 * such as ret, items, lessons and top hold further RetEntity objects, and post, replies and
 * topRight hold single ones, so one instance can carry a whole tree. Through the inherited
 * parceling it travels as one Java-serialized object graph that CREATOR reads back, so every field
 * type must remain Serializable.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

/** 请求与返回共用的实体：字段名即服务器 JSON 的键 */
public class RetEntity extends SerializedParcelable {
	private String activityId;
	private String activityName;
	private String activityType;
	private String address;
	private String amount;
	private String application;
	/**
	 * area_Name and areaName are two independent fields with separate getters; a value stored
	 * under one never shows up through the other.
	 */
	private String area_Name;
	private String areaName;
	/**
	 * A nested list of the same type; parceling this entity also writes every attachment and
	 * anything nested inside it.
	 */
	private ArrayList<RetEntity> attachments;
	private String author;
	private String avatar;
	/**
	 * Public fields such as this one have no accessors and are read and assigned directly; they
	 * are still ordinary instance fields, so serialization carries them like the private ones.
	 */
	public String babyBirthday;
	public String babySex;
	private String bigImg;
	private String birthday;
	private String bmStatus;
	private String body;
	public String browse;
	private String cardCnt;
	private String cardDesc;
	private String cardNmus;
	private String cardTitle;
	private String carduserName;
	private String category;
	private String cfDesc;
	/**
	 * Differs from cfDesc only in letter case, so getCfDesc and getCfdesc read two different
	 * fields.
	 */
	private String cfdesc;
	private String cfid;
	private String channel;
	/**
	 * Because the name starts with a lower-case c, its setter is setcId.
	 */
	private String cId;
	private String cityName;
	private String classId;
	private String clientId;
	private String clipPrefix;
	private String clipUrl;
	private String code;
	private String codeState;
	private String codeValue;
	public String column;
	private String concern;
	private String content;
	private String count;
	private String createDateTime;
	/**
	 * Another near-duplicate: createdateTime and createDateTime are separate, each behind its own
	 * getter.
	 */
	private String createdateTime;
	private String createrName;
	private String createTime;
	private String ctime;
	private String currentPage;
	public String cycle;
	private String day;
	private String days;
	private String details;
	public String disLevel;
	private String displayName;
	private String distance;
	private String district;
	private String doctorId;
	public String doctorName;
	public String dynamicNo;
	private String endPage;
	private String endTime;
	private String error;
	public String fansNo;
	/**
	 * A public list: anyone holding the entity can replace it or change its elements in place.
	 */
	public ArrayList<RetEntity> findReplys;
	private String floor;
	private ArrayList<RetEntity> fmFeedback;
	private String fNickName;
	public String followNo;
	private ArrayList<RetEntity> follows;
	public String forte;
	public String franklyId;
	public String franklyInfo;
	private String fuserName;
	private String gesWeeks;
	private String groupId;
	private String helpInfo;
	private String hospital_Name;
	/**
	 * hosptital is a field of its own, separate from hospital_Name above, with its own getter.
	 */
	private String hosptital;
	private ArrayList<RetEntity> hotcity;
	private String hxPwd;
	private String hxUserName;
	private String id;
	private String image;
	/**
	 * img is distinct from image above; only img has a setter.
	 */
	private String img;
	public String info;
	private String initial;
	private String insertDate;
	private String isActivity;
	private String isBm;
	private String isCream;
	public String isDoc;
	private String isFinish;
	private String isGz;
	public String isLike;
	private String isNew;
	public String isOpen;
	/**
	 * isSegister and the other is-prefixed fields are Strings, so callers compare text rather than
	 * a boolean, and null means never set.
	 */
	public String isSegister;
	public String isSelector;
	private ArrayList<RetEntity> items;
	private String kltype;
	private String knowledgeId;
	/**
	 * Its type implements Serializable, which parceling this entity depends on; a field of a type
	 * that isn't Serializable would make writeToParcel throw at runtime.
	 */
	private KnowledgeremindEntity knowledgeremind;
	private String knowTitle;
	public String landlordBirthday;
	public String landlordCtime;
	public String landlordnickName;
	public String landlordUserNo;
	public String lastMenstruationDate;
	private String latitude;
	private String lessonId;
	private ArrayList<RetEntity> lessons;
	private String lessonType;
	private String level;
	private String listImg;
	private String loginUserName;
	private String longitude;
	private String manNums;
	private String men;
	private String method;
	private String musicTime;
	private String mycircleId;
	public String mynickName;
	public String myReplyId;
	private String name;
	private String newold;
	/**
	 * nickName is public yet also has getNickName and setNickName; direct access and the accessors
	 * reach the same field.
	 */
	public String nickName;
	private String officeAddr;
	private String orderNo;
	private ArrayList<RetEntity> other;
	public String otherBirthday;
	public String otherCtime;
	public String othernickName;
	public String otherUserNo;
	private String pageSize;
	private String painNum;
	private String painRatio;
	private String painTime;
	public String path;
	private String patient;
	private String payState;
	private String peopleNum;
	public String period;
	private String pid;
	private String position;
	/**
	 * A single nested entity, null when absent, so code that chains getPost() into another getter
	 * must check for null first.
	 */
	private RetEntity post;
	private String processTime;
	private String productDesc;
	private String productName;
	/**
	 * province is a String here, while CityQEntity keeps its own province as an int.
	 */
	private String province;
	private String pwd;
	private String queryUserName;
	private String relationId;
	private String relaxinfo;
	private String remark;
	/**
	 * replies is one RetEntity, not a list, even though findReplys above is a list.
	 */
	private RetEntity replies;
	public String replyInfo;
	private String replyToName;
	public ArrayList<RetEntity> resourceinfos;
	/**
	 * The entity can carry its own ret list, with the same name and type as the list field in the
	 * wrapper classes.
	 */
	private ArrayList<RetEntity> ret;
	private String rule_Warn;
	public String sayStage;
	public String sayType;
	private String seeuserId;
	private String sellerId;
	public String sellerName;
	private String sex;
	private String sign;
	private String sort;
	private String soundTime;
	public String species;
	public String speciesId;
	public String stage;
	/**
	 * startPage and endPage are Strings, so any paging arithmetic has to parse them first.
	 */
	private String startPage;
	private String startTime;
	private String state;
	private String status;
	private String storeID;
	private String stype;
	private String subject;
	private String sum;
	public String sumLikes;
	public String sumReply;
	private String superBreathingId;
	public String take;
	private String tel;
	private String time;
	private String titile;
	/**
	 * title and titile are separate fields, each with its own getter.
	 */
	private String title;
	private String titleImg;
	private ArrayList<RetEntity> top;
	private ArrayList<RetEntity> topLeft;
	/**
	 * topRight holds one entity, while top and topLeft hold lists.
	 */
	private RetEntity topRight;
	private String traininfo;
	private String type;
	private String updatedatetime;
	public String url;
	private String userId;
	public String userName;
	public String userNo;
	private String valid_Etime;
	private String valid_Stime;
	private String video;
	private String visittime;
	private String week;
	private String women;
	private String xqStatus;
	private String youNickName;
	private String zuserName;

	/**
	 * Every accessor reads or writes its field directly, with no copy or check; passing null to a
	 * setter clears the field.
	 */
	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getActivityName() { return activityName; }
	/**
	 * activityType has only a setter, so within this class it is only written; fields like
	 * activityName have only a getter and get their value from outside, for instance when CREATOR
	 * restores a serialized copy.
	 */
	public void setActivityType(String activityType) { this.activityType = activityType; }
	public String getAddress() { return address; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getApplication() { return application; }
	public String getArea_Name() { return area_Name; }
	public String getAreaName() { return areaName; }
	/**
	 * Returns the stored list itself; changing it changes this entity, and the result is null when
	 * no attachments were set.
	 */
	public ArrayList<RetEntity> getAttachments() { return attachments; }
	public String getAuthor() { return author; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getBigImg() { return bigImg; }
	public String getBirthday() { return birthday; }
	public void setBmStatus(String bmStatus) { this.bmStatus = bmStatus; }
	public void setBody(String body) { this.body = body; }
	public String getCardCnt() { return cardCnt; }
	public String getCardDesc() { return cardDesc; }
	public String getCardNmus() { return cardNmus; }
	public String getCardTitle() { return cardTitle; }
	public String getCarduserName() { return carduserName; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getCfDesc() { return cfDesc; }
	public String getCfdesc() { return cfdesc; }
	public String getCfid() { return cfid; }
	public void setChannel(String channel) { this.channel = channel; }
	public void setcId(String cId) { this.cId = cId; }
	public String getCityName() { return cityName; }
	public void setClassId(String classId) { this.classId = classId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public String getClipPrefix() { return clipPrefix; }
	public void setClipPrefix(String clipPrefix) { this.clipPrefix = clipPrefix; }
	public String getClipUrl() { return clipUrl; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getCodeState() { return codeState; }
	public String getCodeValue() { return codeValue; }
	public String getConcern() { return concern; }
	public String getContent() { return content; }
	public String getCount() { return count; }
	public String getCreateDateTime() { return createDateTime; }
	public String getCreatedateTime() { return createdateTime; }
	public String getCreaterName() { return createrName; }
	public String getCreateTime() { return createTime; }
	public String getCtime() { return ctime; }
	public void setCurrentPage(String currentPage) { this.currentPage = currentPage; }
	public void setDay(String day) { this.day = day; }
	public String getDays() { return days; }
	public void setDays(String days) { this.days = days; }
	public String getDetails() { return details; }
	public String getDisplayName() { return displayName; }
	public String getDistance() { return distance; }
	public void setDistance(String distance) { this.distance = distance; }
	public String getDistrict() { return district; }
	public String getDoctorId() { return doctorId; }
	public void setDoctorId(String doctorId) { this.doctorId = doctorId; }
	public String getEndPage() { return endPage; }
	public String getEndTime() { return endTime; }
	public String getError() { return error; }
	public String getFloor() { return floor; }
	/**
	 * Like the other list getters, returns the live list or null.
	 */
	public ArrayList<RetEntity> getFmFeedback() { return fmFeedback; }
	public String getfNickName() { return fNickName; }
	public ArrayList<RetEntity> getFollows() { return follows; }
	public String getFuserName() { return fuserName; }
	public void setFuserName(String fuserName) { this.fuserName = fuserName; }
	public String getGesWeeks() { return gesWeeks; }
	public String getGroupId() { return groupId; }
	public String getHelpInfo() { return helpInfo; }
	public void setHelpInfo(String helpInfo) { this.helpInfo = helpInfo; }
	public String getHospital_Name() { return hospital_Name; }
	public String getHosptital() { return hosptital; }
	public ArrayList<RetEntity> getHotcity() { return hotcity; }
	public String getHxPwd() { return hxPwd; }
	public String getHxUserName() { return hxUserName; }
	public void setHxUserName(String hxUserName) { this.hxUserName = hxUserName; }
	public String getId() { return id; }
	public String getImage() { return image; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	/**
	 * info is public, so this getter and setInfo read and write the same value that direct field
	 * access does.
	 */
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public String getInitial() { return initial; }
	public String getInsertDate() { return insertDate; }
	public String getIsActivity() { return isActivity; }
	public String getIsBm() { return isBm; }
	public String getIsCream() { return isCream; }
	public String getIsFinish() { return isFinish; }
	public void setIsFinish(String isFinish) { this.isFinish = isFinish; }
	public String getIsGz() { return isGz; }
	public String getIsNew() { return isNew; }
	public ArrayList<RetEntity> getItems() { return items; }
	public String getKltype() { return kltype; }
	public void setKnowledgeId(String knowledgeId) { this.knowledgeId = knowledgeId; }
	/**
	 * Returns null when no reminder is held, so guard before calling getKnowDesc.
	 */
	public KnowledgeremindEntity getKnowledgeremind() { return knowledgeremind; }
	public String getKnowTitle() { return knowTitle; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLessonId() { return lessonId; }
	public void setLessonId(String lessonId) { this.lessonId = lessonId; }
	public ArrayList<RetEntity> getLessons() { return lessons; }
	public String getLessonType() { return lessonType; }
	public String getLevel() { return level; }
	public String getListImg() { return listImg; }
	public void setLoginUserName(String loginUserName) { this.loginUserName = loginUserName; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public String getManNums() { return manNums; }
	public String getMen() { return men; }
	public String getMethod() { return method; }
	public String getMusicTime() { return musicTime; }
	public String getMycircleId() { return mycircleId; }
	public void setMycircleId(String mycircleId) { this.mycircleId = mycircleId; }
	public String getName() { return name; }
	public String getNewold() { return newold; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getOfficeAddr() { return officeAddr; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public ArrayList<RetEntity> getOther() { return other; }
	public void setPageSize(String pageSize) { this.pageSize = pageSize; }
	public String getPainNum() { return painNum; }
	public String getPainRatio() { return painRatio; }
	public void setPainRatio(String painRatio) { this.painRatio = painRatio; }
	public String getPainTime() { return painTime; }
	public void setPatient(String patient) { this.patient = patient; }
	public String getPayState() { return payState; }
	public String getPeopleNum() { return peopleNum; }
	/**
	 * pid can be set but has no getter in this class.
	 */
	public void setPid(String pid) { this.pid = pid; }
	public String getPosition() { return position; }
	public void setPosition(String position) { this.position = position; }
	/**
	 * Returns the nested post as is; its own fields follow the same null-when-unset rule.
	 */
	public RetEntity getPost() { return post; }
	public String getProcessTime() { return processTime; }
	public String getProductDesc() { return productDesc; }
	public String getProductName() { return productName; }
	public void setProvince(String province) { this.province = province; }
	public String getPwd() { return pwd; }
	public void setQueryUserName(String queryUserName) { this.queryUserName = queryUserName; }
	public String getRelationId() { return relationId; }
	public void setRelationId(String relationId) { this.relationId = relationId; }
	public String getRelaxinfo() { return relaxinfo; }
	public String getRemark() { return remark; }
	public RetEntity getReplies() { return replies; }
	public String getReplyToName() { return replyToName; }
	/**
	 * Hands out the nested ret list itself; callers adding to it modify this entity.
	 */
	public ArrayList<RetEntity> getRet() { return ret; }
	public String getRule_Warn() { return rule_Warn; }
	public void setSeeuserId(String seeuserId) { this.seeuserId = seeuserId; }
	public void setSellerId(String sellerId) { this.sellerId = sellerId; }
	public String getSex() { return sex; }
	public String getSign() { return sign; }
	public void setSort(String sort) { this.sort = sort; }
	public String getSoundTime() { return soundTime; }
	public String getStartPage() { return startPage; }
	public String getStartTime() { return startTime; }
	public String getState() { return state; }
	public String getStatus() { return status; }
	public String getStoreID() { return storeID; }
	public void setStoreID(String storeID) { this.storeID = storeID; }
	public void setStype(String stype) { this.stype = stype; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getSum() { return sum; }
	/**
	 * sumLikes is public with this getter only; sumReply beside it has no accessor at all.
	 */
	public String getSumLikes() { return sumLikes; }
	public String getSuperBreathingId() { return superBreathingId; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getTime() { return time; }
	public String getTitile() { return titile; }
	public String getTitle() { return title; }
	public String getTitleImg() { return titleImg; }
	public ArrayList<RetEntity> getTop() { return top; }
	public ArrayList<RetEntity> getTopLeft() { return topLeft; }
	/**
	 * Null unless a topRight entity was set; unlike getTop it returns a single object.
	 */
	public RetEntity getTopRight() { return topRight; }
	public String getTraininfo() { return traininfo; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getUpdatedatetime() { return updatedatetime; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	/**
	 * userName is public and has both accessors, so all three ways of reaching it agree.
	 */
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * userNo is public with a getter but no setter; writes go to the field directly.
	 */
	public String getUserNo() { return userNo; }
	public String getValid_Etime() { return valid_Etime; }
	public String getValid_Stime() { return valid_Stime; }
	public String getVideo() { return video; }
	public void setVisittime(String visittime) { this.visittime = visittime; }
	public String getWeek() { return week; }
	public void setWeek(String week) { this.week = week; }
	public String getWomen() { return women; }
	public void setXqStatus(String xqStatus) { this.xqStatus = xqStatus; }
	public String getYouNickName() { return youNickName; }
	/**
	 * zuserName has only this setter; like the other setter-only fields, its value is carried
	 * along when the entity is parceled.
	 */
	public void setZuserName(String zuserName) { this.zuserName = zuserName; }

	/**
	 * Android finds a Parcelable's factory through a static field named CREATOR on the concrete
	 * class, so each subclass declares its own; creator rebuilds the entity by reading the
	 * serialized copy back and casting it to RetEntity.
	 */
	public static final Creator<RetEntity> CREATOR = creator(RetEntity.class);
}
