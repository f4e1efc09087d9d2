/*
 * Shows strings as generated padded and centred TextViews in a drop-down. The row at
 * checkItemPosition gets highlight colours, and setCheckItem moves the highlight and redraws the
 * list.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉菜单里的文字列表，setCheckItem选中的一项高亮
 */
public class ListDropDownAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	/**
	 * Starts at 0, so the first entry is highlighted until setCheckItem is called.
	 */
	private int checkItemPosition = 0;

	public ListDropDownAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setCheckItem(int position) {
		checkItemPosition = position;
		// Asks the attached list to redraw, so the old highlighted row loses its colours and the
		// new one gains them.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always the TextViews created below, so the cast holds. Padding and
		// gravity are set only once, when a view is first created.
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			text.setGravity(Gravity.CENTER);
		}
		text.setText(list.get(position));
		// Both text and background colours are set on every call, because a recycled view could
		// otherwise keep the highlight of the row it showed before.
		text.setTextColor(position == checkItemPosition ? Color.parseColor("#FF6699") : Color.parseColor("#111111"));
		text.setBackgroundColor(position == checkItemPosition ? Color.parseColor("#F5F5F5") : Color.WHITE);
		return text;
	}
}
