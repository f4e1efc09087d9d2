/*
 * Shows one person's profile: avatar, a blurred copy of it as background, gender mark, distance,
 * city and area, time, help text and signature. The values come as Intent extras. When the avatar
 * extra is missing but a user name is present, http posts a p1111 lookup and fills the same fields
 * from the reply before init draws them. The send-message and add-friend rows open ChatActivity or
 * AddFriendActivity for logged-in users, passing the person's chat-service user name. The message
 * and add-friend container is hidden when the profile belongs to the current user.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ChatActivity;
import org.dorraren.mamafan.activity.personcenter.AddFriendActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Fglass;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 附近的人详情页面：资料随 Intent 带来；只带 userName 时按用户名向服务器查询（p1111）
 */
public class NearbyPeopleDetailActivity extends BaseActivity implements
		 View.OnClickListener{

	private static final String TAG = "NearbyPeopleDetailActivity";

	private TextView tv_username;// 昵称
	private ImageView iv_man;
	private ImageView iv_men;
	private TextView tv_time;
	private ImageView iv_photo;
	private TextView tv_distance;// 距离
	private TextView tv_location;// 地址
	private TextView tv_help_info;// 互帮互助信息
	private TextView tv_sign;// 个性签名
	private ImageView image;
	private RelativeLayout rl_add_friend;
	private ImageButton ib_back;
	private String img;
	private String userName;
	private String nickName;
	private String sex;
	private String distance;
	private String areaName;
	private String cityName;
	private String helpInfo;
	private String hxUserName;
	private String hxPwd;
	private String sign;
	protected DisplayImageOptions options1;
	private TextView text;
	/**
	 * Copied from the Intent's flags in initData; a value of exactly 1 switches the title to
	 * "详细资料".
	 */
	private int flag;
	private LinearLayout ll_message_container;
	private RelativeLayout rl_send_message;
	private String updatedatetime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_people_detail);
		initData();
		initView();
		// The avatar name decides the source: extras from the list always carry it, so only
		// callers passing just a user name trigger the server lookup. initView must run first,
		// because init writes into the views it binds.
		if (img == null && userName != null) {
			http();
		} else {
			init();
		}
	}

	/** 根据用户名查找用户信息 */
	private void http() {
		CommonQEntity entity = new CommonQEntity();
		entity.setClientId(clientId);
		// The current user goes in fuserName and the person being viewed goes in userName.
		entity.setFuserName(username);
		entity.setUserName(userName);
		entity.setPid("p1111");
		try {
			stringEntity = new StringEntity(gs.toJson(entity));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CommonReEntity fromJson = gs.fromJson(new String(responseBody), CommonReEntity.class);
				RetEntity ret = fromJson.getRet();
				// A status of "0" or a missing ret leaves every field as it came from the extras
				// and skips init, so the views stay blank.
				if (fromJson.getStatus().equals("0") || ret == null) {
					MyToast.showShort(context, "暂无此人信息");
					return;
				}
				img = ret.getImg();
				nickName = ret.getNickName();
				sex = ret.getSex();
				distance = ret.getDistance();
				areaName = ret.getAreaName();
				cityName = ret.getCityName();
				// Text fetched from the server goes through TranscodingUtils, while text from the
				// list arrives already URL-decoded by the sender.
				helpInfo = TranscodingUtils.getUtf_8(ret.getHelpInfo());
				sign = TranscodingUtils.getUtf_8(ret.getSign());
				hxUserName = ret.getHxUserName();
				hxPwd = ret.getHxPwd();
				updatedatetime = ret.getUpdatedatetime();
				init();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyToast.showShort(context, "请检查网络");
			}
		});
	}

	private void init() {
		// Matching either the display nickname or the account name of the logged-in user hides the
		// message and add-friend container.
		if(nickname.equals(nickName)||username.equals(userName)){
			ll_message_container.setVisibility(View.GONE);
		}
		// 设置模糊背影
		image.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Runs before every draw of the background image, blurring it onto the
						// text view; returning true lets the draw go ahead.
						Fglass.blur(image, text, 2, 8);
						return true;
					}
				});
		// 图像渲染器
		ImageLoader.getInstance().displayImage(picture + img, image,
				options1);
		ImageLoader.getInstance().displayImage(picture + img, iv_photo,
				options);
		tv_username.setText(getNickNameOrUserName());
		// Only "1" shows iv_men; any other value, null included, shows iv_man.
		if (sex != null) {
			if (sex.equals("1")) {
				iv_men.setVisibility(View.VISIBLE);
			} else {
				iv_man.setVisibility(View.VISIBLE);
			}
		} else {
			iv_man.setVisibility(View.VISIBLE);
		}

		if(!TextUtils.isEmpty(distance)){
			// Distance is read as kilometres. For example, "0.15" is below 0.2 and shows "200米以内",
			// while "1.3" shows "1.3千米"; an empty or null value hides the row.
			Double distance_double = Double.valueOf(distance);
			if (distance_double < 0.2) {// 小于200米
				tv_distance.setText("200" + "米以内");
			} else {
				tv_distance.setText(distance + "千米");
			}
		}else{
			tv_distance.setVisibility(View.GONE);
		}

		// Nulls become "" so the location line never prints the word "null".
		if (cityName == null) {
			cityName = "";
		}
		if (areaName == null) {
			areaName = "";
		}
		tv_location.setText(cityName + "  " + areaName);

		if (updatedatetime != null) {
			tv_time.setText("发布时间:" + MyDateUtils.getDateToString(updatedatetime));
		}

		tv_help_info.setText(helpInfo);

		tv_sign.setText(sign);
	}

	private void initData() {
		Intent intent = getIntent();
		// This reads the Intent's launch flags rather than an extra, so callers set 1 through
		// setFlags to get the short title.
		flag = intent.getFlags();
		img = intent.getStringExtra("img");
		userName = intent.getStringExtra("userName");
		nickName = intent.getStringExtra("nickName");
		sex = intent.getStringExtra("sex");// 男 男标志显示 女
		distance = intent.getStringExtra("distance");
		areaName = intent.getStringExtra("areaName");
		cityName = intent.getStringExtra("cityName");
		helpInfo = intent.getStringExtra("helpInfo");
		sign = intent.getStringExtra("sign");
		
		hxPwd = intent.getStringExtra("hxPwd");
		updatedatetime = intent.getStringExtra("updatedatetime");
		hxUserName =intent.getStringExtra("hxUserName");

		Logger.i(TAG, "签名为：" + sign);
		Logger.i(TAG, "求助信息：" + helpInfo);
		// The no_picture placeholder covers loading, an empty path and failure, and images are
		// cached in memory and on disk.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	private void initView() {
		image = (ImageView) this.findViewById(R.id.picture);
		iv_man = (ImageView) this.findViewById(R.id.iv_man);
		iv_men = (ImageView) this.findViewById(R.id.iv_men);
		iv_photo = (ImageView) this.findViewById(R.id.iv_photo);
		ib_back = (ImageButton) this.findViewById(R.id.ib_back);

		tv_username = (TextView) this.findViewById(R.id.tv_username);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_distance = (TextView) this.findViewById(R.id.tv_distance);
		tv_location = (TextView) this.findViewById(R.id.tv_location);
		tv_help_info = (TextView) this.findViewById(R.id.tv_help_info);

		ll_message_container = (LinearLayout) this
				.findViewById(R.id.ll_message_container);
		tv_sign = (TextView) this.findViewById(R.id.tv_sign);
		rl_send_message = (RelativeLayout) this.findViewById(R.id.rl_send_message);

		rl_add_friend = (RelativeLayout) this
				.findViewById(R.id.rl_add_friend);
		rl_add_friend.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);

		text = (TextView) this.findViewById(R.id.text);
		TextView message_title = (TextView) this.findViewById(R.id.message_title);

		rl_send_message.setOnClickListener(this);
		rl_add_friend.setOnClickListener(this);
		// The title depends on flag, which initData must already have filled in.
		if(flag==1){
			message_title.setText("详细资料");
		}else{
			message_title.setText("附近的人详细资料");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.rl_send_message:// 发送消息
			if(isLogin()){
				intent.setClass(this, ChatActivity.class);
				// The chat screen gets the decoded display name as its title and the chat-service
				// user name as the peer id.
				intent.putExtra("str", getNickNameOrUserName());
				intent.putExtra("userId", hxUserName);
				startActivity(intent);
			} else {
				showLoginDialog();
			}
			break;
		case R.id.rl_add_friend:// 添加朋友
			if(isLogin()){
				Intent intent2 = new Intent();
				intent2.setClass(this, AddFriendActivity.class);
				intent2.putExtra("hxUserName",hxUserName);//环信用户名
				intent2.putExtra("userName", userName);//妈妈帆用户名
				intent2.putExtra("nickName", nickName);//妈妈帆昵称
				startActivity(intent2);
			} else {
				showLoginDialog();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Prefers the nickname and falls back to the user name, URL-decoding whichever it uses, so
	 * "Ann+Lee" becomes "Ann Lee". If both are null or "", or the chosen one fails to decode, it
	 * returns "".
	 */
	public String getNickNameOrUserName() {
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
