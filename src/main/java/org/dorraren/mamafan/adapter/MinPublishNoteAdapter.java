/*
 * Lists the user's own posts, each row showing the poster's photo, name, sex icon, friendly post
 * time, post text and comment count. Each row also has a right-hand panel whose width is given at
 * construction. getView inflates a fresh row on every call and ignores convertView. A tap on the
 * photo goes through this adapter's onClick, which opens the poster's detail screen. A tap on the
 * right panel is passed with the row position to the listener set through
 * setOnRightItemClickListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.MinPulNote;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;

public class MinPublishNoteAdapter extends MyBaseAdapter implements
		View.OnClickListener {
	private Activity content;
	private List<MinPulNote.Ret> items;
	private LayoutInflater inflater;
	private NutritionAdapter.ViewHolder viewHolder;
	private String picture;
	private int mRightWidth;
	private RelativeLayout item_left;
	private RelativeLayout item_right;

	public MinPublishNoteAdapter(Activity content, List<MinPulNote.Ret> items,
			String picture, int rightWidth) {
		super();
		this.content = content;
		this.items = items;
		this.picture = picture;
		this.inflater = LayoutInflater.from(content);
		// rightWidth is the width, in pixels, given to the right panel of every row.
		this.mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These fields are overwritten on each getView call and only hold the values of the last row
	 * built.
	 */
	private ImageView iv_photo;
	private String createrName;

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String img;
		final MinPulNote.Ret ret = items.get(position);
		// A null image path becomes empty, so the photo URL is then just the picture base.
		if (ret.img == null) {
			img = "";
		} else {
			img = TranscodingUtils.getUtf_8(ret.img);

		}
		String nickName = ret.nickName;
		String cardDesc = TranscodingUtils.getUtf_8(ret.cardDesc);
		String createDateTime = ret.time;
		// A missing total shows as "0" comments.
		String total = ret.total == null ? "0" : ret.total;
		String friendly_time = DataUtils.friendly_time(createDateTime);
		String sex = ret.sex;
		createrName = ret.nickName;
		// A new view is inflated on every call, so each row gets fresh listeners and layout params
		// and keeps none from an earlier row.
		View view = inflater.inflate(R.layout.activity_min_pub_note1, null);
		ImageView iv_women = (ImageView) view.findViewById(R.id.iv_women);
		ImageView iv_men = (ImageView) view.findViewById(R.id.iv_men);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		Button bt_delete = (Button) view.findViewById(R.id.bt_delete);
		TextView tv_comments_number = (TextView) view
				.findViewById(R.id.tv_comments_number);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

		// The delete button shares this adapter's onClick, whose switch has no case for it, so a
		// tap on it does nothing there.
		bt_delete.setOnClickListener(this);
		// 头像记住本条的发帖人，点击时打开对应用户
		iv_photo.setTag(ret.createrName);
		iv_photo.setOnClickListener(this);

		// Sex "1" shows the female icon and "2" the male icon. Other values, including null, show
		// neither.
		if ("1".equals(sex)) {
			iv_women.setVisibility(View.VISIBLE);

		}
		if ("2".equals(sex)) {
			iv_men.setVisibility(View.VISIBLE);
		}
		// The left part is given MATCH_PARENT and the right panel exactly mRightWidth, both set
		// again on each new row.
		item_left = (RelativeLayout) view.findViewById(R.id.item_left);
		item_right = (RelativeLayout) view.findViewById(R.id.item_right);
		// 重置item_left宽度
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);
		// 2.重置item_right宽度.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		item_right.setLayoutParams(lp2);

		item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap is ignored when no listener is set; position is the row index this view
				// was built for.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);

				}
			}
		});

		tv_time.setText(friendly_time);
		tv_name.setText(TranscodingUtils.getUtf_8(nickName));
		tv_content.setText(cardDesc);
		tv_comments_number.setText(total);
		// The photo URL is the picture base given at construction followed by the image path.
		ImageLoader.getInstance().displayImage(picture + img, iv_photo,
				options);
		return view;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_photo:
			Intent intent = new Intent();
			intent.setClass(content, NearbyPeopleDetailActivity.class);
			// The user name comes from the tag set in getView (the poster's createrName), not from
			// a field, so each photo opens its own row's poster.
			intent.putExtra("userName", (String) view.getTag());
			content.startActivity(intent);
			break;

		default:
			break;
		}
	}

	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
