package org.dorraren.mamafan.activity.moudle3;

import org.dorraren.mamafan.MyApplication;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.MyNew;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;

/**
 * Lists the user's messages, loaded once when the screen is created. Rows either show a like
 * notice or show reply text.
 */
public class MyNewsActivity extends BaseActivity implements View.OnClickListener {

	private TextView message_title;
	private ListView mListView;
	private static final String TAG = "MyNewsActivity";
	private ImageButton ib_back;
	private MyNew myNew;
	private List<RetEntity> ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		initView();
		initData();
	}

	private void initData() {
		http();
	}

	/**
	 * Shows the progress dialog and posts the query with pid "punread". Both callbacks dismiss the
	 * dialog, so it never stays up after a reply or a failure.
	 */
	private void http() {
		progressDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		CommonQEntity entity = new CommonQEntity();
		entity.setUserId(userId);
		entity.setClientId(clientId);
		entity.setPid("punread");
		String json = gs.toJson(entity);
		Logger.i(TAG, "我的消息:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {

						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String json = responseInfo.result;
						progressDialog.dismiss();
						myNew = gs.fromJson(json, MyNew.class);
						// Only status "1" fills the list. Any other status shows the server's
						// error text as a toast. When ret is null or empty, no adapter is set, and
						// the list stays as it was.
						if (myNew.status.equals("1")) {
							ret = myNew.ret;
							if (ret == null || ret.size() == 0) {
								MyToast.showShort(MyNewsActivity.this, "暂无新消息");
							} else {
								MyAdapter mAdapter = new MyAdapter(ret);
								mListView.setAdapter(mAdapter);
							}
						} else {
							MyToast.showShort(MyNewsActivity.this, myNew.error);
						}
						Logger.i(TAG, json);
					}
				});
	}

	private void initView() {

		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("我的消息");

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.load_more_small_image_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(MyNewsActivity.this,
						FranklyDetailActivity.class);
				// Positions index ret directly because this plain ListView has no header rows. The
				// same list backs the adapter, so row n is ret.get(n).
				intent.putExtra("franklyId", ret.get(position).franklyId);
				// putExtra needs a Serializable here. The cast fails at runtime with
				// ClassCastException if RetEntity does not implement it.
				intent.putExtra("ret_index", (Serializable) ret.get(position));
				intent.putExtra("styp", "1");
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}

	}

	private class MyAdapter extends MyBaseAdapter {

		private List<RetEntity> ret;
		private ViewHolder viewHolder;

		public MyAdapter(List<RetEntity> ret) {
			super();
			this.ret = ret;
		}

		@Override
		public int getCount() {

			return ret.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(MyNewsActivity.this,
						R.layout.my_news_item, null);
				viewHolder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_yunqi = (TextView) convertView
						.findViewById(R.id.tv_yunqi);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.rl_zan = (RelativeLayout) convertView
						.findViewById(R.id.rl_zan);
				viewHolder.tv_content1 = (TextView) convertView
						.findViewById(R.id.tv_content1);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.tv_note = (TextView) convertView
						.findViewById(R.id.tv_note);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Type "1" is a like notice. Both branches set the visibility of rl_zan and
			// tv_content, because a recycled row may still carry the other layout.
			if (ret.get(position).getType().equals("1")) {
				viewHolder.rl_zan.setVisibility(View.VISIBLE);
				viewHolder.tv_content.setVisibility(View.GONE);
				// When sayType is "0", the sender is shown by user number. Otherwise their
				// nickname is shown after passing through getUtf_8.
				if (ret.get(position).sayType.equals("0")) {
					viewHolder.tv_content1.setText("收到"
							+ ret.get(position).otherUserNo + "用户对你的点赞");
				} else {
					viewHolder.tv_content1.setText("收到"
							+ TranscodingUtils.getUtf_8(ret.get(position).othernickName)
							+ "用户对你的点赞");
				}

			} else {
				viewHolder.rl_zan.setVisibility(View.GONE);
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				viewHolder.tv_content.setText(TranscodingUtils.getUtf_8(ret.get(position).replyInfo));
			}

			viewHolder.tv_note.setText(TranscodingUtils.getUtf_8(ret.get(position).info));
			if (ret.get(position).sayType.equals("0")) {
				viewHolder.tv_name.setText(ret.get(position).otherUserNo);
			} else {
				viewHolder.tv_name.setText(TranscodingUtils.getUtf_8(ret.get(position).othernickName));
			}
			String friendly_time = DataUtils
					.friendly_time(ret.get(position).otherCtime);
			viewHolder.tv_time.setText(friendly_time);

			int weeks = PregnancyCalculation.getWeeks(MyNewsActivity.this,
					ret.get(position).otherBirthday);
			// Week counts above 40 blank the label. Otherwise 12 becomes "12周". The empty text is
			// set explicitly so a recycled row does not keep an old value.
			if (weeks > 40) {
				viewHolder.tv_yunqi.setText("");
			} else {
				viewHolder.tv_yunqi.setText(weeks + "周");
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's child views. It is stored as the row's tag, so reused rows skip findViewById.
	 */
	public final class ViewHolder {

		private ImageView iv_photo;
		private TextView tv_name;
		private TextView tv_yunqi;
		private TextView tv_time;
		private RelativeLayout rl_zan;
		private TextView tv_content1;
		private TextView tv_content;
		private TextView tv_note;

	}

}
