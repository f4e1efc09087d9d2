/*
 * Turns a list of RetEntity rows into list rows that show a formatted creation time and a title,
 * with alternating backgrounds. getView inflates adapter_min_know only when no view is recycled
 * and keeps its TextViews in a ViewHolder stored as the view's tag.
 */
package org.dorraren.mamafan.activity;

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

public class MinKnowAdapter extends BaseAdapter {
	private Activity context;
	public MinKnowAdapter(Activity context,ArrayList<RetEntity> ret) {
		this.context=context;
		this.ret=ret;
	}
	private ViewHolder viewHolder;
	private ArrayList<RetEntity> ret;
	private String Kltype;//知识类型
	private String createtime;//创建时间
	private String knowtitle;//知识标题
	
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
		// The row position also serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder=new ViewHolder();
		Kltype = ret.get(position).getKltype();
		createtime = ret.get(position).getCreateTime();
		// createTime is read as epoch milliseconds; for example, "1000" is one second after the
		// epoch, formatted in the device's time zone. A non-numeric value throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(createtime));
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatDate=sdf.format(date);
		knowtitle=ret.get(position).getKnowTitle();
		if(convertView==null){
			convertView=View.inflate(context, R.layout.adapter_min_know, null);
			viewHolder.tv_kltype=(TextView)convertView.findViewById(R.id.tv_kltype);
			viewHolder.tv_createtime=(TextView)convertView.findViewById(R.id.tv_createtime);
			viewHolder.tv_knowtitle=(TextView)convertView.findViewById(R.id.tv_knowtitle);
			convertView.setTag(viewHolder);
		}else{
			// A recycled row reuses its stored holder and skips findViewById.
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.tv_createtime.setText(formatDate);
		viewHolder.tv_knowtitle.setText(knowtitle);
		// Positions count from 0: position 0 gets the grey selector, position 1 the plain one,
		// position 2 grey again.
		if ((position % 2) != 0) {
			// item中偶数行的背景色
			convertView.setBackgroundResource(R.drawable.listview_selector);
		} else {
			// item中奇数行的背景色
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}
		return convertView;
	}
	/**
	 * Holds the row's TextViews so that recycled views are not searched again.
	 */
	public final class ViewHolder{
		private TextView tv_kltype;//知识类型
		private TextView tv_createtime;
		private TextView tv_knowtitle;
		
	}

}
