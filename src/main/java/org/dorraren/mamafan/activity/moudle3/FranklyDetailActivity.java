/*
 * Shows one post and its replies in a pull-to-refresh list, and lets a logged-in user reply to the
 * post or to a reply and like the post. initData reads the post and options from the Intent, then
 * getPostListInfo POSTs a JSON request to the server; on success it stores the replies in rets and
 * messages mHandler, which builds a TopicReplyListAdapter. The adapter draws row 0 from ret_index
 * and every later row from rets. replyHttp appends the returned reply to rets, and zanHttp updates
 * tv_zan, which the adapter assigns when it draws row 0. Both rely on myReplyId, sumLikes and the
 * Gson and StringEntity fields shared across requests.
 */
package org.dorraren.mamafan.activity.moudle3;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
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
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.widget.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 帖子详情
 * 
 */
public class FranklyDetailActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener<ListView> {
	private static final String TAG = "FranklyDetailActivity";
	/**
	 * Message code for a full reload from page 1, passed through getPostListInfo as the handler's
	 * msg.what.
	 */
	private static final int PULL_FROM_START = 0;
	/**
	 * The post itself, passed in by the previous screen; it must be present, because initData
	 * reads its sayType right away.
	 */
	private RetEntity ret_index;
	private TextView message_title;
	private ImageButton ib_back;
	private String nickName;
	/**
	 * Requests up to 1000 replies in one page, so the list is loaded whole and only page "1" is
	 * ever asked for.
	 */
	private String pagesize = "1000";
	private String currentPage = "1";
	private String styp;
	private TopicReplyListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private EditText et_content;
	private String franklyId;

