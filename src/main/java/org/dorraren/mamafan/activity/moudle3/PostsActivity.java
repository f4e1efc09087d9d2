/*
 * Shows one post and its replies in a pull-to-refresh list. The post id and the header fields come
 * from the launching Intent. getPostListInfo posts a JSON query and, on success, builds a new
 * PostsDetailAdapter from the returned post and replies and installs it. Paging grows the page
 * size instead of the page number: pull-up raises pageCount, pull-down resets it, and each request
 * reloads the whole list from page 1.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.PostsDetailAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 帖子详细信息及分页回复
 * 
 * @ClassName: PostsActivity.java
 */
public class PostsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    
	private static final String TAG = "PostsActivity";
	private PullToRefreshListView mPullRefreshListView;
	private PostsDetailAdapter adapter;
	private String cId;
	private String cardTitle;
	private String createrName;
	private String gesWeeks;
	private String createDateTime;
	private ImageButton rl_back;
	/**
	 * Multiplier for the requested page size; it starts at 1, which means five items.
	 */
	private int pageCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postsdetail);
		initData();
		initView();
		init();
		// adapter is still null here; the success callback installs the real one.
		mPullRefreshListView.setAdapter(adapter);
	}
	
	private void init(){
		
		
	}

	private void initData() {
		Intent intent = getIntent();
		cardTitle = intent.getStringExtra("cardTitle");
		cId = intent.getStringExtra("cId");
		createrName=intent.getStringExtra("createrName");
		gesWeeks=intent.getStringExtra("gesWeeks");
		createDateTime=intent.getStringExtra("createDateTime");
		// The request is sent before initView runs, so its handler relies on mPullRefreshListView
		// being set by the time the response is delivered.
		getPostListInfo();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_list);
		TextView tv_cardtitle = (TextView) findViewById(R.id.tv_cardtitle);
		mPullRefreshListView.setOnItemClickListener(this);
		rl_back = (ImageButton) findViewById(R.id.ib_back);
		rl_back.setOnClickListener(this);
		tv_cardtitle.setText(cardTitle);
		// BOTH turns on pull-down to reload and pull-up to load more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up raises pageCount and any other mode resets it. For example, two pull-ups give
		// pageCount 3 and a page size of "15".
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
			pageCount++;
		} else {
			pageCount = 1;
		}
		getPostListInfo();
	}

	public void getPostListInfo() {
		CommonQEntity postdetailQEntity = new CommonQEntity();
		postdetailQEntity.setPid("p1073");
		postdetailQEntity.setClientId(clientId);
		postdetailQEntity.setcId(cId);
		postdetailQEntity.setUserName(username);
		// The page is always 1; loading more works only through the larger page size set on the
		// next line.
		postdetailQEntity.setCurrentPage("1");
		postdetailQEntity.setPageSize(String.valueOf(5 * pageCount));
		// A fresh Gson is stored in the shared gs field, which the response handler then uses to
		// parse.
		gs = new Gson();
		String json = gs.toJson(postdetailQEntity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "查询帖子详细信息及分页回复json:" + json);
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "查询帖子详细信息及分页回复" + json);
						CommonReEntity postdetailREntity = gs.fromJson(json,
								CommonReEntity.class);
						RetEntity ret = postdetailREntity.getRet();
						// The refresh indicator stops before the branch, so both the deleted-post
						// case and the normal case end the spinner.
						mPullRefreshListView.onRefreshComplete();
						// A null ret is taken to mean the post was deleted: a toast shows and the
						// list is left as it was.
						if (ret==null) {
							MyToast.showLong(context, "该帖已被删除");
						}else{
						RetEntity post = ret.getPost();
						// Only the description and author name come URL-encoded from the server;
						// gesWeeks and createDateTime still come from the Intent.
						String cardDesc = URLDecoder.decode(post.getCardDesc());
						String createrName = URLDecoder.decode(post
								.getCreaterName());
						String pic_url = MainActivity.getPicture();
						RetEntity replies = ret.getReplies();
						String img_post = post.getImg();
						// A new adapter is built for each response, so the whole list is replaced
						// rather than added to.
						adapter = new PostsDetailAdapter(context, createrName, gesWeeks,
								createDateTime, cardDesc, pic_url, img_post, replies);
						mPullRefreshListView.setAdapter(adapter);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Failure only stops the indicator; pageCount keeps any increment made in
						// onRefresh.
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click closes the page.
		finish();
	}
}
