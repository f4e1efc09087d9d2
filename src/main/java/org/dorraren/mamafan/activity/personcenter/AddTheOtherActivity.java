/*
 * Lets the user look up another account by phone number and send a family-binding invitation to a
 * result. Search closes the keyboard and posts a p1216 query. A non-empty ret array is parsed into
 * AddTheOtherBean and passed through the Handler to the main thread, where MyAdapter fills the
 * list; an empty result opens InviteDialogActivity instead. Each row's add button checks the phone
 * box, the searchStatue flag, and that the two users' sex values differ. It then calls
 * loadToServer, which posts a p1218 request naming that row's user. A row click sets sendUserName
 * and sendSex and loadToServer reads them, so the click must come first.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.AddTheOtherBean;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.KeyBoardUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class AddTheOtherActivity extends BaseActivity implements
		View.OnClickListener {

	public static String TAG = "AddTheOtherActivity";
	private EditText tel_to_add;
	private TextView add_sure;
	private ListView load_friend_list;
	private ImageButton ib_back;
	private TextView message_title;
	private AddTheOtherBean addTheOtherBean;
	private MyAdapter adapter;
	/**
	 * The Handler is created while the activity is constructed on the main thread, so messages
	 * from the network callback are handled on the UI thread. Only what == 1 is used: its obj is
	 * the parsed result, whose ret list becomes a new adapter replacing any earlier one, and the
	 * shared progress dialog is then dismissed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				addTheOtherBean = (AddTheOtherBean) msg.obj;

				List<AddTheOtherBean.Friend> friends;
				if (addTheOtherBean.ret == null) {
					friends = new ArrayList<AddTheOtherBean.Friend>();
				}

				friends = addTheOtherBean.ret;

				adapter = new MyAdapter(friends);
				load_friend_list.setAdapter(adapter);
				progressDialog.dismiss();
				break;

			default:
				break;
			}
		};
	};
	private Button btn_search;
	/**
	 * Set by a row's add button just before loadToServer reads it as the invitation target.
	 */
	private String sendUserName;
	/**
	 * Sex value of the chosen row, compared with the logged-in user's own stored sex.
	 */
	private String sendSex;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_the_other);

		// 依据输入框查询用户

		initView();
		// Runs after initView because it needs tel_to_add to have been found.
		initKeyBoard();
	}

	// 是否已经查到了用户
	private boolean searchStatue = false;

	/**
	 * Posts the phone number as queryUserName, together with the login user name and client id,
	 * under pid p1216. By the time the number gets here it is trimmed and non-empty.
	 */
	private void searchData(String tel) {

		KeyBoardUtils.closeKeybord(tel_to_add, context);

		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1216");
		entity.setClientId(clientId);
		entity.setLoginUserName(username);
		entity.setQueryUserName(tel);

		StringEntity stringEntity = null;

		try {
			String json = gs.toJson(entity);
			stringEntity = new StringEntity(json);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String args = new String(arg2);

						JSONArray ret = null;

						try {
							JSONObject jsonObject = new JSONObject(args);
							// optJSONArray gives null when ret is missing or is not an array, and
							// a parse failure also leaves ret null, so each such reply takes the
							// not-found branch below.
							ret = jsonObject.optJSONArray("ret");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// An empty result covers both no match and a search for one's own number.
						// Either way the invite screen opens.
						if (ret == null || ret.length() == 0) {
							MyToast.showShort(context, "不存在该用户或查询的是自己");
							Intent intent = new Intent(
									AddTheOtherActivity.this,
									InviteDialogActivity.class);
							startActivity(intent);

						} else {
							Logger.i(TAG, "搜索请求的数据" + args);
							// Set only here and never cleared in this class, so after one
							// successful search it stays true for later searches on this page.
							searchStatue = true;
							addTheOtherBean = gs.fromJson(args,
									AddTheOtherBean.class);
							// The parsed bean reaches the main thread through the Handler, which
							// builds the adapter.
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = addTheOtherBean;
							handler.sendMessage(message);
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						MyToast.showShort(context, "请求失败");
					}
				});
	}

	private void initKeyBoard() {
		KeyBoardUtils.openKeybord(tel_to_add, this);
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("搜手机号码");
		add_sure = (TextView) findViewById(R.id.add_sure);
		tel_to_add = (EditText) findViewById(R.id.tel_to_add);
		ib_back.setOnClickListener(this);
		add_sure.setOnClickListener(this);
		// 搜索按钮
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		load_friend_list = (ListView) findViewById(R.id.load_friend_list);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			KeyBoardUtils.closeKeybord(tel_to_add, this);
			finish();

			break;
		case R.id.btn_search:

			// Trimming makes a box of only spaces count as empty, so no request is sent.
			String tel = tel_to_add.getText().toString().trim();
			if (TextUtils.isEmpty(tel)) {
				MyToast.showShort(context, "请输入号码");
				return;
			}
			searchData(tel);

			break;
		default:
			break;
		}
	}

	/**
	 * 绑定亲情关系的发送
	 */
	private void loadToServer() {
		// Sends a binding invitation from the logged-in user to sendUserName under pid p1218.
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid("p1218"); // 不同的请求对应不同的pid
		commonQEntity.setClientId(clientId);
		commonQEntity.setLoginuserName(username);
		commonQEntity.setSenduserName(sendUserName);
		StringEntity entity = null;
		try {
			String json = gs.toJson(commonQEntity);
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Logger.i(TAG, "绑定亲情关系发送给服务端的接口" + new String(arg2));

				String string = new String(arg2);

				JSONObject jsonObject = null;

				try {
					jsonObject = new JSONObject(string);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// optString returns an empty string for a missing key, and a JSON null comes back
				// as the text null, hence both checks. Any other text is the server's error
				// message and is shown as is.
				String error = jsonObject.optString("error");

				// 发送绑定是否成功
				if (!TextUtils.isEmpty(error) && !error.equals("null")) {
					MyToast.showShort(context, error);
					return;
				}
				// The success toast is shown and the screen closes only when no error was reported
				// above.
				MyToast.showShort(context, "邀请成功,请等待对方同意~");
				finish();

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On a transport failure the shared progress dialog is dismissed and the page
				// stays open.
				progressDialog.dismiss();
				MyToast.showShort(context, "请求好友失败");

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard opened in onCreate so it does not stay up after the page is
		// gone.
		KeyBoardUtils.closeKeybord(tel_to_add, context);
	}

	/**
	 * Holds the list it was given by reference, so clearing adapter.friends after an add click
	 * empties the shown rows once notifyDataSetChanged runs.
	 */
	public class MyAdapter extends BaseAdapter {
		List<AddTheOtherBean.Friend> friends;

		public MyAdapter(List<AddTheOtherBean.Friend> friends) {
			this.friends = friends;
		}

		public int getCount() {
			return friends.size();
		}

		public Object getItem(int position) {
			return friends.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so each row gets its own
			// views and listeners bound to its own friend.
			View view = View
					.inflate(context, R.layout.add_the_other_item, null);
			final AddTheOtherBean.Friend myFriend = friends.get(position);
			ImageView add_the_head_img = (ImageView) view
					.findViewById(R.id.add_the_head_img);
			TextView add_the_nick = (TextView) view
					.findViewById(R.id.add_the_nick);
			ImageView add_the_sex = (ImageView) view
					.findViewById(R.id.add_the_sex);
			Button add_the_other_to_add = (Button) view
					.findViewById(R.id.add_the_other_to_add);
			LinearLayout add_the_detail = (LinearLayout) view
					.findViewById(R.id.add_the_detail);

			ImageLoader imageLoader = ImageLoader.getInstance();
			// The image URL is MainActivity's picture prefix followed by the avatar path the
			// server returned.
			String str = MainActivity.getPicture() + myFriend.img;
			imageLoader.displayImage(str, add_the_head_img, options);

			// Shows the transcoded nickname, or the transcoded user name when the nickname is null
			// or empty.
			if (!TextUtils.isEmpty(myFriend.nickName)) {

				add_the_nick.setText(TranscodingUtils
						.getUtf_8(myFriend.nickName));
			} else {
				add_the_nick.setText(TranscodingUtils
						.getUtf_8(myFriend.userName));
			}
			// A sex value of 1 picks the male icon; any other value picks the female icon.
			if (myFriend.sex.equals("1")) {
				add_the_sex.setImageResource(R.drawable.edit_man);
			} else {
				add_the_sex.setImageResource(R.drawable.edit_women);
			}

			add_the_other_to_add.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The chosen friend is copied into activity fields first, because loadToServer
					// reads sendUserName from there rather than taking a parameter.
					sendSex = myFriend.sex;
					sendUserName = myFriend.userName;
					KeyBoardUtils.closeKeybord(tel_to_add, context);

					// 发送邀请的服务端 如果输入为空则提示
					if (TextUtils.isEmpty(tel_to_add.getText())) {

						MyToast.showShort(getApplicationContext(),
								"请输入正确的手机号!");
					} else {

						// An invitation goes out only after a search has returned results. The
						// same-sex check compares the stored sex string with the row's, so if both
						// are 1 the request is blocked.
						if (searchStatue) {
							String mySex = (String) SPUtils.get(context, "sex", "");

							if (mySex.equals(sendSex)) {
								MyToast.showShort(context, "性别不能为同性哦~");
								return;
							}

							loadToServer();
						} else {
							// 表示尚未查到他的信息
							Intent intent = new Intent(AddTheOtherActivity.this,
									InviteDialogActivity.class);
							startActivity(intent);
						}
					}

					// 发送请求之后就清空数据
					adapter.friends.clear();
					// This runs after every add click, whatever the checks above decided, so the
					// list empties and another search is needed before choosing again.
					adapter.notifyDataSetChanged();

				}
			});
			add_the_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 需要搜索后的用户名

					final String hxUserName = myFriend.userName;
					Intent intent = new Intent(AddTheOtherActivity.this,
							NearbyPeopleDetailActivity.class);
					// The detail page receives the row's user name under the userName extra.
					intent.putExtra("userName", hxUserName);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 获取读取uri的权限
					startActivity(intent);

				}
			});
			return view;
		}

	}

}
