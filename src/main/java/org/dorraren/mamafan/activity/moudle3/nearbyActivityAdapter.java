/*
 * List adapter that shows each participant's avatar and display name, recycling rows through a
 * ViewHolder kept in the row's tag. The display name is the URL-decoded nick name, or the user
 * name when no nick name is set. Avatars load asynchronously from MainActivity's picture base URL
 * plus the entry's img path.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * 
 * 描    述：附近活动参与人数
 */
public class nearbyActivityAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<RetEntity> ret;
	/**
	 * Reassigned on every getView call; it only holds the holder of the row being bound.
	 */
	private ViewHolder viewHolder;
	private DisplayImageOptions options;
	private String picture_url;

	public nearbyActivityAdapter(Activity context, ArrayList<RetEntity> ret) {
		super();
		this.context = context;
		this.ret = ret;
		// The same placeholder serves loading, empty URL and failure; images are cached in memory
		// and on disk and drawn with rounded corners of radius 50.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_picture) // resource or drawable
				.showImageForEmptyUri(R.drawable.no_picture) // resource or drawable
				.showImageOnFail(R.drawable.no_picture) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.build();
		// The base URL is read once, so rows built later still use the value from construction.
		picture_url = MainActivity.getPicture();
	}

	@Override
	public int getCount() {
			return ret.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data, so callers index their own list, as the activity
		// does with ret.get(position).
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_peonum_item, null);
			viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String newnick;
		try {
			// Nick names arrive URL-encoded and are decoded as UTF-8, e.g. "a%20b" shows as "a b";
			// UTF-8 always exists on Java, so the catch does not run in practice.
			if (ret.get(position).getNickName()!=null) {
				newnick = URLDecoder.decode(ret.get(position).getNickName(),"utf-8");
				viewHolder.tv_title.setText(newnick);
				
			}else {
				viewHolder.tv_title.setText(ret.get(position).getUserName());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String img = ret.get(position).getImg();
		String imgUrl = picture_url+img;
		ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv_photo, options);
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		return convertView;
	}
	public final class ViewHolder{
		ImageView iv_photo;
		TextView tv_title;
	}

}
