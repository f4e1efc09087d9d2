/*
 * Sends a friend request with a typed reason to another chat user and records it locally. The
 * target's chat name, user name and nickname arrive as intent extras. Tapping send checks the
 * reason, then addFreind posts the request on a background thread and saves a local record at
 * once. On success the UI thread stores the target's display name and an avatar read from
 * preferences in the application map and closes the screen; on failure it shows the error message.
 */
package org.dorraren.mamafan.activity;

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
import com.lidroid.xutils.DbUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.AddedFriendDB;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener{
	private TextView message_title;
	private ImageButton ib_back;
	private Button bt_create;
	private EditText et_reason;
	private String userName;
	private String nickName;
	private String hxUserName;
	private static String TAG="AddFriendActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		// initData and initView must run before init, which sets text on views that initView looks
		// up; init would hit null fields if run first.
		initData();
		initView();
		init();
	}
	
	//获取跳转的数据
	private void initData(){
		Intent intent=getIntent();
		hxUserName=intent.getStringExtra("hxUserName");
		userName=intent.getStringExtra("userName");
		nickName=intent.getStringExtra("nickName");
	}

	//初始化
	private void init() {
		bt_create.setVisibility(View.VISIBLE);
		bt_create.setText("发送");
		message_title.setText("添加好友");
	}

	//设置界面的视图
	private void initView() {
		et_reason=(EditText) findViewById(R.id.et_reason);
		message_title=(TextView) findViewById(R.id.message_title);
		ib_back=(ImageButton) findViewById(R.id.ib_back);
		bt_create=(Button) findViewById(R.id.bt_create);
		ib_back.setOnClickListener(this);
		bt_create.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back://返回
			back();
			break;
		case R.id.bt_create:
			String reason=et_reason.getText().toString();
			// An empty reason only shows a toast; nothing is sent.
			if(TextUtils.isEmpty(reason)){
				MyToast.showShort(context, "理由不能为空");
				break;
			}
			MyToast.showShort(context, "发送");
			addFreind(hxUserName, userName, reason);
			break;
		}
		
	}
	
	/**
	 * 添加contact
	 */
	public void addFreind(final String  hxUserName,final String  userName,final String reason) {
		nickname=TranscodingUtils.getUtf_8(nickname);
		// The contact request runs on its own thread; every UI change inside it goes back through
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					final String avatar=(String) SPUtils.get(context, "photo_2", "");
					// Fields are joined with this separator in the order reason, username,
					// nickname, avatar, e.g. reason "hi", username "a", nickname "b" and avatar
					// "c" give "hi|$*a|$*b|$*c".
					String s="|$*";
					String req =reason+s+username+s+nickname+s+avatar;
					Logger.i(TAG, "加好友发送的"+req);
					EMContactManager.getInstance().addContact(hxUserName, req);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(R.string.send_successful);
							addFriendIntoApplication(hxUserName, getNickNameOrUserName(),avatar);
							Logger.i(TAG, s1+hxUserName);
							MyToast.showShort(context, s1);
							finish();
						}
					});
				} catch (final Exception e) {
					// Any exception in the try block, from reading preferences or from the
					// request, shows the failure text followed by the exception message.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Logger.i(TAG, "请求添加 "+hxUserName+"好友失败");
							String s2 = getResources().getString(R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
		// This save runs on the calling thread right after the thread starts, so the record is
		// written whatever the request's result; a failed save is only logged.
		DbUtils db=MainActivity.getDB();
		AddedFriendDB friendDB=new AddedFriendDB();
		friendDB.setName(username);
		friendDB.setHxUserName(hxUserName);
		friendDB.setFuserName(userName);
		try {
			db.save(friendDB);
		} catch (Exception e1) {
			Logger.i(TAG, "保存失败191 line------");
		}
	} 

	
	/**
	 * 添加到app的map
	 * @param hxUserNick 环信用户名
	 * @param nickName 昵称
	 * @param avator 头像
	 */
	public void addFriendIntoApplication(String hxUserNick,String nickName,String avator){
		// Index 0 holds the nickname and index 1 the avatar.
		List<String>nick_photo=new ArrayList<String>();
		nick_photo.add(nickName);
		nick_photo.add(avator);
		// Stored under the chat user name, so a later call for the same name goes to the same key.
		MyApplication.getInstance().setNick_photo(hxUserNick, nick_photo);
	}
	
	
	/**
	 * 从接口上获取到的为URL编码，需要按UTF-8解码
	 */
	public String  getUTF_8_NickName(String keyName){
		String backName="";
		try {
			backName=URLDecoder.decode(keyName,"UTF-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return backName;
	}
	
	/**
	 * 获取用户昵称或者用户名称
	 */
	public String getNickNameOrUserName(){
		// The nickname wins over the user name, and each is URL-decoded as UTF-8, e.g. "a%20b"
		// becomes "a b". If decoding the nickname throws, the method falls through to the log and
		// returns "" without trying the user name.
		if(nickName!=null&&!nickName.equals("")){
			try {
				return URLDecoder.decode(nickName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(userName!=null&&!userName.equals("")){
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
