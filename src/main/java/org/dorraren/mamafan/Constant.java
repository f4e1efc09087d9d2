package org.dorraren.mamafan;

/** 请求中用到的常量 */
public class Constant {
	/** 圈子类型：0 我的(本城市) 1 医院 2 同龄 3 话题 */
	public static String[] circleType = { "0", "1", "2", "3" };
	/** 附件类型：0 无 1 图片 */
	public static String[] attType = { "0", "1" };
	/** 活动类型：0 全部 1 讲座 2 聚会 3 亲子游 */
	public static String[] activityType = { "0", "1", "2", "3" };
	/** 课程定制已保存，胎教页需重新加载 */
	public static boolean IS_FINISH = false;
	/** 互动已完成，胎教页轮播需重新加载 */
	public static boolean PAGER_IS_FINISH = false;
	/** 孕期测试首页（页面实际加载服务器返回的 retUrl） */
	public static String yun_qi_test_index_html_url = "/app-resource/resources/html/yunqi_test_index.html";
}
