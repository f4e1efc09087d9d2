/*
 * Feeds an array of image paths to a RecyclerView, one image per item. onCreateViewHolder inflates
 * recycle_hospital_adapter and wraps it in a HospitalViewHolder. onBindViewHolder loads the
 * MainActivity picture prefix plus the path at that position into the holder's image view.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;

public class HospitalRecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
	
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private String picture_url;
	private Activity activity;
	private String[] infoimgs;
	private int widthPixels;

	public HospitalRecyclerAdapter(Activity activity, String[] infoimgs) {

		super();
		this.activity = activity;
		this.infoimgs = infoimgs;

		picture_url = MainActivity.getPicture();
		mInflater = LayoutInflater.from(activity);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout is inflated against parent for its layout params but not attached;
		// RecyclerView attaches it itself.
		View view = mInflater.inflate(R.layout.recycle_hospital_adapter, parent, false);
		HospitalViewHolder viewHolder = new HospitalViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {

		// The cast holds because onCreateViewHolder only ever returns a HospitalViewHolder.
		ImageLoader.getInstance().displayImage(picture_url + infoimgs[position], ((HospitalViewHolder) holder).Img, options);
		System.out.println(picture_url + infoimgs[position]);
	}

	@Override
	public int getItemCount() {
		// A null array gives 0 items; otherwise each path is one item.
		return infoimgs == null ? 0 : infoimgs.length;
	}
	
	public class HospitalViewHolder extends RecyclerAdapter.ViewHolder {

		private ImageView Img;

		public HospitalViewHolder(View view) {
			super(view);
			Img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
		}
	}

}
