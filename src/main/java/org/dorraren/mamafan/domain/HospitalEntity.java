/*
 * Response wrapper for one profile record. Its ret mixes single text fields with lists of
 * patients, doctors, frankly and reply entries, plus an infoimgs array.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class HospitalEntity {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;

	public class Ret{
		public String id;
		public String name;
		public String title;
		public String img;
		public String level;
		public String nickName;
		public String stage;
		public String forte;
		public String remark;
		public String birthday;
		public String sellerName;
		public String isFollow;
		public ArrayList<Patients> patients;
		public ArrayList<RetEntity> doctors;
		public ArrayList<RetEntity> frankly;
		/**
		 * A plain array rather than a list, so it has a fixed length and may be null.
		 */
		public String[] infoimgs;
		public ArrayList<RetEntity> reply;
	}

	/**
	 * Serializable patient visit record, kept in the patients list of Ret.
	 */
	public class Patients implements Serializable {
		public String id;
		public String nickName;
		public String ctime;
		public String img;
		public String userId;
		public String sellerId;
		public String doctorName;
		public String visittime;
		public String birthday;
		public String userName;
		public String stage;
		public String patient;
	}
	
}
