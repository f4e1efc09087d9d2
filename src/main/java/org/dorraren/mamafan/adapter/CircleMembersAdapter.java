/*
 * Lists circle members, showing the nickname (or the username when it is null), the avatar and a
 * gestational-weeks label. The label is computed from the birthday: it is formatted as a date
 * string, turned into a day count from today and then into the weeks text. Rows alternate between
 * two backgrounds, and the image options come from MyBaseAdapter.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyDateUtils;

public class CircleMembersAdapter extends MyBaseAdapter {
	private static final String TAG = "CircleMembersAdapter";
	private ArrayList<RetEntity> rets;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * This is overwritten by every getView call, so it refers only to the row bound most recently.
	 */
	private TextView tv_userName;

	public CircleMembersAdapter(Activity context, ArrayList<RetEntity> rets) {
		super();
		this.context = context;
		this.rets = rets;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of throwing.
		return rets == null ? 0 : rets.size();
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
		// Inflating against the parent with attachToRoot false applies the parent's layout params
		// without adding the view to it.
		View view = inflater.inflate(R.layout.adapter_circle_members, parent,
				false);

		tv_userName = (TextView) view.findViewById(R.id.tv_userName);
		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		TextView tv_gestational_weeks = (TextView) view
				.findViewById(R.id.tv_gestational_weeks);

		RetEntity ret = rets.get(position);
		// If the date string cannot be parsed, the value stays 0, and the weeks label is computed
		// from zero days.
		int daysBetween_fromtoday = 0;
		String time = MyDateUtils.getDateToString(ret.getBirthday());

		try {
			daysBetween_fromtoday = MyDateUtils.daysBetween_fromtoday(time);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (position % 2 == 0) {
			ll.setBackgroundResource(R.drawable.listview_selector);
		} else {
			ll.setBackgroundResource(R.drawable.listview_selector_grey);
		}

		String gestationalWeeks = MyDateUtils
				.getGestationalWeeks(daysBetween_fromtoday);
		tv_gestational_weeks.setText(gestationalWeeks);
		if (ret.getNickName() != null) {
			tv_userName.setText(ret.getNickName());
		} else {
			tv_userName.setText(ret.getUserName()); // 没有昵称时显示用户名
		}

		// The avatar URL is the picture prefix from MainActivity with the member's img appended.
		ImageLoader.getInstance().displayImage(
				MainActivity.getPicture() + ret.getImg(), iv_photo, options); // 头像
		return view;
	}
}
