/*
 * Starts the QQ share flow as soon as the screen is created. onCreate builds a Tencent instance.
 * onClickShare then fills a Bundle with an invitation title, a summary that includes the inherited
 * username, a target link, an image link and an app name, hands it to shareToQQ with a
 * BaseUiListener, and closes this activity.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.utils.Logger;

/**
 * 
 * QQ分享界面
 * 
 */
public class QQEntityActivity extends BaseActivity {

	public static final String TAG = "QQEntityActivity";
	private Tencent mTencent;
	private static final String APP_ID = "YOUR_QQ_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This instance must exist before onClickShare runs, because the share call goes through
		// mTencent.
		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		onClickShare();
	}

	private void onClickShare() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "妈妈范好友邀请");
		params.putString("summary", "我在用妈妈范,妈妈范号:"+username+",快来和我一起关注母婴健康和生活吧！下载链接：http://download.example/index.jsp");
		params.putString("targetUrl", "http://download.example/index.jsp");
		params.putString("imageUrl", "http://download.example/resources/picture/ic_share.png");
		params.putString("appName", "妈妈范");
		params.putString("cflag", "其他附加功能");
		mTencent.shareToQQ(this, params, new BaseUiListener());
		// The activity finishes right after the hand-off, and no layout is ever set, so it has no
		// visible screen of its own.
		this.finish();
	}

	/**
	 * Only a completed share is logged, as the response's string form. The error and cancel
	 * callbacks do nothing.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete(response);
			Logger.i(TAG, response+"");
		}

		protected void doComplete(Object values) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

}
