/*
 * Lists circles in rows with alternating shading and lets the user join or leave a circle through
 * a JSON POST. Rows come from two sources. When the first entry of the list carries a non-null top
 * list, the first rows show that top list's entries with the pin icon visible. Later rows use the
 * outer list at the same index. Each row's icons get a listener bound to that row's entity and
 * position. A successful reply is passed to the owning screen through the Handler given to the
 * constructor, along with the row index.
 */
package org.dorraren.mamafan.adapter;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;

public class SameAgeCircleAdapter extends MyBaseAdapter {
	private static final String TAG = "SameAgeCircleAdapter";
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<RetEntity> other;
	private String pic_url;
	/**
	 * Row count is fixed at construction from the list size, after the optional removal. Only
	 * removeItem changes it, so changes made to the list from outside are not seen by getCount.
	 */
	private int counts;
	private Handler handler;
	private String clientId;
	private String username;
	ViewHolder holder;

	public SameAgeCircleAdapter(Activity context, ArrayList<RetEntity> other,
			String pic_url, String clientId, Handler handler, String username) {
		this.context = context;
		this.username = username;
		// The list must be non-empty, because get(0) is called without a size check. If the first
		// entry has a top list that is empty, that entry is dropped and takes up no row. A null
		// top list leaves the entry in place.
		if (other.get(0) != null) {

			if (other.get(0).getTop() != null) {
				if (other.get(0).getTop().size() == 0) {
					other.remove(0);
				}
			}
		}
		this.other = other;
		this.pic_url = pic_url;
		this.inflater = LayoutInflater.from(context);
		this.counts = other.size();
		this.handler = handler;
		this.clientId = clientId;
	}

	@Override
	public int getCount() {
		return counts;
	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	private ImageView iv_top;
	private ImageView iv_add;
	private ImageView iv_subtract;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused. As a result, the
		// iv_* fields always point at the views of the row built most recently.
		convertView = inflater.inflate(R.layout.mineincircle_item, null);
		iv_quit = (ImageView) convertView.findViewById(R.id.iv_quit);

		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_posts = (TextView) convertView.findViewById(R.id.tv_posts);
		TextView tv_numberofpeople = (TextView) convertView
				.findViewById(R.id.tv_numberofpeople);
		ImageView iv_photo = (ImageView) convertView
				.findViewById(R.id.iv_photo);
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl);
		iv_top = (ImageView) convertView.findViewById(R.id.iv_top);
		iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
		iv_subtract = (ImageView) convertView.findViewById(R.id.iv_subtract);
		RetEntity retEntity = null;
		// Example: with a top list of two entries, positions 0 and 1 show top.get(0) and
		// top.get(1) with the pin visible. Position 3 shows other.get(3), because the outer index
		// is not shifted by the top list's length.
		if (other.get(0).getTop() != null) {
			if (other.get(0).getTop().size() > position) {
				retEntity = other.get(0).getTop().get(position);
				iv_top.setVisibility(View.VISIBLE);
			} else {
				retEntity = other.get(position);

			}
		} else {
			retEntity = other.get(position);
		}
		// Each icon gets its own listener holding this row's position and entity. This is needed
		// because the shared iv_* fields are overwritten by the next getView call.
		iv_top.setOnClickListener(new lvButtonListener(position, retEntity));
		iv_add.setOnClickListener(new lvButtonListener(position, retEntity));
		iv_subtract
				.setOnClickListener(new lvButtonListener(position, retEntity));
		iv_quit.setOnClickListener(new lvButtonListener(position, retEntity));
		String knowTitle = retEntity.getKnowTitle();

		// Even positions use the grey selector and odd positions the plain one, which gives
		// alternating shades.
		if (position % 2 == 0) {
			rl.setBackgroundResource(R.drawable.listview_selector_grey);
		} else {
			rl.setBackgroundResource(R.drawable.listview_selector);
		}

		// Exactly one of the subtract and add icons is shown, chosen by whether the entity has a
		// non-null mycircleId.
		if (retEntity.getMycircleId() != null) {
			iv_subtract.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.GONE);
		} else {
			iv_subtract.setVisibility(View.GONE);
			iv_add.setVisibility(View.VISIBLE);
		}

		// A circle with exactly this title gets neither icon, whatever its mycircleId.
		if(knowTitle.equals("妈妈范儿胎教圈")){
			iv_add.setVisibility(View.GONE);
			iv_subtract.setVisibility(View.GONE);
		}
		String image_url = retEntity.getImg();

		tv_title.setText(knowTitle);
		// The image URL is pic_url with the entity's img path appended directly, with no separator
		// added between them.
		ImageLoader.getInstance().displayImage(pic_url + image_url, iv_photo,
				options);
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_quit;
	}

	/**
	 * Decrements counts together with the list so getCount stays in step, then asks the list view
	 * to redraw.
	 */
	public void removeItem(int position) {
		counts--;
		this.other.remove(position);
		notifyDataSetChanged();
	}

	class lvButtonListener implements View.OnClickListener {

		private int position;
		private RetEntity retEntity;

		lvButtonListener(int pos, RetEntity retEntity) {
			position = pos;
			this.retEntity = retEntity;
		}

		@Override
		public void onClick(View v) {
			// Only the add and subtract icons send a request, with mode p1085 and p1074
			// respectively. Clicks on the pin and quit icons match no case and do nothing.
			switch (v.getId()) {
			case R.id.iv_add:
				addOrquitCircle(retEntity, "p1085", v, position, username);
				break;
			case R.id.iv_subtract:
				addOrquitCircle(retEntity, "p1074", v, position, username);
				break;
			}
		}
	}

	/**
	 * Builds a CommonQEntity from the mode, clientId, the circle's id and the user name, and
	 * serializes it with gs. It is then POSTed as a UTF-8 JSON body to the taijiao/p1 path on the
	 * server from MyApplication.getServer(). The reply is handled asynchronously in the xUtils
	 * callback.
	 */
	public void addOrquitCircle(final RetEntity retEntity, String mode,
			final View v, final int position, String username) {
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid(mode);
		commonQEntity.setClientId(clientId);
		commonQEntity.setCircleId(retEntity.getId());
		commonQEntity.setUserName(username);
		String json = gs.toJson(commonQEntity);
		Logger.i(TAG, "退出圈子发送的json:" + json);

		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.setBodyEntity(stringEntity);
		requestParams.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Logger.i(TAG, "胎教中_今日_返回的json数据:" + result);
						Logger.i(TAG, "退出圈子返回数据：" + result);
						LoginREntity userEntity = gs.fromJson(result,
								LoginREntity.class);
						// 如果为1，表示加入或退出圈子成功
						if (userEntity.getStatus().equals("1")) {
							// On status 1 the handler receives two messages. The first is an empty
							// message with what 1. The second has what 1 for the add icon or 2 for
							// the subtract icon, with the row position in its bundle under index.
							// Example: adding from row 3 sends what 1, then what 1 with index 3.
							handler.sendEmptyMessage(1);

							Message msg = new Message();
							if (R.id.iv_add == v.getId()) {
								msg.what = 1;
							}
							if (R.id.iv_subtract == v.getId()) {
								msg.what = 2;
							}
							Bundle data = new Bundle();
							data.putInt("index", position);
							msg.setData(data);
							// 发送消息到主界面
							handler.sendMessage(msg);
						}

					}

					// A failed request, or a reply whose status is not 1, sends nothing to the
					// handler.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

				});
	}

	ImageView iv_quit;
	StringEntity stringEntity;

}
