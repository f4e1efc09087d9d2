/*
 * Searches for a user by name and lists the matches, so that a match can be opened in
 * NearbyPeopleDetailActivity. Two inputs start the same lookup: the EditText with its search
 * button through searchContact, and the SearchView's submit through onQueryTextSubmit. On status
 * 1, http replaces rets and builds a fresh AddContactAdapter over it. Row taps and a cleared
 * SearchView both read that list afterwards.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.AlertDialog;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.adapter.AddContactAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class AddContactActivity2 extends BaseActivity implements
		AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnClickListener {
	private static final String TAG = "AddContactActivity2";
	private String toAddUsername;
	private EditText editText;
	private Button searchBtn;
	private ImageView avatar;
	private TextView nameText;
	private ListView lv;
	private ArrayList<RetEntity> rets;

	private SearchView sv;
	private AddContactAdapter adapter;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact2);
		initView();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		editText = (EditText) findViewById(R.id.edit_note);
		searchBtn = (Button) findViewById(R.id.search);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		lv.setOnItemClickListener(this);
		// 设置分隔线
		lv.setDivider(new ColorDrawable(Color.GRAY));
		lv.setDividerHeight(1);

		// 初始化SearchView
		sv = (SearchView) findViewById(R.id.sv);
		sv.setIconifiedByDefault(false);// false表示关闭搜索图标
		sv.setOnQueryTextListener(this);

		// The submit button sends the typed query to onQueryTextSubmit.
		sv.setSubmitButtonEnabled(true);
		// 设置显示提示词
		sv.setQueryHint("查找");

		mTextView = (TextView) findViewById(R.id.add_list_friends);
		String strAdd = getResources().getString(
				R.string.add_friend);
		mTextView.setText(strAdd);
		ib_back.setOnClickListener(this);
	}

	/**
	 * 查找user
	 *
	 * @param v
	 */
	public void searchContact(View v) {
		String name = editText.getText().toString();
		// TextUtils.isEmpty treats both null and a zero-length string as empty, so blank input
		// only produces a toast.
		if (TextUtils.isEmpty(name)) {
			MyToast.showShort(context, "请输入内容");
		} else {
			// The search runs only while the button's label equals the button_search string; with
			// any other label the tap does nothing.
			String saveText = searchBtn.getText().toString();

			if (getString(R.string.button_search).equals(saveText)) {
				toAddUsername = name;
				if (TextUtils.isEmpty(name)) {
					String st = getResources().getString(
							R.string.Please_enter_a_username);
					startActivity(new Intent(this, AlertDialog.class).putExtra(
							"msg", st));
				} else {

					// 先看看服务器有没有这个用户
					http(toAddUsername);
				}
			}
		}
	}

	/**
	 * Sends pid p1216 with both the logged-in user name and the queried user name, encoded as
	 * UTF-8.
	 */
	public synchronized void http(String queryUserName) {
		RetEntity entity = new RetEntity();
		entity.setPid("p1216");
		entity.setClientId(clientId);
		entity.setLoginUserName(username);
		entity.setQueryUserName(queryUserName);
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "查找好友发送的json：" + json);
		StringEntity stringEntity = null;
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
						String json = new String(responseBody);
						Logger.i(TAG, "查找好友成功返回数据：" + json);
						RetEntity fromJson = gs.fromJson(json, RetEntity.class);
						// Only status "1" replaces rets and the adapter. Any other status shows
						// the server's error and leaves the previous results on screen.
						if (fromJson.getStatus().equals("1")) {
							rets = fromJson.getRet();
							adapter = new AddContactAdapter(context, rets);
							lv.setAdapter(adapter);
						} else {
							MyToast.showShort(context, fromJson.getError());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// A failed request is only logged, and the list keeps its old contents.
						Logger.i(TAG, "查找好友失败！");
					}
				});
	}

	/**
	 * 返回
	 *
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyToast.showShort(context, "信息");
		// rets is the list from the last successful search, so position indexes the rows that
		// search returned.
		RetEntity ret = rets.get(position);
		Intent intent = new Intent();
		intent.setClass(this, NearbyPeopleDetailActivity.class);
		intent.putExtra("userName", ret.getUserName());
		startActivity(intent);
	}

	// 当文本被修改的时候,会响应该方法
	@Override
	public boolean onQueryTextChange(String newText) {
		// Non-empty text is ignored here, and a lookup happens only on submit.
		if (TextUtils.isEmpty(newText)) {
			// 清除ListView的过滤
			lv.clearTextFilter();
			// Before any successful search, adapter is null, so clearing the text does nothing.
			// After a search, the adapter is rebuilt over the last rets, which undoes any
			// filtering.
			if (adapter != null) {
				adapter = new AddContactAdapter(context, rets);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		// Returning true marks the change as handled.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The submitted query goes straight to http, without the empty check and button-label
		// check that searchContact applies.
		http(query);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only ib_back is registered with this listener, so any click that reaches it means going
		// back.
		finish();
	}
}
