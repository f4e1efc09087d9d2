/*
 * Shows circle entries from a RetEntity list as mineincircle_item rows, each with a join or a
 * leave button, and posts the join or leave request to the server. getView inflates a new row on
 * each call and attaches an lvButtonListener to the buttons. The listener calls addOrquitCircle
 * with a pid chosen by the clicked button. When the reply has status "1", the callback sends
 * messages to the caller's Handler. getCount returns counts, which is taken from the list size at
 * construction, so removeItem lowers counts and shrinks the list together.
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
import org.dorraren.mamafan.utils.MyToast;

public class HospitalCircleAdapter extends MyBaseAdapter {

	public final class ViewHolder {
		// 退出圈子
		ImageView iv_quit;
	}

	private Activity context;
	private LayoutInflater inflater;
	private static final String TAG = "HospitalCircleAdapter";
	private ArrayList<RetEntity> other;
	private String pic_url;
	ViewHolder holder;
	private Handler handler;
	private ImageView iv_add;
	private ImageView iv_subtract;
	ImageView iv_quit;

	RetEntity retEntity;

	/**
	 * Row count reported by getCount. It is set from other.size() and lowered only by removeItem,
	 * so any other change to the list must keep it in step.
	 */
	private int counts;

	private StringEntity stringEntity;
	// 客户id
	private String clientId;

	private String username;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param other
	 *            数据源
	 * @param pic_url
	 *            图片地址
	 */
	public HospitalCircleAdapter(Activity context,
			ArrayList<RetEntity> other, String pic_url, String clientId,
			Handler handler, String username) {
		this.username = username;
		this.context = context;
		this.other = other;
		this.pic_url = pic_url;
		this.clientId = clientId;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		// other must be non-null here because size() is called on it.
		counts = other.size();
	}

	@Override
	public int getCount() {
		return counts;
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; each listener carries the position and entity of its own row
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so no recycled row state carries over.
		View view = inflater.inflate(R.layout.mineincircle_item, null);
		// retEntity and the button fields are overwritten for each row. The listeners capture this
		// row's entity and position, so a click refers to its own item.
		retEntity = other.get(position);
		// 退出圈子
		iv_quit = (ImageView) view.findViewById(R.id.iv_quit);
		// 标题
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		// 贴子
		TextView tv_posts = (TextView) view.findViewById(R.id.tv_posts);
		// 人数
		TextView tv_numberofpeople = (TextView) view
				.findViewById(R.id.tv_numberofpeople);
		// 图片
		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		// 进入圈子
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_subtract = (ImageView) view.findViewById(R.id.iv_subtract);
		// 给子条目设置监听器
		iv_add.setOnClickListener(new lvButtonListener(position, retEntity));
		iv_subtract
				.setOnClickListener(new lvButtonListener(position, retEntity));

		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);

		iv_quit.setOnClickListener(new lvButtonListener(position, retEntity));

		// Entries with a mycircle id show iv_subtract; all others show iv_add.
		if (null != retEntity.getMycircleId()) {
			iv_subtract.setVisibility(View.VISIBLE);
		} else {
			iv_add.setVisibility(View.VISIBLE);
		}

		// Rows alternate backgrounds: position 0 gets the grey selector, 1 the plain one, 2 grey
		// again.
		if (position % 2 == 0) {
			rl.setBackgroundResource(R.drawable.listview_selector_grey);
		} else {
			rl.setBackgroundResource(R.drawable.listview_selector);
		}

		String knowTitle = retEntity.getKnowTitle();
		String image_url = retEntity.getImg();

		// 给数据
		tv_title.setText(knowTitle);
		ImageLoader.getInstance().displayImage(pic_url + image_url, iv_photo,
				options);
		return view;
	}

	/**
	 * One instance is created per button, holding the row's position and entity; onClick
	 * dispatches on the clicked view's id.
	 */
	class lvButtonListener implements View.OnClickListener {

		private int position;
		private RetEntity retEntity;

		// 类的初始化
		lvButtonListener(int pos, RetEntity retEntity) {
			position = pos;
			this.retEntity = retEntity;
		}

		@Override
		public void onClick(View v) {
			// Only iv_add and iv_subtract send a request. A click from any other view, including
			// iv_quit, falls to the default branch and does nothing.
			switch (v.getId()) {
			case R.id.iv_add:
				MyToast.showShort(context, "添加");

				addOrquitCircle(retEntity, "p1085", v, position, username);

				break;

			case R.id.iv_subtract:
				MyToast.showShort(context, "退出圈子");
				addOrquitCircle(retEntity, "p1074", v, position, username);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Lowers counts and removes from the list before notifying, so getCount matches the list when
	 * the ListView redraws. position must be a valid index into other.
	 */
	public void removeItem(int position) {
		counts--;// 注意，listview的总条目数在这里也要相应地-1
		other.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 加入或退出圈子
	 */
	public void addOrquitCircle(RetEntity circle, final String pid, View v,
			final int position, final String username) {
		CommonQEntity commonQ = new CommonQEntity();
		commonQ.setPid(pid);
		commonQ.setClientId(clientId);
		commonQ.setCircleId(circle.getId());
		// 传入用户名
		commonQ.setUserName(username);
		// The body is the CommonQEntity serialised by the inherited gs field, then sent as UTF-8
		// JSON.
		String json = gs.toJson(commonQ);
		final View view = v;
		Logger.i(TAG, "退出圈子发送的json:" + json);
		try {
			// If building the entity throws, the exception is only printed and the field keeps
			// whatever entity it held before.
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");

		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "退出圈子返回数据：" + responseInfo.result);
						LoginREntity fromJson = gs.fromJson(responseInfo.result,
								LoginREntity.class);
						// Only status "1" reaches the Handler. Other statuses produce no message,
						// and onFailure is empty.
						if (fromJson.getStatus().equals("1")) {
							// Two messages go out: first an empty one with what 1, then one whose
							// what is 1 for the join button and 2 for the leave button. The second
							// message carries the position both in arg1 and in the "index" bundle
							// entry.
							handler.sendEmptyMessage(1);

							Message msg = new Message();
							if (R.id.iv_add == view.getId()) {
								msg.what = 1;
							}
							if (R.id.iv_subtract == view.getId()) {
								msg.what = 2;
							}
							msg.arg1 = position;
							Bundle data = new Bundle();
							data.putInt("index", position);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}

}
