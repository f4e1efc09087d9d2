/*
 * Response wrapper whose ret lists resource entries with names, URLs and tags.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class MoreMuse {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public ArrayList<Ret> ret;

	public class Ret {
		public String classId;
		/**
		 * days is the only int field and defaults to 0 until set.
		 */
		public int days;
		public String id;
		public String resourceName;
		public String resourceUrl;
		public String displayName;
		public String storeID;
		public String tags;
	}
}
