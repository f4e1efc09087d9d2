/*
 * Response wrapper for a training page. Its ret pairs one Info block with a list of Resource
 * entries, each listing its ResourceInfo media records. The Resource and ResourceInfo shapes match
 * ResList and ResourceInfo in deliverMusic field for field, yet they are separate types.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class TrainingNewMusic {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret {
		public Info info;
		public List<Resource> resource;
	}

	public class Resource {
		public String id;
		public String week;
		public String birth_Process;
		/**
		 * Flags such as is_Simulation and is_Pain are text, not booleans.
		 */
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

	public class Info {
		public String id;
		public String trainInfo;
		public String features;
		public String ratio;
		public String mode;
		public String ctime;
	}

	public class ResourceInfo {
		public String limit;
		public String offset;
		public String createrName;
		public String pageSize;
		public String brandId;
		public String resourceCode;
		/**
		 * Lowercase currentpage here versus currentPage in Resource, so the two keys differ in
		 * case.
		 */
		public String currentpage;
		public String resourceType;
		public String createDateTime;
		public String isDeleteFlag;
		public String id;
		public String lyrics;
		public String resourceUrl;
		public String tags;
		public String displayName;
		public String resourceName;
		public String expandedName;
		public String storeID;
		public String seriesId;
		public String createrId;
		public String remark;
		public String useScene;
	}
}
