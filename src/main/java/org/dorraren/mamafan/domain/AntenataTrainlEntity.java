/*
 * Response wrapper whose ret carries two RetEntity lists, relax and superbreathing, with status
 * kept as text.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class AntenataTrainlEntity {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret {
		public ArrayList<RetEntity> relax;
		public ArrayList<RetEntity> superbreathing;
	}
}
