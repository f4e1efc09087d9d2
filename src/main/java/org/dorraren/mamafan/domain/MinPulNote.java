/*
 * Response wrapper whose ret lists card records carrying author, title, description and counts as
 * text; each Ret is Serializable.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;
import java.util.List;

public class MinPulNote {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public List<Ret> ret;

	public class Ret implements Serializable {
		public String img;
		public String id;
		public String nickName;
		public String createrName;
		public String total;
		public String district;
		public String sex;
		public String time;
		public String cardTitle;
		public String cardDesc;
		public String gesWeeks;
	}

}
