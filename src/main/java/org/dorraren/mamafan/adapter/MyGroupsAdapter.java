/*
 * Shows one row per RetEntity with the activity name and an avatar loaded from the inherited
 * picture prefix plus the entry's image path. The row count is mRets.size(), so the list must not
 * be null.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class MyGroupsAdapter extends MyBaseAdapter {
	
	private Activity mContext;
	private ArrayList<RetEntity> mRets;
	private LayoutInflater inflater;
	
	public MyGroupsAdapter(Activity context, ArrayList<RetEntity> rets) {
		super();
		this.mContext = context;
		this.mRets = rets;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mRets.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RetEntity ret = mRets.get(position);
		String activityName = ret.getActivityName();
		String img = ret.getImg();
		
		// A new row is inflated on every call, because convertView is not reused.
		View view = inflater.inflate(R.layout.adapter_my_groups, null);

		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		TextView name = (TextView) view.findViewById(R.id.name);
		
		name.setText(activityName);
		// Uses the inherited rounded options, which show no_picture while the avatar loads or
		// fails.
		ImageLoader.getInstance().displayImage(picture + img, avatar, options);
		
		return view;
	}

}
