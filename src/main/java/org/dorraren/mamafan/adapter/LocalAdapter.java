/*
 * Shows a list of staff entries, each row with a photo, name, job label, hospital name and an HTML
 * description. The constructor builds one set of image options and reads the picture base URL once
 * from MainActivity. getView joins that base with each entry's image path and hands it to the
 * shared ImageLoader. Row views are recycled through a holder stored as the view's tag.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.text.Html;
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
import org.dorraren.mamafan.domain.RetEntity;

public class LocalAdapter extends MyBaseAdapter {
	private ArrayList<RetEntity> retss;
	private Activity activity;
	private DisplayImageOptions options1;
	private String picture_url;
	/**
	 * Job labels are indexed by the entry's numeric position minus one, so position "1" picks the
	 * first label and "3" the last.
	 */
	private static final String[] CONTENT = new String[] { "医生", "护士", "助产士", };

	public LocalAdapter(ArrayList<RetEntity> retss, Activity activity) {
		super();
		this.retss = retss;
		this.activity = activity;
		// Loading, an empty URI and failure all show the same no_picture drawable. Images are
		// cached in memory and on disk, and a corner radius of 0 leaves them square.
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
		// A null list counts as empty, so the list shows nothing.
		return (retss == null || retss.size() == 0) ? 0 : retss.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.list_local_adapter,
					null);
			viewHoder = new ViewHoder();
			viewHoder.iv_item_image = (ImageView) convertView
					.findViewById(R.id.iv_item_image);
			viewHoder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHoder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			viewHoder.tv_hospital = (TextView) convertView
					.findViewById(R.id.tv_hospital);
			viewHoder.tv_mess = (TextView) convertView.findViewById(R.id.tv_mess);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		// The position must parse as an integer from 1 to 3; for example "2" gives index 1. When
		// it is null, the job label is not set in this call.
		if(retss.get(position).getPosition()!=null){
			viewHoder.tv_job.setText(CONTENT[Integer.parseInt(retss.get(position).getPosition())-1]);
		}
		viewHoder.tv_hospital.setText(retss.get(position).sellerName);
		String mess = retss.get(position).forte;
		// Html.fromHtml renders the forte text with its markup applied, so the tags are not shown
		// as text.
		viewHoder.tv_mess.setText(Html.fromHtml(mess));
		// The image URL is the base read in the constructor followed by the entry's image path.
		ImageLoader.getInstance().displayImage(
				picture_url + retss.get(position).getImg(),
				viewHoder.iv_item_image, options1);
		viewHoder.tv_name.setText(retss.get(position).getName());
		return convertView;
	}

	public static class ViewHoder {
		private ImageView iv_item_image;
		private TextView tv_name;
		private TextView tv_job;
		private TextView tv_hospital;
		private TextView tv_mess;
	}
}
