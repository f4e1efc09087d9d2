package org.dorraren.mamafan.domain;

import java.util.ArrayList;

public class DeliveryEntity {
	
	public String img;//图片
	public String name;//名称
	public String content;
	public String endTime; //结束时间
	public String state;//状态
	public String type;//类型
	/**
	 * Indentation nests nothing: every field below, including url, remark and level, belongs
	 * directly to DeliveryEntity.
	 */
	public ArrayList<DeliveryEntity> wechatUrl;
		public String url;//微信地址
	public String status;
	public String videoinfo;//视频描述
	public String video_Url;//视频地址
	public String videoimg;//视频的封面
	public ArrayList<DeliveryEntity> knowledge;
		public String remark;//描述
		public ArrayList<DeliveryEntity> video;
	/**
	 * ret and painInfo are DeliveryEntity again, so one type serves as both wrapper and payload.
	 */
	public DeliveryEntity ret;
		public String allScore;//综合评分（平均评分）
		public String score1;//舒服度
		public String score2;//安全性
		public String score3;//维护性
		public String price;//价格
		public String sumScore;//评分总和
		
		public String codeState;//扫描二维码是否关注公众号
		public String system;//搜索引擎
		
		public String isRed;//是否产生红点
		
		public ArrayList<DeliveryEntity> products;
			
		public DeliveryEntity painInfo;
	
			/**
			 * 疼痛指标
			 */
			public String level;
				
	
}
