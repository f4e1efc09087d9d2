/*
 * Shows the delivery-plan web page whose address the server returns. onCreate prepares a loading
 * dialog and the WebView settings, and initData posts a request carrying the stored phone number.
 * When the reply has status "1", its ret value becomes url and plan loads it. MyWebViewClient
 * keeps navigation inside the WebView, shows the loading dialog and disables the view while a page
 * starts loading, then re-enables it when loading finishes.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 分娩计划书界面
 * 
 */
public class DeliverPlanActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "DeliverPlanActivity";
	private TextView message_title;
	private ImageButton ib_back;
	private WebView wv_webview;
	private String url;
	private String tel;
	/**
	 * The field is static, so all instances share one dialog. Each onCreate replaces it, and
	 * onPageFinished clears it.
	 */
	private static Dialog progressDialog1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_url);
		progressDialog1 = new Dialog(this, R.style.progress_dialog);
		progressDialog1.setContentView(R.layout.wait_dialog);
		progressDialog1.setCancelable(true);
		progressDialog1.setCanceledOnTouchOutside(false);
		progressDialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		if (msg != null) {
			msg.setText("加载中");
		}
		initData();
		message_title = (TextView) findViewById(R.id.message_title);
		wv_webview = (WebView) findViewById(R.id.wv_webview);
		
		message_title.setText("分娩计划书");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		WebSettings webSettings = wv_webview.getSettings();
		//启用js  
		webSettings.setJavaScriptEnabled(true);
		//将图片调整为适合webview的大小
		webSettings.setUseWideViewPort(true);
		//缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		//允许加载网页里的文件
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
	}

	private void initData() {
		// An empty tel is sent when none is stored in preferences.
		tel = (String) SPUtils.get(this, "tel", "");
		RetEntity entity = new RetEntity();
		entity.setPid("pdeliverySchedule");
		entity.setClientId(clientId);
		entity.setTel(tel);
		Gson gson = new Gson();
		String json = gson.toJson(entity);
		Logger.i(TAG, "send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "分娩计划书：" + json);
				LoginREntity entity = gs.fromJson(json, LoginREntity.class);
				// entity or its status may be null (empty or malformed body); that case shows
				// the error toast.
				if (entity != null && "1".equals(entity.getStatus())) {
					url = entity.getRet();
					plan();
				} else {
					// For any other status, the server's error text is shown.
					MyToast.showShort(DeliverPlanActivity.this, entity != null ? entity.getError() : "网络异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyToast.showShort(DeliverPlanActivity.this, "网络异常");
			}
		});
	}

	protected void plan() {
		// url is only assigned from a successful response, just before this call.
		wv_webview.loadUrl(url);
		//当加载的网页需要重定向的时候就需要用到这个方法
		wv_webview.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The isFinishing check keeps the dialog from being shown on an activity that is
			// closing.
			if (progressDialog1 != null && !isFinishing()) {
				progressDialog1.show();
			}
			wv_webview.setEnabled(false);// 加载网页的时候禁用网页
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After the first finished page the dialog is dismissed and set to null. Later loads,
			// such as links followed inside the view, find null and show no dialog, though the
			// view is still disabled and re-enabled.
			if (progressDialog1 != null) {
				progressDialog1.dismiss();
				progressDialog1.cancel();
				progressDialog1 = null;
			}
			wv_webview.setEnabled(true);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面  
			view.loadUrl(url);
			//相应完成返回false  
			return false;
		}
	}
}
