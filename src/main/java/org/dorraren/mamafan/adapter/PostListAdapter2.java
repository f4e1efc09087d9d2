/*
 * Fills a list with ten rows of the item_topic_list3 layout, inflated fresh each time with nothing
 * from mRets bound into them. Its nested listener, given a position, opens
 * NearbyPeopleDetailActivity with that post's creator name under "userName".
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * 《附近 - 看得到》adapter
 * 
 *
 */
public class PostListAdapter2 extends MyBaseAdapter{
	private static final String TAG = "PostListAdapter";
	private ImageView iv_photo;
	private Activity mContext;
	private ArrayList<RetEntity> mRets;
	private String createrName;
	private LayoutInflater inflater;
	
	public PostListAdapter2(Activity context, ArrayList<RetEntity> rets) {
			mContext = context;
			mRets = rets;
			inflater = LayoutInflater.from(context);
		}
	@Override
	public int getCount() {
		// The row count is 10 whatever mRets holds.
		return 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_topic_list3, null);
		
		return view;
	}
	
	  class lvButtonListener implements View.OnClickListener{
	        private int position;
			lvButtonListener(int pos){
	            position = pos;
	        }
			
	        @Override
	        public void onClick(View v) {
	                switch (v.getId()) {
	                case R.id.iv_photo:
	                		// Reads mRets at click time, so the stored position must lie within
	                		// the list's current size.
	                		RetEntity ret = mRets.get(position);
	                		Intent intent = new Intent();
							intent.setClass(mContext, NearbyPeopleDetailActivity.class);
							intent.putExtra("userName", ret.getCreaterName());
							mContext.startActivity(intent); //跳转到用户详情
	                        break;
	               
	                }
	        }
	  }
}
