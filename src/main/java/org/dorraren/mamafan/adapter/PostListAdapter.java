/*
 * Builds rows for a list of posts. Each row shows the author's avatar and gender icon, a relative
 * post time, nickname, description, comment count, and a MyGridView of attachments through
 * ImageViewAdapter. The avatar URL prefix picture and the options come from MyBaseAdapter. Tapping
 * the avatar opens NearbyPeopleDetailActivity for that post's creator.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.widget.MyGridView;

/**
 * 《发现-新帖》adapter
 * 
 *
 */
public class PostListAdapter extends MyBaseAdapter{
	private static final String TAG = "PostListAdapter";
	private ImageView iv_photo;
	private Activity mContext;
	private ArrayList<RetEntity> mRets;
	private String createrName;
	private LayoutInflater inflater;
	
	public PostListAdapter(Activity context, ArrayList<RetEntity> rets) {
			mContext = context;
			mRets = rets;
			inflater = LayoutInflater.from(context);
		}
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mRets == null? 0:mRets.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null img becomes an empty string, so the avatar URL is just the picture prefix; a null
		// card count is shown as "0".
		RetEntity ret = mRets.get(position);
		String img;
		//判断当img为空的时候，将其赋值为空字符串
		if(ret.getImg() == null){
			img = "";
		}else{
			img = TranscodingUtils.getUtf_8(ret.getImg());
		}
		String nickName = ret.getNickName();
		String cardDesc = TranscodingUtils.getUtf_8(ret.getCardDesc());
		String createDateTime = ret.getCreateDateTime();
		String cardCnt;
		if(ret.getCardCnt() == null){
			cardCnt = "0";
		}else{
			cardCnt = ret.getCardCnt();
		}
		//将时间戳转化为几分几点前
		String friendly_time = DataUtils.friendly_time(createDateTime);
		String sex = ret.getSex();
		// This field is overwritten by each row built, so it holds the creator of the last row
		// rendered. The click handler reads the creator from mRets instead.
		createrName = ret.getCreaterName();
		
		View view = inflater.inflate(R.layout.item_topic_list, null);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		ImageView iv_women = (ImageView) view.findViewById(R.id.iv_women);
		ImageView iv_men = (ImageView) view.findViewById(R.id.iv_men);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		Button button = (Button) view.findViewById(R.id.bt_delete);
		MyGridView gv_grid_view = (MyGridView) view.findViewById(R.id.gv_grid_view);
		TextView tv_comments_number = (TextView) view.findViewById(R.id.tv_comments_number);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		
		// The listener stores only the position and looks the post up when clicked, so it sees the
		// list contents at click time.
		iv_photo.setOnClickListener(new lvButtonListener(position));
		ll.setBackgroundResource(R.drawable.listview_selector);
		
		Logger.i(TAG, "头像为："+picture+TranscodingUtils.getUtf_8(img));
		//判断并显示性男还是女  
		if(sex == null || sex.equals("1")){//服务器返回"2"就是男，"1"就是女
			iv_women.setVisibility(View.VISIBLE);
		}
		if(sex != null && sex.equals("2")){
			iv_men.setVisibility(View.VISIBLE);
		}
		
		//对发表时间，昵称，内容，评论数目进行赋值
		tv_time.setText(friendly_time);
		if(nickName != null){
			tv_name.setText(TranscodingUtils.getUtf_8(nickName));
		}
		tv_content.setText(cardDesc);
		tv_comments_number.setText(cardCnt);
		
		/** 添加GrideView多图片浏览*/
		gv_grid_view.setAdapter(new ImageViewAdapter(mContext, ret.getAttachments()));
		
		/** 使用ImageLoader加载图片*/
		ImageLoader.getInstance().displayImage(picture+img, iv_photo, options);
		
		return view;
	}
	
	  class lvButtonListener implements View.OnClickListener{
	        private int position;
			lvButtonListener(int pos){
	            position = pos;
	        }
			
	        @Override
	        public void onClick(View v) {
	                // Only a click on the view with id iv_photo acts. The creator name is passed
	                // to the detail screen under the extra key "userName".
	                switch (v.getId()) {
	                case R.id.iv_photo:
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
