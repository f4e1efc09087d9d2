/*
 * Base list adapter that gives subclasses a picture URL prefix, a Gson instance and shared
 * Universal Image Loader display options. Its own methods report an empty list with no items or
 * views, so subclasses override getCount and getView to show anything.
 */
package org.dorraren.mamafan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;

public class MyBaseAdapter extends BaseAdapter {
	
	/**
	 * Read from MainActivity.getPicture() once, when each adapter is constructed, and used as the
	 * prefix for relative image paths.
	 */
	protected String picture = MainActivity.getPicture();
	protected Gson gs = new Gson();
	
	// 使用universal的配置
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.no_picture) // 设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.no_picture) // 设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.no_picture) // 设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	.considerExifParams(true) 	// 是否考虑JPEG图像EXIF参数（旋转，翻转）
	.displayer(new RoundedBitmapDisplayer(100)) // 设置成圆角图片
	.build(); // 构建完成
	
	/**
	 * Private, so subclasses cannot use it; it shows no_pic for loading, empty and failed images,
	 * and its corner radius of 0 leaves square corners.
	 */
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.no_pic) // 设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.no_pic) // 设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.no_pic) // 设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	.considerExifParams(true) 	// 是否考虑JPEG图像EXIF参数（旋转，翻转）
	.displayer(new RoundedBitmapDisplayer(0)) // 圆角半径为0
	.build(); // 构建完成
	
	@Override
	public int getCount() {
		// The default of 0 rows keeps a list empty unless a subclass overrides this.
		return 0;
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
		return null;
	}

}
