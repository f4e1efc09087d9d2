/*
 * Shows nutrition knowledge items as rows with a title and the first attached picture. A
 * ViewHolder stored in each row's tag lets recycled rows reuse their views. The picture URL is the
 * constructor's prefix followed by the first attachment's resourceURL.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.Nnutrition;

public class NutritionAdapter extends BaseAdapter {
	private Activity context;
	private List<Nnutrition.Items> items;
	private String pic_url;
	private DisplayImageOptions options;
	private ViewHolder viewHolder;
	private TextView tv_title;
	private ImageView iv_photo;

	public NutritionAdapter(Activity context, List<Nnutrition.Items> items, String pic_url) {
		this.context = context;
		this.items = items;
		this.pic_url = pic_url;
		// These options use the loader's default displayer, with no rounding. no_picture covers
		// loading, empty paths and failures, and images cache in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_nutrition_item, null);
			viewHolder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// 给listview的偶数行置灰处理
		if (position % 2 != 0) {// 偶数
			// The background is set on every bind, so a recycled row takes the colour of its new
			// position.
			convertView.setBackgroundResource(R.drawable.listview_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}
		
		// 给条目赋值
		viewHolder.tv_title.setText(items.get(position).knowTitle);
		// 给第一张图片地址赋值
		this.items.get(position);
		// With no attachment the placeholder for an empty uri is shown instead.
		// knowledgeAtta must be non-null.
		if (this.items.get(position).knowledgeAtta.size() != 0) {
			String picture_url = pic_url
					+ this.items.get(position).knowledgeAtta.get(0).resourceURL;
			// 用图片加载工具类为条目中图片加载
			ImageLoader.getInstance().displayImage(picture_url,
					viewHolder.iv_photo, options);
		} else {
			// Passing null, rather than skipping the call, resets a recycled row's image view so
			// it does not keep the previous row's picture.
			ImageLoader.getInstance().displayImage(null,
					viewHolder.iv_photo, options);
		}
		
		return convertView;
	}

	/**
	 * Holds the two looked-up views of a row so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		ImageView iv_photo;
		TextView tv_title;
	}
}
