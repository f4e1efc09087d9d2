/*
 * Shows one post with its replies. initData reads the post id and header fields from the launching
 * Intent and then posts a JSON query for page "1" with page size "5" through TwitterRestClient.
 * The asynchronous success callback builds a PostsDetailAdapter from the decoded response and
 * attaches it to the pull-to-refresh list. The title view is filled from the Intent, and the back
 * button ends the activity. Item clicks and pull refreshes have empty handlers, so the list is
 * loaded once per creation.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.PostsDetailAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class PostsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener{

	private static final String TAG = "PostsActivity";
	private PullToRefreshListView mPullRefreshListView;
	private PostsDetailAdapter adapter;

	/**
	 * These five fields come from Intent extras in initData. gesWeeks and createDateTime go to the
	 * adapter unchanged, while the callback's local createrName, decoded from the response, is
	 * used in place of this field.
	 */
	private String cardTitle;
	private String cId;
	private String createrName;
	private String gesWeeks;
	private String createDateTime;
	private ImageButton rl_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postsdetail);
		
		// initData must run before initView so that cardTitle is set when the title TextView is
		// filled. It also starts the request, whose callback uses mPullRefreshListView, which
		// initView assigns.
		initData();
		initView();
		init();
		// This attaches whatever adapter exists now; the adapter built from the response is
		// attached again in the success callback.
		mPullRefreshListView.setAdapter(adapter);
	}

	private void init() {
	}

	private void initData() {
		Intent intent = getIntent();
		cardTitle = intent.getStringExtra("cardTitle");
		cId = intent.getStringExtra("cId");
		createrName = intent.getStringExtra("createrName");
		gesWeeks = intent.getStringExtra("gesWeeks");
		createDateTime = intent.getStringExtra("createDateTime");

		getPostListInfo();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_list);
		TextView tv_cardtitle = (TextView) findViewById(R.id.tv_cardtitle);
		mPullRefreshListView.setOnItemClickListener(this);
		rl_back = (ImageButton) findViewById(R.id.ib_back);
		rl_back.setOnClickListener(this);
		
		tv_cardtitle.setText(cardTitle);
		// Mode BOTH allows pulling from the top and from the bottom, but onRefresh is empty, so
		// neither gesture reloads data.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
	}
 
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@SuppressWarnings("deprecation")
	public void getPostListInfo() {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1073");
		entity.setClientId(clientId);
		entity.setcId(cId);
		entity.setUserName(username);
		entity.setCurrentPage("1");
		entity.setPageSize("5");

		gs = new Gson();
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				Logger.i(TAG, "查询帖子详细信息及分页回复json:" + json);
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The body is decoded with the platform default charset. The card
						// description and creator name arrive URL-encoded and are decoded with the
						// single-argument URLDecoder.decode. A null ret is treated as a deleted
						// post: only a long toast is shown.
						String json = new String(arg2);
						Logger.i(TAG, "查询帖子详细信息及分页回复" + json);
						CommonReEntity reEntity = gs.fromJson(json,
								CommonReEntity.class);
						RetEntity ret = reEntity.getRet();
						if (ret==null) {
							MyToast.showLong(context,"该帖已被删除");
						}else{
							RetEntity post = ret.getPost();
							String cardDesc = URLDecoder.decode(post.getCardDesc());
							String createrName = URLDecoder.decode(post.getCreaterName());
							// The picture base from MainActivity is passed to the adapter
							// alongside the post's image path.
							String pic_url = MainActivity.getPicture();
							RetEntity replies = ret.getReplies();
							String img_post = post.getImg();
							adapter = new PostsDetailAdapter(context,createrName, gesWeeks, createDateTime, cardDesc, pic_url,img_post,replies);
							mPullRefreshListView.setAdapter(adapter);
						}
					}

					// Failures are ignored: no message is shown and the list keeps its current
					// adapter.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click finishes the activity.
		finish();
	}
}
