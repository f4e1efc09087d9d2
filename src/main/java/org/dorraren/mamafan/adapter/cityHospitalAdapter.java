/*
 * Lists hospitals by name, one row per RetEntity, with alternating row backgrounds. The
 * constructor stores the list and builds image options that draw images with rounded corners.
 * getView recycles rows through a tagged holder kept in a shared field, and each call sets the
 * background and the hospital name.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class cityHospitalAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<RetEntity> ret;
	private ViewHolder viewHolder;
	private DisplayImageOptions options;
	public cityHospitalAdapter(Activity activity,ArrayList<RetEntity> ret) {
		 this.context=activity;
		 this.ret=ret;
		 	// RoundedBitmapDisplayer(50) sets the corner radius, and no_picture is shown while
		 	// loading, for an empty URI and on failure.
		 	options = new DisplayImageOptions.Builder()
					    .showImageOnLoading(R.drawable.no_picture) // 设置图片在下载期间显示的图片  
					    .showImageForEmptyUri(R.drawable.no_picture )// 设置图片Uri为空或是错误的时候显示的图片  
					    .showImageOnFail(R.drawable.no_picture ) // 设置图片加载/解码过程中错误时候显示的图片  
					    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中  
					    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中  
					    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）  
					    .displayer(new RoundedBitmapDisplayer(50)) // 设置成圆角图片  
					    .build(); // 创建配置过得DisplayImageOption对象  
	}
	

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return ret.size();
	}

	@Override
	public Object getItem(int position) {
		return ret.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The shared holder field is replaced for each new row and read back from the tag for
			// recycled ones.
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_cityhospital_item, null);
			viewHolder.iv_hospital_photo = (ImageView) convertView.findViewById(R.id.iv_hospital_photo);
			viewHolder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 // Odd positions get listview_selector and even ones the grey variant, so row 0 is grey
		 // and row 1 is not. The background must be set on every call because a recycled row may
		 // carry the other one.
		 if(position%2!=0){
			 convertView.setBackgroundResource(R.drawable.listview_selector);
		}else{
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}
		viewHolder.tv_hospital.setText(ret.get(position).getHospital_Name());
		return convertView;
	}
	
	
	public class ViewHolder {
		ImageView iv_hospital_photo;
		TextView tv_hospital;
	}
	
	
}
