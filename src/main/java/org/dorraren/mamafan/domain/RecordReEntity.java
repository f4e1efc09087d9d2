/*
 * Response wrapper listing timed records with start, end, duration, interval and ratio. Unlike
 * most wrappers here, it has no clientId field.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class RecordReEntity {

	/**
	 * error错误返回参数status：状态true，false；pid服务器端操作方法标识符
	 * ret记录信息：ctime,duration,endTime,id,intervalTime,ratio,stratTime, userId
	 */
	public String error;
	public String status;
	public String pid;
	public List<Ret> ret;
	
	public class Ret{

		public String ctime;
		public String duration;
		public String endTime;
		public String id;
		public String intervalTime;
		public String stratTime;
		public String userId;
		public String ratio;
		
	}

}
