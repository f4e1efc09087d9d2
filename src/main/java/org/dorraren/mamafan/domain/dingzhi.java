/*
 * Response wrapper whose ret lists named, typed items with paging fields; sign is an int that
 * defaults to 0 until set.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class dingzhi {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public List<Ret> ret;

	public class Ret {
		public String id;
		public String name;
		public String type;
		public int sign;
		public String limit;
		public String offset;
		public String currentPage;
		public String pageSize;
	}

}
