/*
 * Lists floor replies, each row showing the author, the formatted creation time, the reply text,
 * the floor number, the original post title and the pregnancy week. getView parses the entry's
 * creation time, sets the texts and stripes rows by position. Row views are recycled through a
 * holder kept in the view's tag.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class MinFloorAdapter extends BaseAdapter {
	private ViewHolder viewHolder;
	private Activity context;
	private ArrayList<RetEntity> ret;
	private RetEntity minFloor;

	public MinFloorAdapter(Activity context, ArrayList<RetEntity> ret) {
		super();
		this.context = context;
		this.ret = ret;
	}

	@Override
	public int getCount() {
		return ret.size();
	}

	@Override
	public Object getItem(int position) {
		return ret.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call; when a view is recycled, it is replaced by the one
		// stored in the tag.
		viewHolder = new ViewHolder();
		minFloor = ret.get(position);
		// createTime must be a decimal string of epoch milliseconds; Long.parseLong throws on
		// anything else, including null.
		Date date = new Date(Long.parseLong(minFloor.getCreateTime()));

		// Formats as year-month-day, then 24-hour time to the second, in the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatDate = sdf.format(date);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_min_floor,
					null);
			viewHolder.tv_creatname = (TextView) convertView
					.findViewById(R.id.tv_creatname);
			viewHolder.tv_creattime = (TextView) convertView
					.findViewById(R.id.tv_creattime);
			viewHolder.tv_dece = (TextView) convertView
					.findViewById(R.id.tv_dece);
			viewHolder.tv_floor = (TextView) convertView
					.findViewById(R.id.tv_floor);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_week = (TextView) convertView
					.findViewById(R.id.tv_week);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_creatname.setText(minFloor.getCarduserName());
		viewHolder.tv_creattime.setText(formatDate );
		viewHolder.tv_dece.setText(minFloor.getCfDesc());
		// The floor, title and week are set inside fixed Chinese labels, so a floor of 5 shows as
		// 5楼.
		viewHolder.tv_floor.setText(minFloor.getFloor() + "楼");
		viewHolder.tv_title.setText("原帖：" + minFloor.getCardTitle());
		viewHolder.tv_week.setText("孕" + minFloor.getWeek() + "周");
		// Odd rows get the plain selector and even rows the grey one.
		if (position%2!=0) {
			convertView.setBackgroundResource(R.drawable.listview_selector);
		}else{
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}
		return convertView;
	}

	public static class ViewHolder {
		private TextView tv_title;
		private TextView tv_week;
		private TextView tv_creatname;
		private TextView tv_dece;
		private TextView tv_floor;
		private TextView tv_creattime;
	}

}
