/*
 * Shows each ResourceInfo's displayName in a single-text list row. The list and the Activity are
 * kept as given, and count, item and id are read straight from the list.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.deliverMusic;

public class musicAdapter extends BaseAdapter {
	private List<deliverMusic.ResourceInfo> resourceInfo;
	private Activity context;
	
	public musicAdapter(List<deliverMusic.ResourceInfo> resourceInfo,Activity context){
		super();
		this.resourceInfo = resourceInfo;
		this.context = context;
	}
	@Override
	public int getCount() {
		// The list must be non-null.
		return resourceInfo.size();
	}
	
	@Override
	public Object getItem(int position) {
		return resourceInfo.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no row is ever
		// reused.
		View view = View.inflate(context, R.layout.pupupwindow_list_item, null);
		TextView tv_list_name = (TextView) view.findViewById(R.id.tv_list_name);
		tv_list_name.setText(resourceInfo.get(position).displayName);
		return view;
	}
	
}
