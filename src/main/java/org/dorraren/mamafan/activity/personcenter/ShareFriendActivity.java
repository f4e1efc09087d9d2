/*
 * Shows an invite-friends screen whose rows share an app download link to a WeChat chat, open a QQ
 * invite screen, or, for signed-in users, open the user's invitation and barcode screens. onCreate
 * inflates the layout, wires click handlers in initView, then creates and registers the WeChat API
 * handle in initWX. That handle must exist before sendWxUrl can call sendReq on it. The back
 * button and the WeChat and QQ rows go through the activity's own onClick switch, while the two
 * login-gated rows use their own listeners.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.utils.ToActivityUtil;

public class ShareFriendActivity extends BaseActivity implements View.OnClickListener {

	private PopupWindow popupWindow;
	private LinearLayout add_by_weixin;
	private LinearLayout add_by_qq;
	private TextView message_title;
	private ImageButton ib_back;

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * 初始化WEIXIN的对象
	 */
	private IWXAPI api;

	/**
	 * Local scene codes accepted by sendWxUrl; only WXSceneSession maps to the SDK's chat scene,
	 * and any other value goes to the timeline.
	 */
	private static final int WXSceneSession = 0;// 聊天界面
	private static final int WXSceneTimeline = 1;// 朋友圈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_friend);
		initView();
		initWX();
	}

	/**
	 * 初始化微信相关内容
	 * */
	private void initWX() {
		// The false argument turns off the SDK's signature check; registering the app ID here in
		// onCreate happens before any share tap can reach sendReq.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}

	private void initView() {

		add_by_weixin = (LinearLayout) findViewById(R.id.add_by_weixin);
		add_by_qq = (LinearLayout) findViewById(R.id.add_by_qq);
		add_by_qq.setOnClickListener(this);
		add_by_weixin.setOnClickListener(this);
		add_by_weixin.setOnClickListener(this);
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("邀请好友");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		LinearLayout ll_my_invitation = (LinearLayout) findViewById(R.id.ll_my_invitation);
		LinearLayout ll_my_barcode = (LinearLayout) findViewById(R.id.ll_my_barcode);

		ll_my_invitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked on every tap rather than once, so a later tap after signing in
				// goes straight through to the next screen.
				if (!isLogin()) {
					showLoginDialog();
				} else {
					ToActivityUtil.toNextActivity(context, MyInvitation.class);
				}
			}
		});

		ll_my_barcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					showLoginDialog();
				} else {
					ToActivityUtil.toNextActivity(context, MyBarCode.class);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id; the WeChat row always shares to a chat session, never the timeline.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.add_by_weixin:// 微信
			sendToWX();
			break;

		case R.id.add_by_qq:// QQ
			startActivity(new Intent(this, QQEntityActivity.class));
			break;
		}
	}

	private void sendToWX() {
		sendWxUrl(WXSceneSession);
	}

	/**
	 * Every value other than WXSceneSession (0) picks the timeline, so sendWxUrl(1) and
	 * sendWxUrl(7) both post to the timeline.
	 */
	public void sendWxUrl(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.app-download.example/index.jsp";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "妈妈范·胎教好友邀请";
		// The inherited username is embedded so the recipient sees the sender's account, followed
		// by the same link the webpage object points to.
		msg.description = "我在用妈妈范·胎教，妈妈范·胎教号：" + username + "，快来和我一起关注母婴健康和生活吧！下载链接：http://www.app-download.example/index.jsp";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds, as a string, tags this request so a later response can
		// be told apart from other share requests.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene == WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * 通过弹窗分享到微信
	 * 
	 * @param v
	 */
	private void showPopupWindow(View v) {
		View view = View.inflate(this, R.layout.share_popup, null);
		Button btn1 = (Button) view.findViewById(R.id.item_share_but1);
		Button btn2 = (Button) view.findViewById(R.id.item_share_but2);
		popupWindow = new PopupWindow();
		popupWindow = new PopupWindow(this);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Half the display width, e.g. 540 on a 1080-pixel-wide screen, is both the popup width
		// and its x offset from the anchor's left edge.
		int xPos = wm.getDefaultDisplay().getWidth() / 2;
		popupWindow.setWidth(xPos);
		// setHeight takes raw pixels, so the height stays 200 whatever the screen density.
		popupWindow.setHeight(200);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true); // 点击弹窗外部区域可关闭弹窗
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(v, xPos, 0);

		// Both popup buttons report to this activity's onClick handler.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}

}
