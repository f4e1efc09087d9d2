/*
 * Response wrapper whose ret pairs an Info block with two lists: resList entries, each carrying
 * ResourceInfo media records, and uterList timing records.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

/**
 * 孕路行伴的数据封装
 *
 */
public class deliverMusic {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret {
		public List<ResList> resList;
		public List<UterList> uterList;
		public Info info;
	}

	/**
	 * Differs from TrainingNewMusic.Info by having info and process instead of trainInfo, features
	 * and mode.
	 */
	public class Info {
		public String id;
		public String info;
		public String process;
		public String ctime;
		public String ratio;
	}

	/**
	 * Has the same eight fields as RecordReEntity.Ret but is a separate type, so values must be
	 * copied field by field to move between them.
	 */
	public class UterList {
		public String duration;
		public String endTime;
		public String id;
		public String stratTime;
		public String intervalTime;
		public String userId;
		public String ctime;
		public String ratio;
	}

	/**
	 * Matches TrainingNewMusic.Resource field for field, including the text flags is_Simulation
	 * and is_Pain.
	 */
	public class ResList {
		public String id;
		public String week;
		public String birth_Process;
		public String is_Simulation;
		public String is_Pain;
		public String cm;
		public String ctime;
		public String limit;
		public String offset;
		public String currentPage;
		public String pageSize;
		public List<ResourceInfo> resourceInfo;
	}

	public class ResourceInfo {
		public String limit;
		public String offset;
		public String createrName;
		public String pageSize;
		public String brandId;
		public String resourceCode;
		/**
		 * Lowercase currentpage, unlike currentPage in ResList.
		 */
		public String currentpage;
		public String resourceType;
		public String createDateTime;
		public String isDeleteFlag;
		public String id;
		public String lyrics;
		public String resourceUrl;
		public String tags;
		public String storeID;
		public String displayName;
		public String resourceName;
		public String expandedName;
		public String seriesId;
		public String createrId;
		public String remark;
		public String useScene;
	}

}
