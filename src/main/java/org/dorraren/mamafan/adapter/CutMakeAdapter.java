/*
 * Adapts a list of RetEntity clip records to a ListView whose rows alternate between two layouts,
 * each showing a rounded image, an optional creation date and a week label. The constructor builds
 * one shared set of DisplayImageOptions. getView picks the layout from getItemViewType, stores the
 * three child views in a ViewHolder kept as the row's tag, and then binds the text and starts an
 * image load. Because getViewTypeCount reports two types, a recycled row passed to getView comes
 * from the same layout as the position being bound, so its cached holder matches.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;

public class CutMakeAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Backing list read directly by getCount and getView. It is held by reference, so changes made
	 * to it appear once the list is refreshed.
	 */
	private ArrayList<RetEntity> resultList;
	/**
	 * Shared image options: cut_bg is shown while loading and for empty or failed URIs, images are
	 * cached in memory and on disk, and corners are rounded with a radius of 100.
	 */
	private DisplayImageOptions options;

	private static final String TAG = "CutMakeAdapter";

	public CutMakeAdapter(Context mContext, ArrayList<RetEntity> resultList) {
		super();
		this.mContext = mContext;
		this.resultList = resultList;
		Logger.i(TAG, "长度：" + this.resultList.size());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cut_bg)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.cut_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.cut_bg)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(100)) // 圆角
				.build();// 构建完成
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 指定 view 的类型
	 */
	@Override
	public int getItemViewType(int position) {
		// Even positions use type 0 (item_cut_one) and odd positions use type 1 (item_cut_two), so
		// the two layouts alternate down the list.
		return position % 2 == 0 ? 0 : 1;
	}

	/**
	 * 返回 view 的种类
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolder {
		private ImageView imageView; // 图片
		private TextView tv1, tv2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RetEntity ret = resultList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(mContext, R.layout.item_cut_one,
						null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_cut_iv1);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.item_cut_tv11);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.item_cut_tv1);
				break;

			case 1:
				convertView = View.inflate(mContext, R.layout.item_cut_two,
						null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_cut_iv2);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.item_cut_tv21);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.item_cut_tv2);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Week numbers count down from the list size: with 5 records, position 0 shows 5 and
		// position 4 shows 1.
		holder.tv2.setText("孕" + (resultList.size() - position) + "周");
		// Each image URL is this prefix joined to the record's relative image path.
		String main_url = MainActivity.getPicture();
		// The date text is set only when a creation time exists.
		if (ret.getCreatedateTime() != null) {
			holder.tv1.setVisibility(View.VISIBLE);
			Logger.i(TAG,
					"剪辑创建时间："
							+ MyDateUtils.getDateToString((ret
									.getCreatedateTime())));
			holder.tv1.setText(MyDateUtils.getDateToString((ret
					.getCreatedateTime())));
		}
		Logger.i(TAG, "剪辑列表的图：" + main_url + resultList.get(position).getImg());
		Logger.i(TAG, "剪辑列表的图2：" + main_url + ret.getImg());
		ImageLoader.getInstance().displayImage(
				main_url + resultList.get(position).getImg(),
				holder.imageView, options);
		return convertView;
	}
}
