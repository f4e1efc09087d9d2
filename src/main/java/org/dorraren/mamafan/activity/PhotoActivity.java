/*
 * Shows the user's photo album as a list. onCreate shows the progress dialog, binds the views,
 * loads an animation drawable for the adapter and sends request p1035 with the client id and user
 * name. On success the grouped photo lists feed a PhotoAdapter and are also flattened into item. A
 * row click hands all of item to PhotoItemActivity along with the clicked position, and the back
 * button finishes the activity.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.PhotoAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.photo;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 
 * 文件说明：个人相册
 */

public class PhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private static final String TAG = "PhotoActivity";
	private ImageButton ib_back;
	private ListView lv_activity;
	/**
	 * Photos grouped into inner lists as parsed from the response; the adapter receives this
	 * nested form.
	 */
	private List<List<photo.Ret>> ret;
	private PhotoAdapter adapter;
	/**
	 * Every photo of ret in a single list, in group order; it is filled only after a successful,
	 * non-empty response.
	 */
	private List<photo.Ret> item;
	/**
	 * Loaded once here and passed to the adapter.
	 */
	private AnimationDrawable animationDrawable;

	/**
	 * 相册Onclreat方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// The dialog is dismissed when the request succeeds or fails.
		progressDialog.show();
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		ib_back.setOnClickListener(this);
		animationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.animation1_drawable);
		// 个人相册网络请求
		photoHttp();
		lv_activity.setOnItemClickListener(this);
	}

	/**
	 * clientId, username, gs, context and stringEntity come from the base class.
	 */
	private void photoHttp() {
		RetEntity retEntity = new RetEntity();
		retEntity.setPid("p1035");
		retEntity.setClientId(clientId);
		retEntity.setUserName(username);
		String json = gs.toJson(retEntity);
		Logger.i(TAG, "发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = null;
						try {
							// The body is decoded explicitly as UTF-8 rather than with the
							// platform charset.
							json = new String(responseBody,"utf-8");
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						}
						Logger.i(TAG, "个人相册返回的json数据:" + json);
						photo fromJson = gs.fromJson(json, photo.class);
						ret = fromJson.ret;
						if (ret != null && ret.size() != 0) {
							adapter = new PhotoAdapter(PhotoActivity.this,
									ret, animationDrawable);
							lv_activity.setAdapter(adapter);
							item = new ArrayList<photo.Ret>();
							// Flattens the groups in order, e.g. [[a, b], [c]] becomes [a, b, c].
							for (int i = 0; i < ret.size(); i++) {
								for (int j = 0; j < ret.get(i).size(); j++) {
									item.add(ret.get(i).get(j));
								}
							}
						} else {
							// A missing or empty list only shows a toast, and adapter and item
							// stay unset.
							MyToast.showLong(context, "暂无信息");
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showLong(context, "网络请求失败");
					}
				});
	}

	/**
	 * 列表Item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used as an index into the flattened list.
		String sounds = item.get(position).sounds;
		Intent intent = new Intent();
		intent.setClass(context, PhotoItemActivity.class);
		Bundle bundle = new Bundle();
		// The cast holds because item is built as an ArrayList; the whole list goes to the next
		// screen, not just the clicked photo.
		bundle.putParcelableArrayList("item", (ArrayList<? extends Parcelable>) item);
		intent.putExtras(bundle);
		// The clicked position travels as the intent's type string, e.g. row 2 gives "2".
		intent.setType(position+"");
		startActivity(intent);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}
}
