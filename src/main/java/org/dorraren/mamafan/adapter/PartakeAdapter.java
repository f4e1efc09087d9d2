/*
 * Lists posts a user has taken part in. Each row shows the post title, its first follow-up as a
 * floor number and text, and the remaining follow-ups as a stack of dialogue lines. The username
 * given to the constructor decides which side of each dialogue line shows 我. Rows are inflated
 * fresh on each call, and the views found are kept in shared fields that each bind overwrites.
 * Clicking a title opens PostsActivity with details of that post, while clicking a reply only
 * shows a toast.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.PostsActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;

public class PartakeAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<RetEntity> ret;
	private ViewHolder viewHolder;
	private ArrayList<RetEntity> follows;
	private TextView tv_user1;
	private TextView tv_user2;
	private TextView tv_time1;
	private TextView tv_desc1;
	private TextView tv_reply;
	private TextView tv_floor;
	private TextView tv_desc;
	private TextView tv_title;
	private String username;

	public PartakeAdapter(Activity context, ArrayList<RetEntity> ret, String username) {
		this.context = context;
		this.ret = ret;
		this.username = username;
	}

	@Override
	public int getCount() {
		return ret.size();
	}

	@Override
	public Object getItem(int arg0) {
		return ret.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is replaced by a new inflation, so each row starts from the layout with an
		// empty dialogue container.
		convertView = View.inflate(context, R.layout.adapter_partake, null);

		ll_dialogue = (LinearLayout) convertView.findViewById(R.id.ll_dialogue);
		tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
		tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_title.setOnClickListener(new lvButtonListener(position,ret.get(position)));

		ll_dialogue.removeAllViews();

		tv_title.setText("原帖:" + ret.get(position).getTitile());
		// getFollows().get(0) is read only after the null or empty check below, so a post without
		// follow-ups shows just its title.
		follows = ret.get(position).getFollows();
		if (follows == null || follows.size() == 0) {
			return convertView;
		} else {
			// The first follow-up supplies the floor and description shown for the post itself.
			tv_floor.setText(follows.get(0).getFloor()
					+ "楼");
			tv_desc.setText(follows.get(0).getCfdesc());
			// 第一条之后的跟帖作为对话逐条显示
			for (int i = 0; i < follows.size() - 1; i++) {
				// Each pass builds one dialogue line from entry i + 1. With three follow-ups, i
				// runs through 0 and 1 and reads entries 1 and 2.
				view = View.inflate(context, R.layout.item_dialogue, null);
				tv_user1 = (TextView) view.findViewById(R.id.tv_user1);
				tv_user2 = (TextView) view.findViewById(R.id.tv_user2);
				tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
				tv_desc1 = (TextView) view.findViewById(R.id.tv_desc1);
				tv_reply = (TextView) view.findViewById(R.id.tv_reply);
				// This listener receives the loop index i, not the list position, so its toast
				// shows the dialogue line's index.
				tv_reply.setOnClickListener(new lvButtonListener(i,ret.get(position)));
				
				String time = DataUtils.friendly_time(follows.get(i + 1).getCreateDateTime());
				String user1 = follows.get(i + 1).getCreaterName();
				String user2 = follows.get(i + 1).getReplyToName();
				
				// createrName must be non-null. When the current user wrote the follow-up, 我
				// appears on the left and the other party's nickname on the right. Otherwise 我 is
				// on the right and the nickname on the left.
				if (user1.equals(username)) {
					user1 = "我";
					user2 = follows.get(i + 1).getYouNickName();
				}else{
					user2 = "我";
					user1 = follows.get(i + 1).getYouNickName();
				}
				
				tv_user1.setText(user1);
				tv_user2.setText(user2);
				tv_time1.setText(time);
				tv_desc1.setText(follows.get(i + 1).getCfdesc());
				ll_dialogue.addView(view);
			}
			return convertView;
		}
	}

	private LinearLayout ll_dialogue;
	private View view;

	/**
	 * One listener class serves both the title and the reply view, telling them apart by the
	 * clicked view's id.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;
		private RetEntity retEntity;

		lvButtonListener(int pos,RetEntity retEntity) {
			this.position = pos;
			this.retEntity = retEntity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_title:
				Intent intent = new Intent();
				intent.setClass(context, PostsActivity.class);
				MyToast.showShort(context, "添加pos" + position);
				// createDateTime must be a decimal epoch-millisecond string for Long.parseLong. If
				// URL decoding throws, the remaining extras are skipped but the activity still
				// starts.
				try {
					intent.putExtra("cardTitle", URLDecoder.decode(ret.get(position).getTitile(), "UTF-8"));
					intent.putExtra("cId", retEntity.getId());
					intent.putExtra("createrName", retEntity.getFollows().get(0).getCreaterName());
					intent.putExtra("gesWeeks", retEntity.getGesWeeks());
					intent.putExtra("createDateTime", MyDateUtils.getDateToString(Long.parseLong(retEntity.getFollows().get(0).getCreateDateTime())));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				context.startActivity(intent);
				break;

			case R.id.tv_reply:
				MyToast.showShort(context, "点击回复" + position);
				break;
			}
		}
	};

	public final class ViewHolder {
		TextView tv_floor;
		TextView tv_desc;
		TextView tv_title;
	}

}
