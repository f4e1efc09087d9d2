/*
 * Lists the current user's published posts in a SwipeListView, opens PostDetailActivity on tap,
 * and removes a post from the adapter's right-item click. onCreate wires the back button and list,
 * then sends the list request. Its callback stores ret and builds an adapter whose right-item
 * click calls delehttp. delehttp and onItemClick both index into ret by position, so they rely on
 * ret matching the rows shown.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.PostDetailActivity;
import org.dorraren.mamafan.adapter.MinPublishNoteAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.MinPublishNote;
import org.dorraren.mamafan.domain.MinPulNote;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.SwipeListView;

/**
 * 我的发帖 Activity
 * 
 */
public class MinPublishNoteActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ImageButton ib_back;
	private SwipeListView lv_activity;
	private static final String TAG = "MinPublishNoteActivity";
	/**
	 * Rows from the last list response, shared by the adapter callback, delehttp and onItemClick.
	 */
	private List<MinPulNote.Ret> ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_min_pub_note);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		lv_activity = (SwipeListView) findViewById(R.id.lv_activity);
		lv_activity.setOnItemClickListener(this);
		mineHttp();
	}

	/**
	 * Requests page 1 with a page size of 1000 for username. The progress dialog opened here is
	 * closed in the failure callback and after a response has been parsed.
	 */
	private void mineHttp() {
		progressDialog.show();
		CommonQEntity entity = new CommonQEntity();
		entity.setCurrentPage("1");
		entity.setUserName(username);
		entity.setPageSize("1000");
		entity.setClientId(clientId);
		entity.setPid("p1022");

		String json = new Gson().toJson(entity);
		Logger.i(TAG, "发送的数据：" + json);
		try {
			// No charset is given, so the body uses StringEntity's default encoding rather than
			// the UTF-8 passed in MinNoteFragment.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {
					private MinPublishNoteAdapter adapter;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "返回的数据：" + json);

						try {
							json = URLDecoder.decode(json, "utf-8");
							Logger.i(TAG, "我的\"发布帖子\"请求返回的数据：" + json);
							MinPulNote fromJson = gs.fromJson(json,
									MinPulNote.class);
							String status = fromJson.status;
							ret = fromJson.ret;
							// status "0" is checked before ret, so that case only shows the
							// no-data toast. Any other status falls through to the ret checks.
							if (status.equals("0")) {
								MyToast.showLong(MinPublishNoteActivity.this,"暂无数据");
							}else{
								if(ret==null||ret.size()==0){
						    		MyToast.showLong(MinPublishNoteActivity.this, "暂无发布帖子");
						    	}else{
						    		adapter = new MinPublishNoteAdapter(
											MinPublishNoteActivity.this, ret,
											MainActivity.getPicture(), lv_activity
													.getRightViewWidth());
									// The right-item callback passes the clicked position and this
									// adapter to delehttp, which drops the row only after the
									// server answers with status "1".
									adapter.setOnRightItemClickListener(new MinPublishNoteAdapter.onRightItemClickListener() {
										
										@Override
										public void onRightItemClick(View v, int position) {
											delehttp(position,adapter);
										}
									});
									lv_activity.setAdapter(adapter);
						    	}
								progressDialog.dismiss();
							}
							progressDialog.dismiss();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Sends a p1080 request with the id of ret[position] as cId. position must still be a valid
	 * index into ret, or ret.get throws.
	 */
	private void delehttp(final int position, final MinPublishNoteAdapter adapter) {
		CommonQEntity entity = new CommonQEntity();
		entity.setClientId(clientId);
		entity.setcId(ret.get(position).id);                                              
		entity.setPid("p1080");

		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(MinPublishNoteActivity.this, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Unlike the list response, this body is parsed without URL-decoding.
						String json = new String(responseBody);
						Logger.i(TAG, "删除活动返回的json：" + json);
						MinPublishNote commonReEntity = gs.fromJson(json,
								MinPublishNote.class);
						String status = commonReEntity.status;
						// Status "0" shows the server's error text, "1" removes the row and
						// redraws, and any other status does nothing. For example, after removing
						// index 2 of 5 rows, the old rows 3 and 4 move to indices 2 and 3.
						if (status.equals("0")) {
							String error = commonReEntity.error;
							MyToast.showLong(MinPublishNoteActivity.this, error);
						}
						if (status.equals("1")) {
							ret.remove(position);
							adapter.notifyDataSetChanged();
						}
					}

					// Failures are ignored, and the row stays in the list.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// No offset is applied here, so position 0 opens ret[0] and passes its id as "id".
		intent.putExtra("id", ret.get(position).id);
		intent.setClass(this, PostDetailActivity.class);
		startActivity(intent);
	}

}
