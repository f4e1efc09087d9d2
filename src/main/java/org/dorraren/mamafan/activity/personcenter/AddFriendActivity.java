/*
 * Sends a friend request to the user whose chat id, user name, nickname and avatar arrive as
 * Intent extras; the back button just leaves the page. On send, onClick puts in a default greeting
 * when the reason box is empty. If the logged-in user already has the target as a contact,
 * deleteContact removes the contact and then re-adds it; otherwise addFreind is called directly.
 * addFreind packs the greeting and the sender's own details into one string and sends it on a
 * worker thread. On success it stores the target's display name and avatar in the application-wide
 * map and finishes the page.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.db.UserDao;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;

/**
 * @function:添加好友的页面
 */
public class AddFriendActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = "AddFriendActivity";

	private TextView message_title;
	private Button bt_create;
	private EditText et_reason;
	private String img;
	private String hxUserName;
	private String userName;

	private String nickName;

	/**
	 * URL-decodes the given nickname as UTF-8. If the charset is reported unsupported, it prints
	 * the trace and returns an empty string rather than null.
	 */
	public String getUTF_8_NickName(String nickName) {
		String UTF_8_NickName = null;
		try {
			UTF_8_NickName = URLDecoder.decode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			UTF_8_NickName = "";
		}

		return UTF_8_NickName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		// initData only reads extras, but init must run after initView because it writes to
		// bt_create and message_title, which are null until they are found.
		initData();
		initView();
		init();
	}

	private void initData() {
		Intent intent = getIntent();
		hxUserName = intent.getStringExtra("hxUserName");
		userName = intent.getStringExtra("userName");
		nickName = intent.getStringExtra("nickName");
		// Any of these extras may be null. getNickNameOrUserName copes with a null nickName and
		// userName, while hxUserName is used as given, both as the map key and as the chat id.
		img = intent.getStringExtra("avatar");
	}

	private void init() {
		bt_create.setVisibility(View.VISIBLE);
		bt_create.setText("发送");
		message_title.setText("添加好友");
	}

	private void initView() {

		et_reason = (EditText) findViewById(R.id.et_reason);

		message_title = (TextView) findViewById(R.id.message_title);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		bt_create = (Button) findViewById(R.id.bt_create);

		ib_back.setOnClickListener(this);
		bt_create.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:

			back();

			break;
		case R.id.bt_create:

			String reason = et_reason.getText().toString();

			// An empty box, including one never touched, is replaced by the default greeting, so
			// the request never carries an empty reason.
			if (TextUtils.isEmpty(reason)) {
				reason = "加个好友呗!";
			}
			MyToast.showShort(context, "发送");

			// 判断之前是否为好友了
			if (isLogin()
					&& MyApplication.getInstance().getContactList()
							.containsKey(hxUserName)) {
				// Only a logged-in user's cached contact map is checked. When hxUserName is
				// already a key there, the relationship is removed first, and deleteContact sends
				// the request again.
				MyToast.showShort(this, "已经是你的好友了" + hxUserName);
				Logger.i(TAG, "已经是你的好友了" + hxUserName);
				deleteContact(hxUserName, reason);

			} else {
				// If the user is not logged in, or the target is not in the contact map, the
				// request goes out directly.
				MyToast.showShort(this, "不是你的好友了" + hxUserName);
				Logger.i(TAG, "不是你的好友了" + hxUserName);
				addFreind(hxUserName, userName, reason);
			}

			break;
		}
	}

	public void deleteContact(final String hxUserName, final String reason) {
		String st1 = getResources().getString(R.string.deleting);
		final String st2 = getResources().getString(R.string.Delete_failed);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Server deletion, local database deletion and cache removal run in this order on a worker
		// thread. If any step throws, the later ones and the re-add are skipped, and the error is
		// shown on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 环信服务端删除好友关系
				try {
					EMContactManager.getInstance().deleteContact(hxUserName);

					// 本地数据库删除掉好友信息
					UserDao dao = new UserDao(AddFriendActivity.this);
					dao.deleteContact(hxUserName);

					// 从应用缓存中删除好友信息
					MyApplication.getInstance().getContactList()
							.remove(hxUserName);

					// 重新的添加了
					addFreind(hxUserName, userName, reason);

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {

							pd.dismiss();
							// Duration 1 is Toast.LENGTH_LONG. The text is the localized failure
							// message followed by the exception message.
							Toast.makeText(AddFriendActivity.this, st2 + e.getMessage(), 1)
									.show();
						}
					});

				}

			}
		}).start();

	}

	public void addFreind(final String hxUserName, final String userName,
			final String reason) {

		// The nickname is transcoded before the thread starts, so the packed string below carries
		// the converted form.
		nickname = TranscodingUtils.getUtf_8(nickname); // 发送的必须是utf-8格式的编码

		new Thread(new Runnable() {
			public void run() {

				try {
					// The sender's avatar comes from shared preferences under photo_2, with an
					// empty string as default, so the last packed field may be empty.
					String avatar = (String) SPUtils.get(context, "photo_2", "");
					// 添加的时候，要将要发的数据同文字性的话一起发送
					String split = "|$*";
					// Fields are joined with the literal separator |$* in this fixed order. For
					// example, reason hi, username u1, nickname Ann and avatar a.jpg give
					// hi|$*u1|$*Ann|$*a.jpg. Whatever reads the request must split on the same
					// separator.
					String totalStr = reason + split + username + split
							+ nickname + split + avatar;
					Logger.i(TAG, "加好友发送的" + totalStr);
					EMContactManager.getInstance().addContact(hxUserName,
							totalStr);

					// Dismissing the dialog, updating the application map, showing the toast and
					// finishing are posted back to the main thread, because the send ran on a
					// worker thread.
					runOnUiThread(new Runnable() {
						public void run() {

							progressDialog.dismiss();

							// 发送申请成功后，添加该好友信息到应用
							String s1 = getResources().getString(
									R.string.send_successful);
							// The stored name and avatar come from this page's extras, not from
							// the packed string, so they describe the target, not the sender.
							addFriendIntoApplication(hxUserName,
									getNickNameOrUserName(), img);

							Logger.i(TAG, s1 + hxUserName);
							MyToast.showShort(context, s1);

							finish();

						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();

							Logger.i(TAG, "请求添加 " + hxUserName + "好友失败");
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(), s2 + e.getMessage(), 1)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 将自己的好友添加到应用中来
	 */
	public void addFriendIntoApplication(String hxUserNick, String nickName,
			String avator) {
		// Stores a two-element list, display name at index 0 and avatar at index 1, under the
		// given chat id in the application object.
		List<String> nick_photo = new ArrayList<String>();
		nick_photo.add(nickName);
		nick_photo.add(avator);
		MyApplication.getInstance().setNick_photo(hxUserNick, nick_photo);
	}

	/**
	 * Prefers the nickname extra and falls back to the user name, URL-decoding the chosen value,
	 * so Ann%20Lee becomes Ann Lee. If both are null or empty, or decoding hits an unsupported
	 * charset, it logs and returns an empty string.
	 */
	public String getNickNameOrUserName() {
		if (nickName != null && !nickName.equals("")) {
			try {
				return URLDecoder.decode(nickName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (userName != null && !userName.equals("")) {
			try {
				return URLDecoder.decode(userName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		Logger.i(TAG, "昵称和用户名都是null");
		return "";
	}
}
