/*
 * Lists knowledge categories, one inflated row per entry, showing its name. A recycled row is
 * reused when offered.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * 知识库分类列表：每行显示分类名称
 */
public class KnowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RetEntity> ret;

	public KnowAdapter(Context context, ArrayList<RetEntity> ret) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.ret = ret == null ? new ArrayList<RetEntity>() : ret;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_know, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(ret.get(position).getName());
		return convertView;
	}
}
