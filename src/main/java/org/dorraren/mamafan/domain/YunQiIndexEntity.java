/*
 * Response wrapper for a home-style page. Its ret bundles an Infos record, course and
 * advertisement lists, single superbreathing and relax items, and RetEntity lists for fetal
 * education and doctor voice.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class YunQiIndexEntity {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public Ret ret;


	public class Ret{
		public Infos infos;
		public ArrayList<Course> course;
		public ArrayList<Advertisement> advertisement;
			/**
			 * Unlike in AntenataTrainlEntity, superbreathing and relax here are single objects,
			 * not lists.
			 */
			public Superbreathing superbreathing;
			public RetEntity relax;
		/**
		 * knowledge reuses the Advertisement type, so its items carry id, url, name, info and
		 * image fields.
		 */
		public ArrayList<Advertisement> knowledge;
		public ArrayList<RetEntity> fetalEdu;
		public ArrayList<RetEntity> doctorVoice;
	}

	public class Infos{
		public String id;
		public String height;
		public String proposal;
		public String day;
		public String week;
		public String pushType;
		public String ctime;
		public String babyAge;
		public String weight;
		public String distanceDays;
	}

	public class Course{
		public String id;
		public String img;
		public String sign;
		public String isChoose;
		public String name;
		public String type;
		public String offset;
		public String limit;
		public String currentPage;
		public String pageSize;
	}

	public class Advertisement{
		public String id;
		public String type;
		public String url;
		public String name;
		public String info;
		public String ctime;
		public String img;

	}

	/**
	 * Summary of one breathing item, referenced from Ret.
	 */
	public class Superbreathing{
		public String superBreathingId;
		public String relaxinfo;
		public String image;
		public String name;
	}
}
