/*
 * Lists RetEntity items in a ListView, inflating a new row on every getView call. Each row shows
 * the name followed by two dashes, the method text and a large image. A red star marks items whose
 * finish flag is anything but 0. The image URL is MainActivity.getPicture() followed by the
 * entity's bigImg path.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class TodayTeagyoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<RetEntity> list;
	private DisplayImageOptions options;

	public TodayTeagyoAdapter(Context context, List<RetEntity> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// EXACTLY_STRETCHED scales the decoded image to the exact target size, stretching it if
		// needed. The no_pic drawable fills in while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片以如何的编码方式显示
				.build();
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
		// Every row reports id 0, so the id cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_today_new_list, null);
		TextView topTv = (TextView) convertView.findViewById(R.id.today_item_top_tv);
		TextView centerTv = (TextView) convertView.findViewById(R.id.today_item_cent_tv);
		ImageView iv = (ImageView) convertView.findViewById(R.id.today_item_rigth_iv);
		ImageView today_item_left_iv=(ImageView)convertView.findViewById(R.id.today_item_left_iv);
		RetEntity entity = list.get(position);
		String string = entity.getImg();
		// Any finish flag other than 0 gets the red star. With 0, the left icon keeps the layout's
		// default background. getIsFinish must not return null here.
		if(!entity.getIsFinish().equals("0")){
			today_item_left_iv.setBackgroundResource(R.drawable.red_solid_star);
		}
		// The base URL is fetched for each row, so a change to it shows up on the next redraw.
		ImageLoader.getInstance().displayImage(MainActivity.getPicture()+entity.getBigImg(), iv, options);
		topTv.setText(entity.getName()+"--");
		String method = entity.getMethod();
		centerTv.setText(method);
		return convertView;
	}
}
