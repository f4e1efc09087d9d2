/*
 * Response wrapper whose ret lists day and proposal pairs, both kept as text.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class DailyVariation {

	public String status;
	public String error;
	public String clientId;
	public String pid;
	public List<Ret> ret;

	public class Ret {
		public String proposal;
		public String day;
	}

}
