/*
 * Binds each RetEntity of a knowledge list to one row showing its creation time and title, and
 * reuses row views through a ViewHolder kept in each view's tag.
 */
package org.dorraren.mamafan.activity.personcenter;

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
	private ArrayList<RetEntity> ret;
	private String Kltype;
	private String createtime;
	private String knowtitle;
	private ViewHolder viewHolder;
	
	public MinKnowAdapter(Activity ct,ArrayList<RetEntity> ret){
		this.context = ct;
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh holder is made on each call but is replaced by the tag's holder when convertView
		// is recycled, so the view lookups run only for newly inflated rows.
		viewHolder = new ViewHolder();
		Kltype = ret.get(position).getKltype();
		createtime = ret.get(position).getCreateTime();
		
		// createTime must be a decimal count of milliseconds since the epoch, since Long.parseLong
		// throws on anything else. The date is formatted in the device's default time zone.
		Date date = new Date(Long.parseLong(createtime));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatDate = sdf.format(date);
		
		knowtitle = ret.get(position).getKnowTitle();
		if(convertView==null){
			convertView = View.inflate(context,R.layout.adapter_min_know,null);
			viewHolder.tv_kltype = (TextView) convertView.findViewById(R.id.tv_kltype);
			viewHolder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
			viewHolder.tv_knowtitle = (TextView) convertView.findViewById(R.id.tv_knowtitle);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		viewHolder.tv_createtime.setText(formatDate);
		viewHolder.tv_knowtitle.setText(knowtitle);
		
		// Rows alternate backgrounds: even positions, starting at 0, get the grey selector and odd
		// positions get the plain one. Setting a background in both branches also resets recycled
		// rows.
		if(position%2!=0){
			convertView.setBackgroundResource(R.drawable.listview_selector);
		}
		else {
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}
		
		return convertView;
	}
	public final class ViewHolder{
		private TextView tv_kltype;
		private TextView tv_createtime;
		private TextView tv_knowtitle;
	}

}
