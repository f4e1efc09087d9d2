/*
 * Shows a topic thread as one list. Row 0 is the original post, and each later row is a reply
 * taken from the reply list at one index lower. Each row shows an avatar, a name, a gender icon, a
 * friendly creation time, a count and the content; row 0 also gets a grid of attachment images.
 * Taps on the right-hand area send what 4 to the Handler with the tapped entry's nickName and
 * cfid. Taps on the avatar open NearbyPeopleDetailActivity for that entry's creator. The nickName
 * and createrName fields are shared scratch values, overwritten by getView and by the click
 * listener.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TranscodingUtils;

public class TopicReplyListAdapter extends MyBaseAdapter {
	private static final String TAG = "PostListAdapter";
	private Activity mContext;
	private LayoutInflater inflater;
	private Handler mHandler;
	private ArrayList<RetEntity> mRets;
	private RetEntity post;
	private ImageView iv_photo;
	private String nickName;
	private String fNickName;
	public TopicReplyListAdapter(Activity context, Handler handler,
			ArrayList<RetEntity> rets, RetEntity post) {
		this.mContext = context;
		this.mHandler = handler;
		mRets = rets;
		this.post = post;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// One extra row is reserved for the post. Example: three replies give four rows, and row 2
		// shows mRets.get(1). A null reply list gives no rows at all, not even the post.
		return mRets == null ? 0 : mRets.size() + 1;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_topic_list2, null);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
		iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		Button button = (Button) convertView.findViewById(R.id.bt_delete);
		LinearLayout ll_right = (LinearLayout) convertView
				.findViewById(R.id.ll_right);
		TextView tv_comments_number = (TextView) convertView
				.findViewById(R.id.tv_comments_number);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		ImageView iv_women = (ImageView) convertView
				.findViewById(R.id.iv_women);
		ImageView iv_men = (ImageView) convertView.findViewById(R.id.iv_men);
		TextView tv_content = (TextView) convertView
				.findViewById(R.id.tv_content);
		ll.setBackgroundResource(R.drawable.listview_selector);
		GridView gv_grid_view = (GridView) convertView
				.findViewById(R.id.gv_grid_view);

		RetEntity postEntity;
		if (position == 0) {
			postEntity = post;
			// Post content comes from cardDesc, passed through TranscodingUtils.getUtf_8. Its
			// attachments fill the embedded grid through ImageViewAdapter.
			String conntent = TranscodingUtils.getUtf_8(postEntity
					.getCardDesc());
			gv_grid_view.setAdapter(new ImageViewAdapter(mContext,postEntity.getAttachments()));
			tv_content.setText(conntent);
		} else {
			postEntity = mRets.get(position - 1);
			// 回复人昵称
			String nickName ;
			// A null fNickName is treated as empty, which leaves the reply as bare content. A
			// non-empty one is URL-decoded as UTF-8 and placed before the content; if decoding
			// throws, the raw value is used.
			if(postEntity.getfNickName() == null){
				nickName = "";
			}else{
				nickName = postEntity.getfNickName();
			}
			String conntent = TranscodingUtils.getUtf_8(postEntity.getCfdesc());
			if (nickName.equals("")) {
				
				tv_content.setText(conntent);
			} else {
				try {
					nickName = URLDecoder.decode(nickName, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tv_content.setText("回复 " + nickName + " : " + conntent);

			}
			
		}
		// Sex 1 shows the women icon, and null or 2 shows the men icon. Any other value leaves
		// both icons as the layout sets them.
		String sex = postEntity.getSex();
		if (sex != null) {
			if (sex.equals("1")) {
				iv_women.setVisibility(View.VISIBLE);
			}
		}
		if (sex == null || sex.equals("2")) {
			iv_men.setVisibility(View.VISIBLE);
		}

		String img;
		// A null img becomes an empty string, so the avatar URL falls back to the bare picture
		// base.
		if(postEntity.getImg()== null){
			img="";
		}else{
			img = postEntity.getImg();
			img = TranscodingUtils.getUtf_8(img);
		}
		
		// This writes the nickName field, not the local variable of the same name, which is scoped
		// to the reply branch above.
		nickName = postEntity.getNickName();

		ll_right.setOnClickListener(new lvButtonListener(position));
		iv_photo.setOnClickListener(new lvButtonListener(position));

		// 创建时间
		String createDateTime = postEntity.getCreateDateTime();
		String cardCount;
		// A missing count is shown as 0.
		if(postEntity.getCardCnt()== null){
			cardCount = "0";
		}else{
			cardCount = postEntity.getCardCnt();
		}
		
		String time = DataUtils.friendly_time(createDateTime);
		Logger.i(TAG, "头像为："+picture + TranscodingUtils.getUtf_8(img) );
	
		tv_time.setText(time);
		if(nickName!=null){
			tv_name.setText(TranscodingUtils.getUtf_8(nickName));
		}
		tv_comments_number.setText(cardCount);
		ImageLoader.getInstance().displayImage(picture + img, iv_photo,
				options);
		return convertView;
	}
	class lvButtonListener implements View.OnClickListener {

		private int position;
		private String cfid;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_right:
				
				// The entry is looked up again at click time, using the same index shift as
				// getView. The cfid travels under the bundle key ffid.
				if(position == 0){
					nickName = post.getNickName();
					cfid = post.getCfid();
				}else{
					 nickName = mRets.get(position - 1).getNickName();
					 cfid = mRets.get(position - 1).getCfid();
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("nickName", nickName);
				data.putString("ffid", cfid);
				msg.setData(data);
				msg.what = 4;
				mHandler.sendMessage(msg);
				return;
			
			case R.id.iv_photo:
			
				// Shows a toast with the row position, then opens NearbyPeopleDetailActivity with
				// the entry's creator name as the userName extra.
				MyToast.showShort(mContext, "点" + position);
				if(position == 0){
					createrName = post.getCreaterName();
				}else{
					createrName = mRets.get(position - 1).getCreaterName();
				}
				Intent intent = new Intent();
				intent.setClass(mContext,
						NearbyPeopleDetailActivity.class);
				intent.putExtra("userName", createrName);
				mContext.startActivity(intent);
				break;
			}
		}
	}
	String createrName = "";

}
