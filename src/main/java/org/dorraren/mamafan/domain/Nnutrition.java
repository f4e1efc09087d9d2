/*
 * Paged result holding only ret: page size and last and next markers as ints, plus knowledge items
 * that each carry attachment URLs.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;
import java.util.List;

public class Nnutrition {

	public Ret ret;

	public class Ret {
		public int pageSize;
		/**
		 * int fields default to 0, so an absent marker reads as 0.
		 */
		public int last;
		public int next;
		public List<Items> items;
	}

	public class Items {
		public String id;
		public String loaction;
		public String createrName;
		public String sort;
		public String knowTitle;
		public String remark;
		public String attid;
		public String knowDesc;
		public String knowSub;
		public List<KnowledgeAtta> knowledgeAtta;
		public String storeID;
	}

	public class KnowledgeAtta implements Serializable {
		public String resourceURL;
	}
}
