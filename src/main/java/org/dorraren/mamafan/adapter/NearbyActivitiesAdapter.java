/*
 * Binds a list of RetEntity activities to rows that show the name, organiser, address, participant
 * count, a time range and a remotely loaded picture. The constructor builds one set of image
 * options, and every row shares it. getView reads each entity's fields and formats its start and
 * end through the static getShowText, which other code can also call. Images load through the
 * ImageLoader singleton, from the inherited picture prefix joined with each entity's image path.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;

public class NearbyActivitiesAdapter extends MyBaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<RetEntity> items;
	protected DisplayImageOptions options1;

	public NearbyActivitiesAdapter(Activity context,
			ArrayList<RetEntity> items) {
		this.context = context;
		this.items = items;
		// The items list must be non-null. An empty one shows a single toast at construction and
		// leaves getCount at zero.
		if (items.size() < 1) {
			MyToast.showShort(context, "暂无活动");
		}
		inflater = LayoutInflater.from(context);
		// The no_pic drawable stands in while loading, for an empty path and on failure. A zero
		// corner radius leaves the bitmap unrounded, and results are cached in memory and on disk.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and never reuses convertView, so nothing set on an
		// earlier row carries into this one.
		View view = inflater.inflate(R.layout.adapter_nearby_activities, null);
		RetEntity ret = items.get(position);
		String address = ret.getAddress();// 地址
		String activityName = ret.getActivityName();// 活动名
		String createrName = ret.getCreaterName();
		String img_url = ret.getImg();
		String startTime = ret.getStartTime();
		String endTime = ret.getEndTime();
		String sum = ret.getSum();// 参加人数

		TextView tv_activity_name = (TextView) view
				.findViewById(R.id.tv_activity_name);
		TextView tv_createrName = (TextView) view
				.findViewById(R.id.tv_createrName);
		TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);
		tv_sum.setText(sum + "人参加");

		tv_activity_name.setText(activityName);
		tv_createrName.setText("发起人:" + createrName);
		tv_address.setText(address);
		tv_time.setText(getShowText(startTime, endTime));

		// 用图片加载工具类为条目中图片加载
		ImageLoader.getInstance().displayImage(picture + img_url, iv_photo,
				options1);

		view.setBackgroundResource(R.drawable.listview_selector_grey);
		return view;
	}

	/**
	 * Builds the time text. When daysBetween reports one or more days, the result is
	 * start_monthday start_weekDay--end_monthday end_weekDay start_hh_mm--end_hh_mm. Otherwise it
	 * is start_monthday start_weekDay, two spaces, then start_hh_mm---end_hh_mm. If any conversion
	 * throws ParseException, the stack trace is printed and the empty string is returned.
	 */
	public static String getShowText(String startTime, String endTime) {
		String text = "";
		try {
			String dateToString1 = MyDateUtils.getDateToString(startTime);
			String dateToString2 = MyDateUtils.getDateToString(endTime);
			System.out.println(dateToString1);
			System.out.println(dateToString2);

			String start_weekDay = MyDateUtils.getWeekDay(MyDateUtils
					.getDateToString(startTime));
			String start_monthday = MyDateUtils.getDateToString2(startTime);
			String end_weekDay = MyDateUtils.getWeekDay(MyDateUtils
					.getDateToString(endTime));
			String end_monthday = MyDateUtils.getDateToString2(endTime);

			String start_hh_mm = MyDateUtils.getDateToString3(startTime);
			String end_hh_mm = MyDateUtils.getDateToString3(endTime);

			System.out.println(dateToString1 + "---" + dateToString2);

			// 跨天的活动显示起止日期，否则只显示一天
			int daysBetween = MyDateUtils
					.daysBetween(dateToString1, dateToString2);
			// A count of zero or below takes the single-day branch.
			if (daysBetween > 0) {
				System.out.println("创建活动过程：" + daysBetween + "天");
				text = start_monthday + " " + start_weekDay + "--"
						+ end_monthday + " " + end_weekDay + " " + start_hh_mm
						+ "--" + end_hh_mm;
			} else {
				text = start_monthday + start_weekDay + "  " + start_hh_mm
						+ "---" + end_hh_mm;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return text;
	}

}
