/*
 * Response wrapper pairing one Knowledge record with a list of resource URLs held in item objects.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;
import java.util.List;

public class MinKnow {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret {
		public List<item> resources;
		public Knowledge Knowledge;
	}

	public class Knowledge {
		public String attId;
		public String createrName;
		public String limit;
		public String offset;
		public String currentPage;
		public String pageSize;
		public String remark;
		public String knowTitle;
		public String createrId;
		public String knowSub;
		/**
		 * Raw List, so its elements are untyped Objects and need casts when read.
		 */
		public List knowledgeAtta;
		public String id;
		public String kltype;
		public String knowDesc;
	}

	/**
	 * Single-field holder for one resource URL.
	 */
	public class item implements Serializable {
		public String resourceURL;
	}
}
