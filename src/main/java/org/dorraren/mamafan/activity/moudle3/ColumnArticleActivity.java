/*
 * Shows one column article, passed in through the Intent as ret_index, as the top row of a
 * pull-to-refresh list, with the article's replies in the rows below. initData reads the Intent
 * extras and starts loading the replies. The replies come back asynchronously into the rets field,
 * and message 0 on mHandler then builds a fresh adapter over that list. The publish button posts a
 * reply and appends it to the list. The like button and the header's subscribe button each post
 * their own request. myReplyId is set by tapping a row, and is sent with the next reply.
 */
package org.dorraren.mamafan.activity.moudle3;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.ImageViewAdapter;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.model.MyHandler;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.KeyBoardUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 帖子列表评论
 * 
 */
public class ColumnArticleActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "ColumnArticleActivity";

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The reply list behind every non-header row. getPostListInfo replaces it with each load;
	 * replyHttp appends to it.
	 */
	private ArrayList<RetEntity> rets;
	private ColumnArticleListAdapter adapter;
	private String currentPage = "1";
	private static final int PULL_FROM_START = 0;
	private String franklyId;
	/**
	 * Sent as the page size, so one request for page 1 returns the whole thread; nothing loads a
	 * later page.
	 */
	private String pagesize = "1000";
	private ImageButton ib_back;
	private EditText et_content;
	/**
	 * The reply target chosen by the last row tap and sent with the next reply. Both successful
	 * callbacks reset it to null.
	 */
	private String myReplyId;
	/**
	 * The article being viewed, deserialized from the "ret_index" extra. It feeds the header row,
	 * the like state, the subscribe request and a tap on the header row.
	 */
	private RetEntity ret_index;
	private TextView tv_zan;
	/**
	 * The icon shown once the article counts as liked, used by initView and by the like callback.
	 */
	private Drawable drawableLeft;

	/**
	 * Turns a finished load into a list display. Each message builds a new adapter over the
	 * current rets and also stops the pull-to-refresh spinner.
	 */
	private MyHandler mHandler = new MyHandler(ColumnArticleActivity.this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 0 is PULL_FROM_START. It is sent by getPostListInfo, and by replyHttp when no
			// adapter exists yet.
			case 0:
				adapter = new ColumnArticleListAdapter(ColumnArticleActivity.this,
						mHandler, rets);
				mPullRefreshListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column_article);
		// initData must run before initView, because initView reads ret_index and drawableLeft,
		// which initData sets. The load it starts reports back through callbacks, which use views
		// that initView binds.
		initData();
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button btn_publish = (Button) findViewById(R.id.btn_publish);
		et_content = (EditText) findViewById(R.id.et_content);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						KeyBoardUtils.openKeybord(et_content, context);
						// List positions here run one ahead of adapter positions. Position 1 is
						// the article row (adapter 0), and position 3 maps to adapter row 2, which
						// is rets index 1.
						if (position == 1) {
							myReplyId = ret_index.myReplyId;
						} else {
							RetEntity ret = rets.get(position - 2);
							myReplyId = ret.myReplyId;
						}
					}
				});

		tv_zan = (TextView) findViewById(R.id.tv_zan);
		// When isLike is "false", the filled icon is shown and the button is disabled, so no
		// further like can be sent.
		String isLike = ret_index.isLike == null ? "" : ret_index.isLike;
		if (isLike.equals("false")) {
			tv_zan.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null); 
			tv_zan.setEnabled(false);
		}
		// sumLikes must be a numeric string if present. A count of 0 leaves the label's layout
		// text in place.
		if (ret_index.sumLikes != null && Integer.valueOf(ret_index.sumLikes) > 0) {
			tv_zan.setText(ret_index.sumLikes);
		}
		tv_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zanHttp(franklyId);
			}

			
		});

		// 数据更新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// Pull-to-refresh is handled by onRefresh below.
		mPullRefreshListView.setOnRefreshListener(this);

		btn_publish.setOnClickListener(new View.OnClickListener() {
			private String content;

			@Override
			public void onClick(View v) {
				// Replies need a logged-in user. Otherwise the login dialog opens and nothing is
				// sent.
				if (!isLogin()) {
					showLoginDialog();
					return;
				} else {
					content = et_content.getText().toString();
					if (TextUtils.isEmpty(content)) {
						MyToast.showShort(context, "回复内容不能为空!");
						return;
					}
					// A null myReplyId is sent as is when no row has been tapped since the last
					// success.
					replyHttp(content, franklyId, myReplyId);
				}
			}
		});

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

	}

	/**
	 * Posts a like for the article to the shared "/taijiao/p1" endpoint, which selects the action
	 * by the pid field. A status of "0" carries an error message; any other status counts as
	 * success.
	 */
	protected void zanHttp(final String franklyId) {
		RetEntity entity = new RetEntity();
		entity.setPid("paddLikes");
		entity.franklyId = franklyId;
		entity.setUserId(userId);
		// gs and stringEntity are fields shared by all the requests in this class. Each call
		// overwrites them before sending, and the callback parses with gs.
		gs = new Gson();
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Logger.i(TAG, "点赞发送的json:" + json);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		String url = MyApplication.getServer() + "/taijiao/p1";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyToast.showShort(context,
								context.getString(R.string.unable_to_connect));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "点赞返回信息" + responseInfo.result);
						LoginREntity entity = gs.fromJson(responseInfo.result,
								LoginREntity.class);
						if (entity.getStatus().equals("0")) {
							MyToast.showShort(context, entity.getError());
						} else {

							// Shows the old count plus one, without reloading. For example,
							// sumLikes "4" gives "5", and a null count gives "1".
							tv_zan.setText(new StringBuilder().append((ret_index.sumLikes == null ? 0 : Integer.valueOf(ret_index.sumLikes))+1).toString());
							tv_zan.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null); 
							MyToast.showShort(context, "点赞成功");
							et_content.setText("");
							KeyBoardUtils.closeKeybord(et_content,
									ColumnArticleActivity.this);
							// A success also clears the reply box and the reply target, the same
							// as a successful reply.
							myReplyId = null;
						}
					}
				});
	}

	/**
	 * Sends a reply to the article, or to the reply whose id is replyId. On success the returned
	 * entity is shown as a new row.
	 */
	public void replyHttp(String info, String franklyId, String replyId) {
		RetEntity entity = new RetEntity();
		entity.setPid("paddReplyList");
		// Text goes out through setUtf_8 and is shown through getUtf_8 in the adapter, so both
		// directions must keep using the same pair.
		entity.setInfo(TranscodingUtils.setUtf_8(info));
		entity.franklyId = franklyId;
		entity.setUserId(userId);
		entity.myReplyId = replyId;
		gs = new Gson();
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Logger.i(TAG, "帖子列表评论list发送的json:" + json);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		String url = MyApplication.getServer() + "/taijiao/p1";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyToast.showShort(context,
								context.getString(R.string.unable_to_connect));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "帖子列表评论list返回信息"
								+ responseInfo.result);
						CommonReEntity entity = gs.fromJson(
								responseInfo.result, CommonReEntity.class);
						// Status "0" means failure with a server message. The reply box is kept,
						// so the user can retry.
						if (entity.getStatus().equals("0")) {
							MyToast.showShort(context, entity.getError());
						} else {
							MyToast.showShort(context, "回复成功");
							RetEntity ret = entity.getRet();
							// The reply returned by the server is appended locally, with no
							// reload. If no list load has finished yet, the list and adapter are
							// created here.
							if (rets == null) {
								rets = new ArrayList<RetEntity>();
							}
							rets.add(ret);
							if (adapter == null) {
								mHandler.sendEmptyMessage(PULL_FROM_START);
							} else {
								adapter.notifyDataSetChanged();
							}
							et_content.setText("");
							KeyBoardUtils.closeKeybord(et_content,
									ColumnArticleActivity.this);
							myReplyId = null;
						}
					}
				});
	}

	/**
	 * 查询帖子的评论列表，结果通过 mHandler 以 status 为 what 发送
	 * 
	 * @param status
	 * @param clientId
	 * @param franklyId
	 * @param username
	 * @param currentPage
	 */
	public void getPostListInfo(int status, String clientId, String franklyId,
			String username, String currentPage) {
		RetEntity entity = new RetEntity();
		entity.setPid("preplyList");
		entity.setClientId(clientId);
		entity.franklyId = franklyId;
		entity.setUserName(username);
		entity.setCurrentPage(currentPage);
		// The fixed size "1000" goes with every load, so page 1 is expected to hold all replies.
		entity.setPageSize(pagesize);
		gs = new Gson();
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Logger.i(TAG, "帖子列表评论list发送的json:" + json);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		String url = MyApplication.getServer() + "/taijiao/p1";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						mPullRefreshListView.onRefreshComplete();
						MyToast.showShort(context,
								context.getString(R.string.unable_to_connect));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "帖子列表评论list返回信息"
								+ responseInfo.result);
						RetEntity entity = gs.fromJson(responseInfo.result,
								RetEntity.class);
						// Both failure paths stop the spinner here, because the handler that would
						// stop it is never reached.
						if (entity.getStatus().equals("0")) {
							mPullRefreshListView.onRefreshComplete();
							MyToast.showShort(context, entity.getError());
						} else {
							// Replaces the list instead of appending to it, so every load rebuilds
							// the rows from scratch.
							rets = entity.getRet();
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putSerializable("data", rets);
							// The caller's status becomes the message code. Only code 0 is handled
							// by mHandler.
							msg.what = status;
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * Subscribes the user to the article's doctor. The progress dialog opened here is dismissed in
	 * both callbacks.
	 */
	protected void dingHttp(final Button bt_captcha) {
		progressDialog.show();

		RetEntity entity = new RetEntity();
		entity.setPid("psubscribe");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setDoctorId(ret_index.getDoctorId());
		entity.franklyId = franklyId;
		Gson gs = new Gson();
		String json = gs.toJson(entity);
		Logger.i(TAG, "send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Unlike the other requests, this one goes through TwitterRestClient, and it counts only
		// status "1" as success.
		TwitterRestClient.post_new(this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						progressDialog.dismiss();
						Logger.i(TAG, "订阅：" + json);
						LoginREntity entity = gs.fromJson(json,
								LoginREntity.class);
						// Disabling the button and relabeling it "已订阅" matches the state the
						// header row shows when take is "false".
						if (entity.getStatus().equals("1")) {
							MyToast.showShort(context, "订阅成功");
							bt_captcha.setEnabled(false);
							bt_captcha.setText("已订阅");
						} else {
							MyToast.showShort(context, entity.getError());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showShort(context, "订阅失败");
					}
				});

	}

	private void initData() {
		drawableLeft = getResources().getDrawable(R.drawable.post_adapter2_zan2);
		Intent intent = getIntent();
		franklyId = intent.getStringExtra("franklyId");
		// Both extras are read without a null check. Later code dereferences ret_index directly.
		ret_index = (RetEntity) intent.getSerializableExtra("ret_index");
		// The first load always asks for page 1. Its callback arrives after onCreate has finished,
		// so the list view exists by then.
		getPostListInfo(PULL_FROM_START, clientId, franklyId, username,
				"1");
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Only a pull from the start reloads. It resets currentPage to "1" and replaces the whole
		// reply list.
		if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			currentPage = "1";
			getPostListInfo(PULL_FROM_START, clientId, franklyId, username,
					currentPage);
		}
	}

	/**
	 * 帖子列表评论adapter
	 * 
	 * 
	 */
	class ColumnArticleListAdapter extends MyBaseAdapter {
		private Activity mContext;
		private Handler mHandler;
		private ArrayList<RetEntity> mRets;
		private TextView tv_niming;
		private TextView tv_content;
		String createrName = "";
		private static final String TAG = "PostListAdapter";
		private String nickName;
		private String fNickName;
		private MyGridView gv_grid_view;
		private TextView tv_name;
		private TextView tv_yunqi;
		private TextView tv_time;
		private TextView tv_browse;
		private LayoutInflater inflater;
		private Button bt_captcha;
		private ImageView iv_photo;

		public ColumnArticleListAdapter(Activity context, Handler handler,
				ArrayList<RetEntity> rets) {
			this.mContext = context;
			this.mHandler = handler;
			this.mRets = rets;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list gives no rows, not even the article row. Otherwise the article row is
			// added in front, so 3 replies give 4 rows.
			int count = mRets == null ? 0 : mRets.size() + 1;
			Logger.i(TAG, "..." + count);
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused. Each call inflates a new row, and the view fields below
			// point to the most recent row only.
			View view = null;
			// Row 0 is the article header, built from ret_index. Every other row shows
			// rets[position - 1].
			if (position == 0) {
				view = inflater.inflate(R.layout.item_column_detail, null);
				iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_yunqi = (TextView) view.findViewById(R.id.tv_yunqi);
				tv_name.setText(ret_index.doctorName);
				tv_yunqi.setText(ret_index.sellerName);

				tv_content = (TextView) view.findViewById(R.id.tv_content);

				bt_captcha = (Button) view.findViewById(R.id.bt_captcha);
				// take equal to "false" marks the article as already subscribed, so the button is
				// disabled. A null take would throw here.
				if(ret_index.take.equals("false")){
					bt_captcha.setEnabled(false);
					bt_captcha.setText("已订阅");
				}
				
				bt_captcha.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dingHttp(bt_captcha);
					}
				});
				gv_grid_view = (MyGridView) view
						.findViewById(R.id.gv_grid_view);

				if (ret_index.resourceinfos != null
						&& ret_index.resourceinfos.size() > 0) {
					gv_grid_view.setVisibility(View.VISIBLE);
					gv_grid_view.setAdapter(new ImageViewAdapter(ColumnArticleActivity.this.context,
							ret_index.resourceinfos));
				}

				// The image URL is the picture prefix joined directly with the article's img
				// value.
				ImageLoader.getInstance().displayImage(
						new StringBuilder().append(picture)
								.append(ret_index.getImg()).toString(),
						iv_photo, options);
				String info = ret_index.getInfo() == null ? "" : ret_index
						.getInfo();
				tv_content.setText(TranscodingUtils.getUtf_8(info));

			} else {
				// Reads the activity's current rets, not mRets. The two lists match, because the
				// handler builds each adapter right after rets is replaced.
				RetEntity ret = rets.get(position - 1);
				view = inflater.inflate(R.layout.item_frankly_detail2, null);
				tv_yunqi = (TextView) view.findViewById(R.id.tv_yunqi);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				tv_browse = (TextView) view.findViewById(R.id.tv_browse);

				gv_grid_view = (MyGridView) view
						.findViewById(R.id.gv_grid_view);

				String otherNickName = ret.othernickName == null ? ""
						: ret.othernickName;
				otherNickName = TranscodingUtils.getUtf_8(otherNickName);
				// A reply to someone reads "name 回复 other". An empty or null target leaves the
				// name alone.
				otherNickName = otherNickName.equals("") ? "" : (" 回复 " + otherNickName);
				String nickName = ret.mynickName;
				nickName = TranscodingUtils.getUtf_8(nickName);

				String birthday = ret.getBirthday();
				int weeks = PregnancyCalculation
						.getWeeks(mContext, birthday);
				String time = ret.getCtime();
				String ctime = DataUtils.friendly_time(time);
				String info = ret.getInfo() == null ? "" : ret.getInfo();
		
				tv_name.setText(nickName + otherNickName);
				// Week counts above 40 are shown blank. For example, 12 shows "12周" and 41 shows
				// nothing.
				if(weeks>40){
					tv_yunqi.setText("");
				}else{
					tv_yunqi.setText(weeks +  "周");
				}
				tv_time.setText(ctime);
				tv_content.setText(TranscodingUtils.getUtf_8(info));
			}
			return view;
		}

	}

}
