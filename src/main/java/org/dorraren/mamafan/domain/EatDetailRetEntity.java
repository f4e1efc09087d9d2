/*
 * Response wrapper for one food entry with its remarks; here ret is a single object, unlike the
 * list in EatRetEntity.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class EatDetailRetEntity {
	
	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;
	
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
		 * type and state are ints, so 0 cannot be told apart from an unset value.
		 */
		public int type;
		public int state;
		
	}

}
