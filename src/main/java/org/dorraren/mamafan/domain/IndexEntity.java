package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class IndexEntity {


	/**
	 * Named staus, unlike the status field of the other response classes; code reading this class
	 * must use this name.
	 */
	public String staus;//请求状态，true/false
	public String error;//请求失败时返回的错误信息
	public String clientId;//客户端id
	public String pid;
	public Ret ret;//返回数据

	/**
	 * Each part of ret is independent and stays null until assigned.
	 */
	public class Ret{
		public Infos infos;//孕信息
		public ArrayList<Course> course;//课程
		public ArrayList<Advertisement> advertisement;//广告
		public ArrayList<Proposals> proposals;//建议
		public ArrayList<RetEntity> topic;//主题
	}

	public class Infos{
		public String id;//id
		public String height;//身高
		public String lastMenstruationDate;//末次月经日期
		public String proposal;//建议
		public String day;//天数
		public String week;//周数
		public String pushType;//推送方式
		public String ctime;
		public String babyAge;//宝宝年龄
		public String weight;//体重
		public String distanceDays;//距离天数
		/**
		 * Only this Infos has lastMenstruationDate and pregnancy; YunQiIndexEntity.Infos lacks
		 * both.
		 */
		public String pregnancy;//是否怀孕
	}

	public class Course{
		public String id;//id
		public String img;//图片
		public String sign;//标签
		public String isChoose;
		public String name;//名称
		public String type;//类型
		public String offset;//下标
		public String limit;
		public String currentPage;
		public String pageSize;
	}

	public class Advertisement{
		public String id;//id
		public String type;//类型
		public String url;//地址
		public String name;//名称
		public String info;//详情
		public String ctime;//创建时间
		public String img;//图片地址

	}

	/**
	 * Same fields as Advertisement but a separate type; the two are not assignable to each other.
	 */
	public class Proposals{
		public String id;//id
		public String type;//类型
		public String url;//地址
		public String name;//名称
		public String info;//详情
		public String ctime;//创建时间
		public String img;//图片地址
		
	}
}
