/*
 * Data holder in which ret carries four state strings and a list of RetList entries, and each
 * RetList holds its own list of ResourceInfo records. The shape follows musicDelivery's Item and
 * ResourceInfo, with extra is_Simulation and week fields on each entry.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

/**
 * 培训音乐实体类
 * 
 * 
 */
public class trainingMusic {

	public class Ret {
		public String state2;
		public String state1;
		public String state4;
		public String state3;
		public List<RetList> retList;
	}
	public class RetList {
		public String id;
		public String cm;
		public String birth_Process;
		public String is_Pain;
		public String currentPage;
		public String offset;
		public String pageSize;
		public String limit;
		public String is_Simulation;
		public String week;
		public String ctime;
		public List<ResourceInfo> resourceInfo;
	}
	
	/**
	 * The page field is spelled currentpage in lower case here, where musicDelivery.ResourceInfo
	 * uses currentPage. Field names are matched exactly as written.
	 */
	public class ResourceInfo {
		public String id;
		public String seriesId;
		public String brandId;
		public String useScene;
		public String tags;
		public String resourceName;
		public String resourceType;
		public String expandedName;
		public String displayName;
		public String resourceUrl;
		public String remark;
		public String createrId;
		public String createrName;
		public String createDateTime;
		public String lyrics;
		public String currentpage;
		public String pageSize;
		public String limit;
		public String offset;
		public String isDeleteFlag;
		public String storeID;
		public String resourceCode;
	}
	
	public String error;
	
	public String status;
	
	public String clientId;
	
	public String pid;
	
	public Ret ret;
	
	
}