	private ArrayList<RetEntity> rets;
	/**
	 * Runs on the main thread so that list and adapter changes made after a network callback are
	 * done on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler(this) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_FROM_START:
				// A new adapter is built each time because getPostListInfo replaces rets with a
				// new list object, and an old adapter would keep pointing at the previous list.
				adapter = new TopicReplyListAdapter(FranklyDetailActivity.this,
						mHandler, rets);
				mPullRefreshListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh spinner, whether the reload came from a pull or from
				// the first load in initData.
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		};
	};
	private String content;
	/**
	 * "0" makes the adapter show the post anonymously; initData overwrites it with the post's own
	 * sayType.
	 */
	private String sayType = "0";
	/**
	 * Id of the reply being answered. It is set by tapping a row and reset to null after a
	 * successful reply or like. Gson omits null fields by default, so null leaves the field out of
	 * the request.
	 */
	private String myReplyId = null;
	/**
	 * Like count of the post, copied from ret_index when row 0 is drawn; zanHttp shows it plus one
	 * after a successful like.
	 */
	private String sumLikes;
	/**
	 * Assigned by the adapter when it draws row 0, so it is null until the list has been shown.
	 */
	private TextView tv_zan;
	private ImageView iv_zan;
	/**
	 * Icon put to the left of the like count, both for isLike "false" and after a successful like.
	 */
	private Drawable drawableLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_detail);

		// The load starts before the views exist. Its result only reaches mPullRefreshListView
		// through the handler, after the network reply comes back.
		initData();
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a touch reaches the activity. If nothing has focus,
		// getCurrentFocus() is null, the exception is swallowed, and false is returned.
		boolean flag = false;
		InputMethodManager manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			manager.hideSoftInputFromWindow(
					FranklyDetailActivity.this.getCurrentFocus()
							.getWindowToken(), 0);
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		drawableLeft = this.getResources().getDrawable(
				R.drawable.post_adapter2_zan2);

		Intent intent = getIntent();
		franklyId = intent.getStringExtra("franklyId");
		ret_index = (RetEntity) intent.getSerializableExtra("ret_index");
		styp = intent.getStringExtra("styp");

		// Copies the post's sayType so that the adapter can decide between anonymous and named
		// display.
		sayType = ret_index.sayType;
		Logger.i(TAG, ret_index.franklyId + "产国");
		// clientId and username are inherited fields; "1" asks for the first and only page.
		getPostListInfo(PULL_FROM_START, clientId, franklyId, username, "1");
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		message_title = (TextView) findViewById(R.id.message_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		Button btn_publish = (Button) findViewById(R.id.btn_publish);
		et_content = (EditText) findViewById(R.id.et_content);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mPullRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						KeyBoardUtils.openKeybord(et_content,
								FranklyDetailActivity.this.context);
						// List positions here are one higher than adapter rows: position 1 is the
						// post (adapter row 0), and position p≥2 is rets[p-2]. For example,
						// tapping position 3 targets rets.get(1).
						if (position == 1) {
							myReplyId = ret_index.myReplyId;
						} else {
							RetEntity ret = rets.get(position - 2);
							myReplyId = ret.myReplyId;
						}
					}
				});
		mPullRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);// 设置下拉刷新
		mPullRefreshListView.setOnRefreshListener(this);

		message_title.setText("帖子详情");

		// 发表评论
		btn_publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replying needs a login. An empty field only shows a toast, and otherwise the
				// reply goes to whatever myReplyId is current, which is null when no row was
				// tapped.
				if (!isLogin()) {
					showLoginDialog();
				} else {
					content = et_content.getText().toString();
					if (TextUtils.isEmpty(content)) {
						MyToast.showShort(FranklyDetailActivity.this.context,
								"回复内容不能为空!");
					} else {
						replyHttp(content, franklyId, myReplyId);
					}
				}
			}
		});
		// 返回
		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends message 4 with the nickName field as its object; mHandler's switch acts only on
		// PULL_FROM_START.
		case R.id.ll_right:// 评论按钮
			Message msg = new Message();
			msg.what = 4;
			msg.obj = nickName;
			mHandler.sendMessage(msg);
			break;

		default:
			break;
		}
	}

	/**
	 * 检查回复内容，不为空时通知handler
	 */
	public void replyHttp() {
		content = et_content.getText().toString();
		if (TextUtils.isEmpty(content)) {// 内容为空
			MyToast.showShort(context, "回复内容不能为空!");
		} else {
			mHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the refresh header with the current date and time in abbreviated form.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Only a pull from the top reloads, and it resets the page back to "1".
		if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			currentPage = "1";
			getPostListInfo(PULL_FROM_START, clientId, franklyId, username,
					currentPage);
		}
	}

	/**
	 * 加载帖子评论列表
	 * 
	 * @param status
	 * @param clientId
	 * @param franklyId
	 * @param username
	 * @param currentPage
	 */
	public void getPostListInfo(final int status, String clientId,
			String franklyId, String username, String currentPage) {
		RetEntity entity = new RetEntity();
		entity.setPid("preplyList");
		entity.setClientId(clientId);
		entity.franklyId = franklyId;
		entity.setUserName(username);
		entity.setCurrentPage(currentPage);
		entity.setPageSize(pagesize);

		gs = new Gson();
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		Logger.i(TAG, "帖子列表评论list发送的json:" + json);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");

		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyToast.showShort(
								FranklyDetailActivity.this.context,
								FranklyDetailActivity.this.context
										.getString(R.string.unable_to_connect));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "帖子列表评论list返回信息"
								+ responseInfo.result);

						RetEntity entity = gs.fromJson(responseInfo.result,
								RetEntity.class);

						// Status "0" means the server refused the request, and its error text is
						// shown; any other status is taken as success.
						if (entity.getStatus().equals("0")) {
							MyToast.showShort(
									FranklyDetailActivity.this.context,
									entity.getError());
						} else {
							// Replaces the reply list wholesale, which is why the handler has to
							// rebuild the adapter afterwards.
							rets = entity.getRet();

							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", rets);
							// Only msg.what is read by the handler, which uses the rets field
							// directly.
							msg.what = status;
							mHandler.sendMessage(msg);// 主要是将mRefreshListView的数据显示出来,刷新list
						}
					}
				});
	}

	/**
	 * Sends a multipart "p1078" upload to the "/up" endpoint. It carries the reply fields plus a
	 * fixed classpath image under the part name "e", and shows the progress dialog only while the
	 * activity is not finishing.
	 */
	public void http(String clientId, String cId, String cfDesc,
			String username, String attType, String ffid) {
		if (!isFinishing()) {
			progressDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("pid", "p1078");
		params.put("clientId", clientId);
		params.put("cId", cId);
		params.put("cfDesc", cfDesc);
		params.put("userName", username);
		params.put("attType", attType);
		params.put("ffid", ffid);

		InputStream is = getClass()
				.getResourceAsStream("/assets/attachment.jpg");
		params.put("e", is, "attachment.jpg", "img/jpeg");
		client.post(MyApplication.getServer() + "/taijiao/p1/up", params,
				new MyAsyncHttpResponseHandler(context) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						progressDialog.dismiss();
						String resultStr = new String(responseBody);
						Logger.i(TAG, "回复" + resultStr);

						CommonReEntity commonReEntity = gs.fromJson(resultStr,
								CommonReEntity.class);
						// Here status "1" is success and sends message 2 to mHandler; any other
						// status shows the server error.
						if (commonReEntity.getStatus().equals("1")) {
							mHandler.sendEmptyMessage(2);
						} else {
							MyToast.showShort(
									FranklyDetailActivity.this.context,
									commonReEntity.getError());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i(TAG, "失败");
						// The dialog is dismissed on both paths, so it does not stay on screen
						// after a failed upload.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 回复帖子评论
	 * 
	 * @param cfDesc评论内容
	 * @param franklyId帖子id
	 * @param replyId被恢复人id
	 */
	public void replyHttp(String cfDesc, String franklyId, String replyId) {
		// Builds a "paddReplyList" request. The text goes through TranscodingUtils.setUtf_8,
		// userId is inherited, and replyId picks the reply being answered.
		RetEntity entity = new RetEntity();
		entity.setPid("paddReplyList");
		entity.setInfo(TranscodingUtils.setUtf_8(cfDesc));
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

		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyToast.showShort(
								FranklyDetailActivity.this.context,
								FranklyDetailActivity.this.context
										.getString(R.string.unable_to_connect));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "帖子列表评论list返回信息"
								+ responseInfo.result);

						CommonReEntity entity = gs.fromJson(
								responseInfo.result, CommonReEntity.class);

						if (entity.getStatus().equals("0")) {
							MyToast.showShort(
									FranklyDetailActivity.this.context,
									entity.getError());
						} else {
							MyToast.showShort(
									FranklyDetailActivity.this.context, "回复成功");
							// The server returns the new reply, and it is appended locally instead
							// of reloading the whole list.
							RetEntity ret = entity.getRet();
							// If the list never loaded, rets is still null. A new list and adapter
							// are made here so that the first reply can still be shown.
							if (rets == null) {
								rets = new ArrayList<RetEntity>();
								adapter = new TopicReplyListAdapter(
										FranklyDetailActivity.this, mHandler,
										rets);
								mPullRefreshListView.setAdapter(adapter);
							}
							rets.add(ret);
							// The adapter holds this same rets list, so a notify is enough to show
							// the appended row.
							adapter.notifyDataSetChanged();
							et_content.setText("");
							KeyBoardUtils.closeKeybord(et_content,
									FranklyDetailActivity.this);
							// Resets the target, so the next reply goes to the post unless a row
							// is tapped again.
							myReplyId = null;
						}
					}
				});
	}

	/**
	 * 给帖子点赞
	 * 
	 * @param franklyId帖子id
	 */
	public void zanHttp(String franklyId) {
		// Builds a "paddLikes" request for the post; the reply is read as a LoginREntity, and only
		// its status and error are used.
		RetEntity entity = new RetEntity();
		entity.setPid("paddLikes");
		entity.franklyId = franklyId;
		entity.setUserId(userId);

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

		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyToast.showShort(
								FranklyDetailActivity.this.context,
								FranklyDetailActivity.this.context
										.getString(R.string.unable_to_connect));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.i(TAG, "点赞返回信息" + responseInfo.result);

						LoginREntity loginREntity = gs.fromJson(
								responseInfo.result, LoginREntity.class);

						if (loginREntity.getStatus().equals("0")) {
							MyToast.showShort(
									FranklyDetailActivity.this.context,
									loginREntity.getError());
						} else {
							// Shows one more than the last known count, for example sumLikes "5"
							// shows "6" and a null sumLikes shows "1". Integer.valueOf throws if
							// sumLikes is not numeric.
							tv_zan.setText((sumLikes == null ? 1 : Integer
									.valueOf(sumLikes) + 1) + "");
							tv_zan.setCompoundDrawablesWithIntrinsicBounds(
									drawableLeft, null, null, null);
							MyToast.showShort(
									FranklyDetailActivity.this.context, "点赞成功");
							et_content.setText("");
							KeyBoardUtils.closeKeybord(et_content,
									FranklyDetailActivity.this);
							myReplyId = null;
						}
					}
				});
	}

	/**
	 * 帖子及其回复列表的适配器
	 */
	class TopicReplyListAdapter extends MyBaseAdapter {
		private static final String TAG = "PostListAdapter";
		/**
		 * The list given at construction, read by getCount and by lvButtonListener.
		 */
		private ArrayList<RetEntity> mRets;
		String createrName = "";
		private String nickName;
		private TextView tv_time;
		private TextView tv_name;
		private TextView tv_content;
		private TextView tv_browse;
		private MyGridView gv_grid_view;
		private String fNickName;
		private TextView tv_yunqi;
		private LayoutInflater inflater;
		private Activity mContext;
		private Handler mHandler;
		private ImageView iv_photo;
		private TextView tv_niming;

		public TopicReplyListAdapter(Activity context, Handler handler,
				ArrayList<RetEntity> rets) {
			super();
			mContext = context;
			mHandler = handler;
			mRets = rets;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mRets == null) {
				count = 0;
			} else {
				count = mRets.size() + 1;
			}
			Logger.i(TAG, "..." + count);
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = null;
			// The post row uses its own layout and takes all its data from the activity's
			// ret_index, not from the list.
			if (position == 0) {// 帖子本身
				view = inflater.inflate(R.layout.item_frankly_detail, null);

				// 评论
				TextView rl_pinglun = (TextView) view
						.findViewById(R.id.tv_comments_number);
				RelativeLayout rl_pltext = (RelativeLayout) view
						.findViewById(R.id.rl_pltext);
				rl_pltext.setVisibility(View.VISIBLE);

				// Stored on the activity so that zanHttp can update the count after a like.
				tv_zan = (TextView) view.findViewById(R.id.tv_zan);

				rl_pinglun.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						KeyBoardUtils.openKeybord(et_content, mContext);
					}
				});
				// 点赞
				tv_zan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Likes the activity's post id, whatever row data is shown.
						zanHttp(franklyId);
					}
				});
				TextView tv_comments_number = (TextView) view
						.findViewById(R.id.tv_comments_number);
				iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
				iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
				// 孕期
				tv_yunqi = (TextView) view.findViewById(R.id.tv_yunqi);
				// 昵称
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				// 匿名
				tv_niming = (TextView) view.findViewById(R.id.tv_niming);
				// 时间
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				// 内容
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				// 浏览数
				tv_browse = (TextView) view.findViewById(R.id.tv_browse);
				// 大图
				gv_grid_view = (MyGridView) view
						.findViewById(R.id.gv_grid_view);
				RelativeLayout rl_1 = (RelativeLayout) view
						.findViewById(R.id.rl_1);

				// 接收从上个页面传过来的实体类
				RetEntity ret = ret_index;

				// Nulls become empty strings so that the text and equals calls below cannot throw.
				String userNoo = ret.userNo;
				String isLike = ret.isLike;

				if (userNoo == null) {
					userNoo = "";
				}
				if (isLike == null) {
					isLike = "";
				}

				// Anonymous post: the block and avatar are hidden, and only an "anonymous poster"
				// label with the user number is shown.
				if (sayType.equals("0")) {
					rl_1.setVisibility(View.GONE);
					iv_photo.setVisibility(View.GONE);// 不显示头像
					tv_niming.setVisibility(View.VISIBLE);// 显示匿名
					tv_niming.setText("匿名发布者：" + userNoo);
				}

				// 浏览数、评论数、点赞数
				String browse = ret.browse;
				String sumReply = ret.sumReply;
				sumLikes = ret.getSumLikes();

				if (isLike.equals("false")) {
					tv_zan.setCompoundDrawablesWithIntrinsicBounds(
							drawableLeft, null, null, null);
				}
				// A count of zero or less keeps the layout's default text; sumLikes must parse as
				// an integer.
				if (sumLikes != null && Integer.valueOf(sumLikes) > 0) {
					tv_zan.setText(sumLikes);
				}

				tv_browse.setText(browse + "浏览");
				// A comment count of "0" or null keeps the layout's default text.
				if (sumReply != null && !sumReply.equals("0")) {
					tv_comments_number.setText(sumReply);
				}

				// The grid is shown only when there are images, but its adapter is set either way.
				if (ret.resourceinfos != null && ret.resourceinfos.size() > 0) {
					gv_grid_view.setVisibility(View.VISIBLE);
				}
				gv_grid_view.setAdapter(new ImageViewAdapter(
						FranklyDetailActivity.this.context, ret.resourceinfos));

				// When styp is "1", the name, pregnancy week and time come from the landlord
				// fields; otherwise they come from the post's own fields.
				if (styp != null && styp.equals("1")) {// 显示楼主信息
					String landlordUserNo = ret.landlordUserNo;
					String nickName = TranscodingUtils
							.getUtf_8(ret.landlordnickName);
					String birthday = ret.landlordBirthday;
					int weeks = PregnancyCalculation.getWeeks(mContext,
							birthday);
					String ctime = ret.landlordCtime;
					String time = DataUtils.friendly_time(ctime);

					tv_name.setText(nickName);
					// Above 40 weeks the week label is blanked; otherwise it shows, for example,
					// "12周" for 12 weeks.
					if (weeks > 40) {
						tv_yunqi.setText("");
					} else {
						tv_yunqi.setText(weeks + "周");
					}
					tv_time.setText(time);
				} else {// 普通
					String createUserNo = ret.getUserNo();
					String birthday = ret.getBirthday();
					String nickName = TranscodingUtils
							.getUtf_8(ret.nickName);
					int weeks = PregnancyCalculation.getWeeks(mContext,
							birthday);
					String ctime = ret.getCtime();
					String time = DataUtils.friendly_time(ctime);

					tv_name.setText(nickName);
					if (weeks > 40) {
						tv_yunqi.setText("");
					} else {
						tv_yunqi.setText(weeks + "周");
					}
					tv_time.setText(time);
				}
				String info = ret.getInfo();
				if (info == null) {
					info = "";
				}
				tv_content.setText(TranscodingUtils.getUtf_8(info));
			} else {
				// 其他
				RetEntity ret = rets.get(position - 1);
				view = inflater.inflate(R.layout.item_frankly_detail2, null);
				// 孕期
				tv_yunqi = (TextView) view.findViewById(R.id.tv_yunqi);
				// 昵称
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				// 时间
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				// 内容
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				// 浏览数
				tv_browse = (TextView) view.findViewById(R.id.tv_browse);
				// 大图
				gv_grid_view = (MyGridView) view
						.findViewById(R.id.gv_grid_view);

				String othernickName = ret.othernickName;
				if (othernickName == null) {
					othernickName = "";
				}
				othernickName = TranscodingUtils.getUtf_8(othernickName);
				// Forms "A 回复 B" when the reply answers another user B, and just "A" when there is
				// no other nickname.
				if (!othernickName.equals("")) {
					othernickName = " 回复 " + othernickName;
				}
				String mynickName = ret.mynickName;

				mynickName = TranscodingUtils.getUtf_8(mynickName);
				String birthday = ret.getBirthday();
				int weeks = PregnancyCalculation.getWeeks(mContext, birthday);
				String ctime = ret.getCtime();
				String time = DataUtils.friendly_time(ctime);

				String info = ret.getInfo();
				if (info == null) {
					info = "";
				}

				tv_name.setText(mynickName + othernickName);
				if (weeks > 40) {
					tv_yunqi.setText("");
				} else {
					tv_yunqi.setText(weeks + "周");
				}
				tv_time.setText(time);
				tv_content.setText(TranscodingUtils.getUtf_8(info));
			}

			return view;
		}

		/**
		 * 用于对评论按钮的相应
		 */
		class lvButtonListener implements OnClickListener {
			private int position;
			private String cfid;

			lvButtonListener(int p) {
				position = p;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_photo:
					// At position 0 the earlier createrName is kept, which starts as the empty
					// string.
					if (position != 0) {
						createrName = mRets.get(position - 1).getCreaterName();
					}

					Intent intent = new Intent();
					intent.setClass(mContext,
							NearbyPeopleDetailActivity.class);
					intent.putExtra("userName", createrName);
					mContext.startActivity(intent);
					break;
				case R.id.ll_right:
					// At position 0 cfid stays null, and nickName keeps the adapter's last value.
					if (position != 0) {
						nickName = mRets.get(position - 1).getNickName();
						cfid = mRets.get(position - 1).getCfid();
					}

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("nickName", nickName);
					bundle.putString("ffid", cfid);
					msg.setData(bundle);
					// Sends message 4 with the nickname and the id under "ffid" in the message
					// data.
					msg.what = 4;
					mHandler.sendMessage(msg);
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * For 统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The page name opened here matches the one closed in onPause, so the analytics page
		// timing is paired.
		MobclickAgent.onPageStart("疼快说帖子详情"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("疼快说帖子详情");
		MobclickAgent.onPause(this);
	}
}
