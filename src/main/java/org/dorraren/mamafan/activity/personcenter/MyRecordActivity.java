/*
 * Posts request p1035 with the user's client id and name, and lists the returned records as one
 * text row each. The loading dialog opens before the request and is closed in both callbacks. The
 * adapter is set only when a response arrives.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.photo;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 我的记录：交过的胎教作业（接口 p1035），每条一行：日期、第几天、课程和内容
 */
public class MyRecordActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		((TextView) findViewById(R.id.message_title)).setText("我的记录");
		findViewById(R.id.ib_back).setOnClickListener(this);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		// The client id, user name, Gson instance, request entity, loading dialog and context used
		// below are inherited members.
		RetEntity entity = new RetEntity();
		entity.setPid("p1035");
		entity.setClientId(clientId);
		entity.setUserName(username);
		try {
			stringEntity = new StringEntity(gs.toJson(entity));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		progressDialog.show();
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				// The body is decoded with the platform default charset before being parsed by
				// Gson.
				photo doc = gs.fromJson(new String(responseBody), photo.class);
				List<String> rows = new ArrayList<String>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The response holds a list of lists, which is flattened in order. A null
				// top-level list is treated as empty. A null inner list would fail in the inner
				// loop.
				for (List<photo.Ret> week : doc.ret == null ? new ArrayList<List<photo.Ret>>() : doc.ret) {
					for (photo.Ret r : week) {
						// ctime must be a decimal string of epoch milliseconds, or parseLong
						// throws. A row looks like "<date>  第12天  <name>", with the decoded
						// content on a second line when content is non-null.
						rows.add(sdf.format(new Date(Long.parseLong(r.ctime))) + "  第" + r.days + "天  " + r.name
								+ (r.content == null ? "" : "\n" + decode(r.content)));
					}
				}
				// An empty result still falls through to setAdapter, so the list is replaced by an
				// empty one as well as showing the toast.
				if (rows.isEmpty()) {
					MyToast.showLong(context, "暂无记录");
				}
				lv_activity.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure only the loading dialog is closed: no message is shown and the list
				// keeps whatever it had.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * URL-decodes as UTF-8, for example "a%20b" becomes "a b" and "+" becomes a space. A malformed
	 * escape such as "%zz" throws IllegalArgumentException, and then the raw string is returned
	 * unchanged.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "utf-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
