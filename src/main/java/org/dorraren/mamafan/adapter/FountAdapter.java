/*
 * Lists found posts, showing the title, the poster's name, the pregnancy week and the post time in
 * an inflated row. Rows are reused when the list offers a recycled view.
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
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;

/**
 * 发现的帖子列表：标题、发帖人、孕周和发帖时间
 */
public class FountAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RetEntity> ret;

	public FountAdapter(Context context, ArrayList<RetEntity> ret) {
		this.context = context;
		this.ret = ret;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null. It is read live, so changes to it
		// show up after the list redraws.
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
		// A new row is inflated only when no recycled row is given. Every field is then set again,
		// so a reused row never keeps an earlier post's text.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_found, null);
		}
		// A null week or time shows as blank. Otherwise week 12 reads "孕12周", and the time must be
		// an epoch-millisecond string parsed by parseLong before MyDateUtils formats it.
		RetEntity r = ret.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(TranscodingUtils.getUtf_8(r.getCardTitle()));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(r.getCreaterName());
		((TextView) convertView.findViewById(R.id.tv_weeks)).setText(r.getGesWeeks() == null ? "" : "孕" + r.getGesWeeks() + "周");
		((TextView) convertView.findViewById(R.id.tv_time)).setText(r.getTime() == null ? "" : MyDateUtils.getDateToString(Long.parseLong(r.getTime())));
		return convertView;
	}
}
