/*
 * Shows users who can be added as contacts, with an avatar, a display name (the nickname, or the
 * username when the nickname is null), the raw username, and either an "already added" button or
 * an add button. The add state needs hxUserName to be in the application's contact list and also
 * known as a friend to FriendRelationUtils. The adapter is the click listener for every row. The
 * add button saves the user's contact info and opens AddFriendActivity, while the avatar opens
 * NearbyPeopleDetailActivity for the username shown in that row. The context must be an Activity
 * because it is cast to one.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.activity.personcenter.AddFriendActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.FriendRelationUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TranscodingUtils;

public class AddContactAdapter extends MyBaseAdapter implements
		View.OnClickListener {

	private Context mContext;
	private ArrayList<RetEntity> mRets;
	private LayoutInflater inflater;

	public AddContactAdapter(Context context, ArrayList<RetEntity> rets) {
		super();
		this.mContext = context;
		this.mRets = rets;
		// The toast appears only for a non-null, empty list; a null list just gives a count of 0.
		if (mRets != null && mRets.size() == 0) {
			MyToast.showShort(context, "暂无数据");
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mRets == null ? 0 : mRets.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RetEntity ret = mRets.get(position);

		String img = ret.getImg();
		String hxUserName = ret.getHxUserName();
		String userName = ret.getUserName();
		// Only a null nickname falls back to the username; an empty nickname is shown as it is.
		String showName = ret.getNickName() == null ? userName : ret.getNickName();

		View view = inflater.inflate(R.layout.adapter_add_contact, null);

		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView tv_nick = (TextView) view.findViewById(R.id.tv_nick);
		tv_nick.setText(ret.getUserName());
		Button indicator = (Button) view.findViewById(R.id.indicator);
		Button has_add = (Button) view.findViewById(R.id.has_add);

		FriendRelationUtils instance = FriendRelationUtils
				.getInstance((Activity) mContext);
		boolean hasFriend = instance.isHasFriend(hxUserName);

		// A user counts as added only when both checks pass; otherwise the add button is shown.
		if (MyApplication.getInstance().getContactList()
				.containsKey(hxUserName)
				&& hasFriend) {
			has_add.setVisibility(View.VISIBLE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
		// 添加按钮记住本行的用户
		indicator.setTag(ret);
		// Both buttons route back to onClick below, which tells them apart by view id.
		indicator.setOnClickListener(this);
		avatar.setOnClickListener(this);
		name.setText(TranscodingUtils.getUtf_8(showName));
		// picture and options are not declared here, so they come from MyBaseAdapter.
		ImageLoader.getInstance().displayImage(picture + img, avatar, options);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.indicator:
			// The tag set in getView gives back the RetEntity of the row that was tapped.
			RetEntity ret = (RetEntity) v.getTag();
			String userName = ret.getUserName();
			String nickName = ret.getNickName() == null ? userName : ret.getNickName();

			MyToast.showShort(mContext, "添加好友");
			FriendRelationUtils.getInstance((Activity) mContext);
			// Contact info is saved before AddFriendActivity starts, with the nickname falling
			// back to the username. The username stored here goes through getUtf_8, while the
			// "userName" extra gets it unchanged.
			FriendRelationUtils.getInstance((Activity) mContext)
					.putChatAllContactInfo(ret.getHxUserName(), nickName,
							TranscodingUtils.getUtf_8(userName), ret.getImg());
			intent.setClass(mContext, AddFriendActivity.class);
			intent.putExtra("hxUserName", ret.getHxUserName());
			intent.putExtra("userName", userName);
			intent.putExtra("nickName", nickName);
			intent.putExtra("avatar", ret.getImg());
			mContext.startActivity(intent);

			break;
		case R.id.avatar:
			// This depends on the layout: the avatar's parent must be a RelativeLayout whose first
			// child is tv_nick. Reordering the layout gives the wrong text or a
			// ClassCastException.
			RelativeLayout avatar_parent = (RelativeLayout) v.getParent();
			TextView tv_nick = (TextView) avatar_parent.getChildAt(0);
			intent.setClass(mContext, NearbyPeopleDetailActivity.class);
			// getText returns a CharSequence, so the extra is stored as a CharSequence, not a
			// String.
			intent.putExtra("userName", tv_nick.getText());
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
