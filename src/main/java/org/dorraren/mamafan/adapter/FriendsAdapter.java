/*
 * Binds a list of HospitalEntity.Patients records to list_local_adapter rows for a ListView.
 * getCount reports the list size. getView inflates a row once, caches its five views in a
 * ViewHoder stored as the row's tag, and refills them on each call. The constructor builds one set
 * of image display options and reads the picture prefix from MainActivity once; each row's image
 * address is that prefix followed by the patient's img.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.HospitalEntity;
import org.dorraren.mamafan.utils.MyDateUtils;

public class FriendsAdapter extends MyBaseAdapter {

	private ArrayList<HospitalEntity.Patients> ret;
	private Activity activity;
	
	private DisplayImageOptions options1;
	private String picture_url;
	
	/**
	 * Labels indexed by a patient's numeric stage string, so only "0", "1" and "2" map to a label.
	 */
	private static final String[] CONTENT = new String[] { "备孕阶段","怀孕阶段", "育儿阶段"};

	public FriendsAdapter(ArrayList<HospitalEntity.Patients> ret, Activity activity) {
		
		super();
		
		this.ret = ret;
		this.activity = activity;
		
		// Shared by every row: no_picture stands in while loading, for an empty address and on
		// failure, and a RoundedBitmapDisplayer with radius 0 leaves the corners square.
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_picture)
		.showImageForEmptyUri(R.drawable.no_picture)
		.showImageOnFail(R.drawable.no_picture).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();
		
		picture_url = MainActivity.getPicture();
	}

	@Override
	public int getCount() {

		// A null list and an empty list both yield 0, so the ListView asks for no rows.
		return ret != null && ret.size() != 0 ? ret.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder viewHoder;
		// A row is inflated and its child views looked up only the first time; a recycled row
		// carries its holder in its tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.list_local_adapter,null);
			viewHoder = new ViewHoder();
			viewHoder.iv_item_image = (ImageView) convertView.findViewById(R.id.iv_item_image);
			viewHoder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHoder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			viewHoder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			viewHoder.tv_mess = (TextView) convertView.findViewById(R.id.tv_mess);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		if( ret.get(position).stage != null ){
			// The stage string is parsed and used as an index, so "1" gives CONTENT[1]. A
			// non-numeric value makes parseInt throw, and a number outside 0 to 2 makes the array
			// access throw.
			viewHoder.tv_job.setText(CONTENT[Integer.parseInt(ret.get(position).stage)]);
		}
		
		viewHoder.tv_hospital.setText("就诊医生 : " + ret.get(position).doctorName);
		if( ret.get(position).birthday != null ){
		// The birthday is formatted by MyDateUtils.getDateToString and followed by the fixed
		// suffix.
		String time = MyDateUtils.getDateToString(ret.get(position).birthday);
		viewHoder.tv_mess.setText(time + "开始于此就诊");	
		}
		
		
		// The address is the prefix plus img: prefix "P" and img "a.jpg" give "Pa.jpg".
		ImageLoader.getInstance().displayImage( picture_url + ret.get(position).img, viewHoder.iv_item_image, options1);
		viewHoder.tv_name.setText(ret.get(position).patient);

		return convertView;
	}

	public static class ViewHoder {
		private TextView tv_name;
		private TextView tv_job;
		private TextView tv_hospital;
		private TextView tv_mess;
		private ImageView iv_item_image;
	}

}
