/*
 * Shows food entries in a ListView. Each row has a picture, the food name and alias, and a strip
 * of stage tags with one tag per entry in foodDoRemarks. The constructor prepares the image
 * options, three status icons and four stage labels once, and getView reuses them to rebuild the
 * tag strip on every bind.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.EatRetEntity;

public class EatAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<EatRetEntity.Ret> ret;
	private DisplayImageOptions options1;
	private TextView textView;
	/**
	 * Stage labels indexed by a remark's type; a type outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] type;
	/**
	 * Status icons indexed by a remark's state: 0 is eat_no, 1 is eat_yes and 2 is eat_if. Any
	 * other value throws.
	 */
	private Drawable[] imgs1;
	/**
	 * Image host prefix read once at construction; each food image URL is this prefix followed by
	 * foodImg.
	 */
	private String picture_url;
	public EatAdapter(Activity context, ArrayList<EatRetEntity.Ret> ret) {
		this.context = context;
		this.ret = ret;
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_picture) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.no_picture)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.no_picture) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(0))//是否设置为圆角，弧度为多少
		.build();
		imgs1 = new Drawable[] {
				context.getResources().getDrawable(R.drawable.eat_no),
				context.getResources().getDrawable(R.drawable.eat_yes),
				context.getResources().getDrawable(R.drawable.eat_if),
		};
		type = new String[] {
				"孕期",
				"月子",
				"哺乳期",
				"婴儿"};
		picture_url = MainActivity.getPicture();
	}
	
	

	@Override
	public int getCount() {
		// ret is dereferenced directly here, so the list passed to the constructor must not be
		// null.
		return ret.size() == 0 ? 0:ret.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_eat_list, null);
			viewHolder.iv_item_image =  (ImageView) convertView.findViewById(R.id.iv_item_image);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_mess = (TextView) convertView.findViewById(R.id.tv_mess);
			viewHolder.ll_add = (LinearLayout) convertView.findViewById(R.id.ll_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_title.setText(ret.get(position).foodName);
		viewHolder.tv_mess.setText(ret.get(position).foodAlias);
		
		ImageLoader.getInstance().displayImage(picture_url + ret.get(position).foodImg, viewHolder.iv_item_image, options1);
		
		// A recycled row still holds the tags of the item it showed before. Clearing it first
		// stops tags from piling up across binds.
		viewHolder.ll_add.removeAllViews();
		for (int i = 0; i < ret.get(position).foodDoRemarks.size(); i++) {
			View textview = View.inflate(context, R.layout.adapter_eat_add, null);
			TextView tv_stage1 = (TextView) textview.findViewById(R.id.tv_stage1);
			// Example: a remark with type 1 and state 2 shows the 月子 label with the eat_if icon on
			// its left.
			tv_stage1.setText(type[ret.get(position).foodDoRemarks.get(i).type]);
			tv_stage1.setCompoundDrawablesWithIntrinsicBounds(
					imgs1[ret.get(position).foodDoRemarks.get(i).state], null, null, null);
			viewHolder.ll_add.addView(textview);
		}

		return convertView;
	}

	
	private static class ViewHolder {
		ImageView iv_item_image;
		TextView tv_title;
		TextView tv_mess;
		LinearLayout ll_add;
	}
}
