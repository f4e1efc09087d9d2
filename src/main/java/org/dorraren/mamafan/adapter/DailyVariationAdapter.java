/*
 * Lists DailyVariation.Ret entries, each with its proposal text, under week and day headings
 * computed from the entry's day number. getView works out the week and day for a row and for the
 * row above it. A heading is shown only when it differs from the previous row, so consecutive
 * entries from one week or day read as a single grouped block.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.DailyVariation;

public class DailyVariationAdapter extends MyBaseAdapter{

	private Activity context;
	private List<DailyVariation.Ret> ret;
	/**
	 * Scratch values that are rewritten on every getView call and carry nothing between rows.
	 */
	private int week;
	private String day;
	
	public DailyVariationAdapter(Activity context,List<DailyVariation.Ret> ret){
		this.context = context;
		this.ret = ret;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		if(ret!=null){
			if(ret.size()!=0){
				return ret.size();
			}else{
				return 0;
			}
		}else{
			return 0;
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoller viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHoller();
			convertView = View.inflate(context, R.layout.adapter_daily_variation, null);
			viewHolder.tv_week =  (TextView) convertView.findViewById(R.id.tv_week);
			viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.tv_mess = (TextView) convertView.findViewById(R.id.tv_mess);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHoller) convertView.getTag();
		}
		
		week = getWeek(position);
		day = getWeekDay(position);
		
		// 与上一条同周（或同天）时隐藏重复的周（天）标题
		if((position > 0)&&(week == getWeek(position - 1))){
			viewHolder.tv_week.setVisibility(View.GONE);
			if(day.equals(getWeekDay(position - 1))){
				viewHolder.tv_day.setVisibility(View.GONE);
			}else{
				viewHolder.tv_day.setVisibility(View.VISIBLE);
				viewHolder.tv_day.setText("第"+day+"天");
			}
		}else{
			viewHolder.tv_week.setVisibility(View.VISIBLE);
			viewHolder.tv_week.setText("第"+week+"周");
			viewHolder.tv_day.setVisibility(View.VISIBLE);
			viewHolder.tv_day.setText("第"+day+"天");
		}
		viewHolder.tv_mess.setText(ret.get(position).proposal);
		return convertView;
	}
	
	/**
	 * Maps a 1-based day count to its week. Day 14 gives 14 % 7 = 0, so the week is 14 / 7 = 2.
	 * Day 15 gives 15 / 7 + 1 = 3. The day string must parse as an integer, or parseInt throws.
	 */
	private int getWeek(int position) {
		int weekday = Integer.parseInt(ret.get(position).day) % 7;
		int baseweek = Integer.parseInt(ret.get(position).day);
		if (weekday == 0) {
			return baseweek / 7;
		} else {
			return baseweek/7 + 1;
		}
	}
	/**
	 * Returns the day within the week, 1 to 7 for positive day counts: day 14 gives "7" and day 15
	 * gives "1".
	 */
	private String getWeekDay(int position) {
		int weekday = Integer.parseInt(ret.get(position).day) % 7;
		if (weekday == 0) {
			return "7";
		} else {
			return weekday+"";
		}
	}
	
	public static class ViewHoller {
		TextView tv_week;
		TextView tv_day;
		TextView tv_mess;
	}
}
