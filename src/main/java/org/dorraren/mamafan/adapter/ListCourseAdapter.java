/*
 * Supplies a fixed count of 50 rows, each inflated from the course layout, with its image and text
 * views stored in a holder on the view. getView sets no data on these views, so every row shows
 * the layout as inflated. getItem returns null and getItemId returns 0 for every position.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.dorraren.mamafan.R;

public class ListCourseAdapter extends BaseAdapter {
	private Activity context;

	public ListCourseAdapter(Activity context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count does not depend on any data, so the list always shows 50 rows.
		return 50;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		// A row is inflated only when there is no view to recycle; a recycled view already carries
		// its holder as its tag, so the lookups run once per view.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_course_adapter,
					null);
			viewHoder = new ViewHoder();
			viewHoder.iv_item_image = (ImageView) convertView
					.findViewById(R.id.iv_item_image);
			viewHoder.iv_charge = (ImageView) convertView
					.findViewById(R.id.iv_charge);
			viewHoder.iv_video = (ImageView) convertView
					.findViewById(R.id.iv_video);
			viewHoder.iv_voice = (ImageView) convertView
					.findViewById(R.id.iv_voice);
			viewHoder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHoder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		return convertView;
	}

	public static class ViewHoder {
		private ImageView iv_item_image;
		private ImageView iv_charge;
		private ImageView iv_video;
		private ImageView iv_voice;
		private TextView tv_title;
		private TextView tv_content;
	}
}
