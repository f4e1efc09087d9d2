/*
 * Lists the entries of ret grouped by pregnancy week and day, both worked out from each entry's
 * days value. A week or day label is shown only when it differs from the row above, so consecutive
 * rows read as one group under a single heading. Rows are recycled through a ViewHoller kept in
 * the view's tag, and a collect icon marks entries that carry a store id.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.MoreMuse;

/**
 * 更多缪斯列表的适配器
 */
public class MoreMuseAdapter extends MyBaseAdapter {

	private ArrayList<MoreMuse.Ret> ret;
	/**
	 * Scratch values for the row being bound, overwritten on each getView call.
	 */
	private int week;
	private String day;
	private Activity context;
	
	public MoreMuseAdapter(Activity context, ArrayList<MoreMuse.Ret> ret) {
		super();
		this.context = context;
		this.ret = ret;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return (null != ret && 0 != ret.size()) ? ret.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoller viewHolder = null ;
		// Inflates and caches the child views only when there is no row to reuse; a recycled row
		// gets its holder back from its tag.
		if(null == convertView){
			viewHolder = new ViewHoller();
			convertView = View.inflate(context, R.layout.adapter_more_muse, null);
			viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.tv_mess = (TextView) convertView.findViewById(R.id.tv_mess);
			viewHolder.iv_collect = (ImageView) convertView.findViewById(R.id.iv_collect);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHoller) convertView.getTag();
		}
		
		week = getWeek(position);
		day = getWeekDay(position);
		// Compares with the previous row: with days 8 and 9, both are in week 2, so the second row
		// hides the week label and shows day 2.
		if(position > 0 && week == getWeek(position - 1)){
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
		
		// The icon shows only when storeID is non-null, non-empty and not "0".
		if(null != ret.get(position).storeID && !ret.get(position).storeID.equals("0") && !TextUtils.isEmpty(ret.get(position).storeID))
			viewHolder.iv_collect.setVisibility(View.VISIBLE);
		else
			viewHolder.iv_collect.setVisibility(View.GONE);
		
		viewHolder.tv_mess.setText(ret.get(position).displayName);
		
		return convertView;
	}

	/**
	 * 返回第几周
	 */
	private int getWeek(int position){
		// Days are counted from 1, so a full multiple of 7 closes a week: days 7 gives week 1, 14
		// gives 2 and 15 gives 3.
		int id7 = ret.get(position).days % 7;
		int baseweek = ret.get(position).days;
		return (0 == id7) ? baseweek /7 : baseweek /7 + 1;
	}
	
	/**
	 * 返回第几天
	 */
	private String getWeekDay(int position){
		// The remainder is the day within the week, with 0 mapped to "7": days 14 gives "7" and 15
		// gives "1".
		int id7 = ret.get(position).days % 7;
		return (0 == id7) ? "7" : id7+"";
	}
	
	public static class ViewHoller{
		TextView tv_week,tv_day,tv_mess;	//周,日,多文
		ImageView iv_collect;				//收藏
	}
}
