/*
 * Response wrapper for one class. Its ret holds descriptive fields and three lists: classinfo
 * steps, classinteraction entries and resourceInfos. Each Classinfo step carries its own
 * resourceList. Ret, ResuorceInfos and Classinfo are inner classes bound to an enclosing instance,
 * while Classinteraction and ResourceList are static and can be created on their own.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;
import java.util.List;

public class Muse {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret {
		public String id;
		public String name;
		public String is_Del;
		public String ctime;
		public String illustrate;
		public List<Classinfo> classinfo;
		public String order_Type_Id;
		public String limit;
		public String pageSize;
		public String offset;
		public String currentPage;
		public List<Classinteraction> classinteraction;
		public List<ResuorceInfos> resourceInfos;
	}

	/**
	 * A static subclass of SerializedParcelable, so instances exist without an enclosing Muse
	 * object.
	 */
	public static class Classinteraction extends SerializedParcelable {
		public String id;
		public String class_Id;
		public String classtaskId;
		public String user_Id;
		public String name;
		public String img;
		public String video;
		public String sounds;
		public String soundTime;
		public String ctime;
		public String content;
		public String videoChar;
		public String days;

		/**
		 * Built from this class's own Class object. A copied or subclassed type must pass its own
		 * class rather than reuse this field.
		 */
		public static final Creator<Classinteraction> CREATOR = creator(Classinteraction.class);
	}

	/**
	 * Has the same 23 fields as ResourceList, but is Serializable instead of parcelable and is
	 * bound to an enclosing Muse.
	 */
	public class ResuorceInfos implements Serializable {
		public String id;
		public String resourceName;
		public String resource_Id;
		public String useScene;
		public String createrId;
		public String seriesId;
		public String pageSize;
		public String brandId;
		public String resourceCode;
		public String createrName;
		public String resourceType;
		public String createDateTime;
		public String isDeleteFlag;
		public String remark;
		public String lyrics;
		public String resourceUrl;
		public String tags;
		public String displayName;
		public String expandedName;
		public String limit;
		public String storeID;
		public String offset;
		public String currentpage;
	}

	public class Classinfo {
		public String step;
		public String id;
		public String ctime;
		public String name;
		public String content;
		public String is_Del;
		public String vdayid;
		public String class_Type_Id;
		public String sounds;
		public String imag;
		/**
		 * The media flags are text, so a check must compare strings rather than test a boolean.
		 */
		public String isImg;
		public String isChar;
		public String isSound;
		public String isVideo;
		public String method;
		public String task;
		public String role;
		public String storeID;
		public List<ResourceList> resourceList;
	}

	public static class ResourceList extends SerializedParcelable {
		public String id;
		public String resource_Id;
		public String useScene;
		public String createrId;
		public String seriesId;
		public String pageSize;
		public String brandId;
		public String resourceCode;
		public String createrName;
		public String resourceType;
		public String createDateTime;
		public String isDeleteFlag;
		public String remark;
		public String lyrics;
		public String resourceUrl;
		public String tags;
		public String displayName;
		public String resourceName;
		public String expandedName;
		public String limit;
		public String storeID;
		public String offset;
		public String currentpage;

		/**
		 * Follows the same pattern as Classinteraction.CREATOR, with the creator keyed to
		 * ResourceList.class.
		 */
		public static final Creator<ResourceList> CREATOR = creator(ResourceList.class);
	}
}
