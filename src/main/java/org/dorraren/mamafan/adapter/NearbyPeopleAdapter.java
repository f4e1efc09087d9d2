/*
 * Fills a list of nearby users. Each row shows an avatar, a display name, a gender icon, a
 * distance-and-time line, and either a help request or a signature. getView copies the entity's
 * userName and nickName into instance fields before calling getNickNameOrUserName, which reads
 * those fields, so that method reflects whichever row was bound last. Text fields arrive
 * URL-encoded and are decoded as UTF-8 before display, and the distance is formatted by the static
 * showDistance.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.Logger;

/*
 * 附近的人的适配器类
 */
public class NearbyPeopleAdapter extends MyBaseAdapter {

	private static final String TAG = "NearbyPeopleAdapter";
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<RetEntity> items;
	private String userName;
	private String nickName;

	public NearbyPeopleAdapter(Activity context,
			ArrayList<RetEntity> nearbypeopleBeans) {
		this.context = context;
		this.items = nearbypeopleBeans;

		context.getLayoutInflater();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		Logger.i(TAG, "附近人人数：" + items.size());
		return items.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so callers cannot look up an
	 * entity through this adapter.
	 */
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
		// Each call inflates a new row, so the gender icons start in their layout state and only
		// one of them is switched to visible.
		View view = inflater.inflate(R.layout.adapter_nearby_people, null);

		RetEntity retEntity = items.get(position);
		String img = retEntity.getImg();// 图片
		userName = retEntity.getUserName();// 用户名
		nickName = retEntity.getNickName();// 昵称
		String helpInfo = retEntity.getHelpInfo();// 求助信息
		String sign = retEntity.getSign();// 签名
		String sex = retEntity.getSex();// 性别
		// distance must be a numeric string. Double.valueOf further down throws
		// NumberFormatException otherwise, and NullPointerException for null.
		String distance = retEntity.getDistance();// 距离
		String updatedatetime = retEntity.getUpdatedatetime();// 最近的时间

		String friendly_time = DataUtils.friendly_time(updatedatetime);
		Logger.i(TAG, "userName" + userName + "sex" + sex);

		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
		TextView tv_distance_time = (TextView) view
				.findViewById(R.id.tv_distance_time);
		TextView tv_helpinfo_or_sign = (TextView) view
				.findViewById(R.id.tv_helpinfo_or_sign);

		ImageView iv_01 = (ImageView) view.findViewById(R.id.iv_01);
		ImageView iv_02 = (ImageView) view.findViewById(R.id.iv_02);
		ImageView iv_03 = (ImageView) view.findViewById(R.id.iv_03);

		// If decoding throws, the stack trace is printed and the text view keeps its layout text.
		try {
			if (helpInfo != null && !helpInfo.equals("")) {
				// 有求助信息时优先显示求助信息
				Logger.i(TAG, "求助信息：" + helpInfo);
				helpInfo = URLDecoder.decode(helpInfo, "UTF-8");
				tv_helpinfo_or_sign.setText("[求助]" + helpInfo);
			} else {
				if (sign != null && !sign.equals("")) {
					Logger.i(TAG, "签名：" + sign);
					sign = URLDecoder.decode(sign, "UTF-8");
				}
				// Also reached when sign is null or empty, in which case that value is set
				// unchanged.
				tv_helpinfo_or_sign.setText(sign);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		tv_username.setText(getNickNameOrUserName());// 昵称为显示的名字
		// 显示用户性别
		if (sex != null && sex.equals("2")) {
			// Only the string "2" shows iv_01. Any other value, including null, shows iv_02.
			iv_01.setVisibility(View.VISIBLE);
		} else {
			iv_02.setVisibility(View.VISIBLE);
		}

		// 计算距离
		distance = showDistance(Double.valueOf(distance));// 距离
		tv_distance_time
				.setText(distance + " | " + friendly_time);// 显示用户距离+时间

		// 设置头像
		ImageLoader.getInstance().displayImage(picture + img, iv_photo,
				options);
		return view;
	}

	/**
	 * 根据米返回距离文字
	 */
	public static String showDistance(double distance) {
		// Below 1000 the raw double is printed with an m suffix, so 350 gives "350.0m". From 1000
		// up it is divided by 1000 and formatted with at most one decimal, so 1234 gives "1.2km"
		// and 1000 gives "1km".
		String distanceStr = "";
		if (distance < 1000) {
			distanceStr = String.valueOf(distance) + "m";
		} else {
			DecimalFormat decimalFormat = new DecimalFormat("#.#");
			distanceStr = String.valueOf(decimalFormat
					.format(distance / 1000.0)) + "km";
		}
		return distanceStr;
	}

	/**
	 * 获得昵称或者用户名
	 */
	public String getNickNameOrUserName() {
		// Prefers a non-empty nickName over userName and decodes the chosen one. If both are null
		// or empty, or decoding throws, it logs and returns the empty string.
		if (nickName != null && !nickName.equals("")) {
			try {
				return URLDecoder.decode(nickName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (userName != null && !userName.equals("")) {
			try {
				return URLDecoder.decode(userName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Logger.i(TAG, "昵称和用户名都是null");

		return "";
	}
}
