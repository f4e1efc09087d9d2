/*
 * Holder for a pregnancy week, a day and a progress value, set once in the constructor and exposed
 * only through getters.
 */
package org.dorraren.mamafan.widget;

/**
 * 孕周信息：第几周、第几天，以及0-5的进度格数
 */
public class GestateWeekInfo {

	private int week;
	private int day;
	private int progress;

	public GestateWeekInfo(int week, int day, int progress) {
		this.week = week;
		this.day = day;
		this.progress = progress;
	}

	public int getWeek() {
		return week;
	}

	public int getDay() {
		return day;
	}

	public int getProgress() {
		return progress;
	}
}
