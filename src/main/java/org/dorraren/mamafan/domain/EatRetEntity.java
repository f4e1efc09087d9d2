/*
 * Response wrapper listing food entries, each with its remarks. The nested types mirror
 * EatDetailRetEntity, but ret here is a list.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class EatRetEntity {
	
	public String error;
	public String status;
	public String clientId;
	public String pid;
	public ArrayList<Ret> ret;
	
	public class Ret{
		public String id;
		public String foodName;
		public ArrayList<FoodDoRemarks> foodDoRemarks;
		public String speciesId;
		public String detailsId;
		public String foodAlias;
		public String foodImg;
	}
		
	public class FoodDoRemarks{

		public String remark; 
		public String detailsId;
		public String id;
		public String ctime;
		/**
		 * type and state are ints and default to 0 until set.
		 */
		public int type;
		public int state;
		
	}

}
