/*
 * Shows the signed-in user's personal center. It reads the profile, pregnancy stage, counters and
 * any bound account from SPUtils preferences, fills the header views, and routes taps to the
 * matching screens. Views are looked up in onActivityCreated, and onStart rereads the photo and
 * nickname on each start, so edits made on other screens appear when the user returns. Every click
 * first passes a login check. newInstance hands out one shared fragment that onDestroy releases,
 * and refresh lets code on any thread redraw the bound account's head image and name.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.activity.moudle2.PayCodeActivity;
import org.dorraren.mamafan.activity.moudle3.MinActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.dorraren.mamafan.widget.CircleImageView;

/**
 * 个人中心首页
 *
 */
public class MyCenterFragment extends BaseFragment implements
		View.OnClickListener {

	public static final String TAG = "MyCenterFragment";

	private ImageButton ib_back;
	private TextView tv_mi_nick, tv_mi_state, tv_follow, tv_etc,
			tv_trends, tv_purchase_course, message_title;
	private ImageView bind_head_img;
	private LinearLayout ll_follow, ll_etc, ll_trends, ll_mi_photo,
			ll_message, ll_mi_collect, ll_mi_publish, ll_mi_install, ll_mi_follow, invite_friend,
			ll_mi_record, ll_mi_head, ll_install_feedback;
	private CircleImageView iv_mi_head;
	private String nickname, username, newnick, stage, fansNo, followNo,
			dynamicNo, imaUrl, otheruser_username;
	/**
	 * Labels indexed by the stored stage string, so "0" shows 备孕 and "2" shows 育儿.
	 */
	private final String[] state = { "备孕", "怀孕", "育儿" };
	/** 头像加载 */
	private DisplayImageOptions options;
	/**
	 * Week and day of pregnancy: index 0 is the week and index 1 the day, as the stage label reads
	 * them.
	 */
	private List<Integer> weeksdays;
	/**
	 * Shared slot for newInstance, guarded by the class lock and cleared in onDestroy.
	 */
	private static MyCenterFragment instance = null;
	private TextView bind_head_text;
	/**
	 * Returns one shared instance until that fragment is destroyed, so every caller gets the same
	 * fragment; a second copy is never created while the first is held.
	 */
	public static MyCenterFragment newInstance() {
		// The outer check skips the lock once an instance exists. The inner check inside the lock
		// stops two threads that both saw null from each creating a fragment.
		if (instance == null) {
			synchronized (MyCenterFragment.class) {
				if (instance == null) {
					instance = new MyCenterFragment();
				}
			}
		}
		return instance;
	}
	/**
	 * Posts its work to the UI thread because view calls must run there, so a network callback can
	 * call it directly. img is appended to the MainActivity.getPicture() prefix, the same way
	 * onActivityCreated builds the stored bound head image.
	 */
	public void refresh(final String img,final String nickName) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logger.i(TAG, "---" + MainActivity.getPicture() + img);
				ImageLoader.getInstance()
						.displayImage(MainActivity.getPicture() + img,
								bind_head_img, options);
				bind_head_text.setText(nickName);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One set of options serves every displayImage call here. The photo drawable appears while
		// loading, for an empty URI and on failure, and images are not cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).cacheOnDisk(false)
				.considerExifParams(false).build();
		
		// Computed only in onCreate, so the week and day label does not advance while this
		// fragment instance lives, even if its view is rebuilt.
		weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation
				.getPregnancyDayByYCQ1(context));
		// username becomes the nickname label in onStart when no nickname is stored.
		username = (String) SPUtils.get(context, "username", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View inflate = inflater.inflate(R.layout.fragment_mycenter, container,
				false);
		return inflate;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here through getView(), which returns the view only after
		// onCreateView has returned it.
		ib_back = (ImageButton) getView().findViewById(
				R.id.ib_back);
		tv_purchase_course = (TextView) getView().findViewById(
				R.id.tv_purchase_course);
		tv_purchase_course.setOnClickListener(this);
		tv_mi_state = (TextView) getView().findViewById(R.id.tv_mi_state);
		tv_follow = (TextView) getView().findViewById(R.id.tv_follow);
		tv_etc = (TextView) getView().findViewById(R.id.tv_etc);
		tv_trends = (TextView) getView().findViewById(R.id.tv_trends);

		ll_follow = (LinearLayout) getView().findViewById(R.id.ll_follow);
		ll_etc = (LinearLayout) getView().findViewById(R.id.ll_etc);
		ll_trends = (LinearLayout) getView().findViewById(R.id.ll_trends);
		ll_follow.setOnClickListener(this);
		ll_etc.setOnClickListener(this);
		ll_trends.setOnClickListener(this);

		ll_mi_photo = (LinearLayout) getView().findViewById(R.id.ll_mi_photo);
		ll_message = (LinearLayout) getView().findViewById(R.id.ll_message);
		ll_mi_collect = (LinearLayout) getView().findViewById(
				R.id.ll_mi_collect);
		ll_mi_publish = (LinearLayout) getView().findViewById(
				R.id.ll_mi_publish);
		ll_mi_follow = (LinearLayout) getView().findViewById(R.id.ll_mi_follow);
		ll_mi_install = (LinearLayout) getView().findViewById(
				R.id.ll_mi_install);
		ll_mi_record = (LinearLayout) getView().findViewById(R.id.ll_mi_record);
		ll_install_feedback = (LinearLayout) getView().findViewById(
				R.id.ll_install_feedback);
		ll_install_feedback.setOnClickListener(this);
		
		
		iv_mi_head = (CircleImageView) getView().findViewById(R.id.iv_mi_head);
		iv_mi_head.setOnClickListener(this);
		tv_mi_nick = (TextView) getView().findViewById(R.id.tv_mi_nick);
		bind_head_img = (ImageView) getView().findViewById(R.id.bind_head_img);
		bind_head_text = (TextView) getView().findViewById(R.id.bind_head_text);

		// 如果绑定的有小孩头像及昵称
		otheruser_username = (String) SPUtils.get(context,
				"otheruser_username", "");
		stage = (String) SPUtils.get(context, "stage", "");
		// stage indexes state; tourists and QQ users have none and show no stage. Only stage
		// "1" (怀孕) adds the week and day, for example "怀孕 | 孕 12 周 3 天".
		if (stage.equals("1"))
				tv_mi_state.setText(state[Integer.parseInt(stage)]+" | "+"孕 "+weeksdays.get(0)+" 周 "+weeksdays.get(1)+" 天");
			else if (stage.matches("[02]"))
				tv_mi_state.setText(state[Integer.parseInt(stage)]);
		// Counters are stored as strings and shown as they are; an absent key gives an empty
		// label.
		fansNo = (String) SPUtils.get(context, "fansNo", "");
		followNo = (String) SPUtils.get(context, "followNo", "");
		dynamicNo = (String) SPUtils.get(context, "dynamicNo", "");
		tv_follow.setText(followNo);
		tv_etc.setText(fansNo);
		tv_trends.setText(dynamicNo);

		// 绑定的宝宝的头像及昵称/
		String otheruser_nickname = (String) SPUtils.get(context,
				"otheruser_nickname", "");
		// A bound account is drawn only when its username is stored. The nickname is preferred,
		// with the username as the fallback label; with no binding these views keep what the
		// layout gives them.
		if (!TextUtils.isEmpty(otheruser_username)) {
			if (!TextUtils.isEmpty(otheruser_nickname))
				bind_head_text.setText(otheruser_nickname);
			else
				bind_head_text.setText(otheruser_username);

			String otheruser_headimg = (String) SPUtils.get(context,
					"otheruser_headimg", "");
			// The stored head image is a relative value prefixed with MainActivity.getPicture(),
			// unlike the user's own photo in onStart, which is displayed as stored.
			ImageLoader.getInstance().displayImage(
					MainActivity.getPicture() + otheruser_headimg,
					bind_head_img, options);
		}

		invite_friend = (LinearLayout) getView()
				.findViewById(R.id.invite_friend);
		invite_friend.setOnClickListener(this);
		ll_mi_photo.setOnClickListener(this);
		ll_mi_collect.setOnClickListener(this);
		ll_mi_publish.setOnClickListener(this);
		ll_mi_follow.setOnClickListener(this);
		ll_mi_install.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_mi_record.setOnClickListener(this);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Read on every start rather than once, so a photo or nickname changed on another screen
		// shows when the user returns.
		imaUrl = (String) SPUtils.get(context, "photo", "");
		nickname = (String) SPUtils.get(context, "nickname", "");
		// For activated accounts the purchase entry is removed and the nickname label is marked
		// selected.
		if (isActivited()) {
			tv_purchase_course.setVisibility(View.GONE);
			tv_mi_nick.setSelected(true);
		}

		// An empty photo leaves the current image in place instead of asking the loader to show
		// the empty-URI drawable.
		if (!TextUtils.isEmpty(imaUrl)) {
			ImageLoader.getInstance().displayImage(imaUrl, iv_mi_head, options);
		}
		
		if (!TextUtils.isEmpty(nickname)) {
			try {
				// The nickname is stored URL-encoded as UTF-8. Decoding turns "%20" and "+" into
				// spaces, so "a%20b" shows "a b". If decoding throws, the label keeps its previous
				// text.
				newnick = URLDecoder.decode(nickname, "utf-8");
				tv_mi_nick.setText(newnick);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Without a nickname, the username read in onCreate is shown.
			tv_mi_nick.setText(username);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The check runs before the switch, so every entry, feedback and the purchase link
		// included, shows the login dialog instead when the user is not logged in.
		if (!isLogin()) {
			showLoginDialog();
			return;
		}
		switch (v.getId()) {
		case R.id.tv_purchase_course:
			ToActivityUtil.toNextActivity(context, PayCodeActivity.class);
			break;
		case R.id.iv_mi_head:// 头像
			intent.setClass(context, NewsActivity.class);
			startActivity(intent);
			break;
		// FollowListActivity serves both lists. stype "1" here opens the list whose count followNo
		// shows on this row, and "2" on ll_etc opens the one counted by fansNo.
		case R.id.ll_follow:// 关注
			intent.setClass(context, FollowListActivity.class);
			intent.putExtra("stype", "1");
			startActivity(intent);
			break;
		case R.id.ll_etc:// 被关注
			intent.setClass(context, FollowListActivity.class);
			intent.putExtra("stype", "2");
			startActivity(intent);
			break;
		case R.id.ll_trends:// 动态
			intent.setClass(context, TrendsListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mi_photo:// 相册
			intent.setClass(context, PhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mi_collect:// 收藏
			intent.setClass(context, MinActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mi_publish:// 发布的信息
			intent.setClass(context, PublishActivity.class);
			// PublishActivity is shared with ll_mi_follow. The choice travels in the intent's MIME
			// type field, "1" here and "2" for posts, not as an extra.
			intent.setType("1");
			startActivity(intent);
			break;
		case R.id.invite_friend:// 邀请好友
			intent.setClass(context, ShareFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_message:// 消息
			intent.setClass(context, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mi_record:// 我的记录
			intent.setClass(context, MyRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mi_follow:// 帖子
			intent.setClass(context, PublishActivity.class);
			intent.setType("2");
			startActivity(intent);
			break;
		case R.id.ll_mi_install:// 安装信息
			intent.setClass(context, MinInstallActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_feedback:// 意见反馈
			// Feedback opens the feedback SDK's own screen rather than an app activity.
			FeedbackAPI.openFeedbackActivity(context);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a cancelable action sheet with two actions on the bound account: opening its detail
	 * page, or unbinding it on the server and clearing the stored binding.
	 */
	private void initUnBindDialog() {
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context);
		actionSheetDialog.builder();
		actionSheetDialog.setCancelable(true);
		actionSheetDialog.setCanceledOnTouchOutside(true);
		actionSheetDialog.addSheetItem("查看详情", ActionSheetDialog.SheetItemColor.Red,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The username is read when the item is tapped, not when the sheet is
						// built, so it reflects the binding stored at that moment.
						String userName = (String) SPUtils
								.get(MyCenterFragment.this.context,
										"otheruser_username", "");
						Intent intent = new Intent(context,
								NearbyPeopleDetailActivity.class);
						intent.putExtra("userName", userName);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					}
				});
		actionSheetDialog.addSheetItem("解绑关系", ActionSheetDialog.SheetItemColor.Red,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The unbind request carries the signed-in username, pid "p1220" and
						// clientId, and is converted to a JSON string body.
						final CommonQEntity commonQEntity = new CommonQEntity();
						String userName = (String) SPUtils.get(
								MyCenterFragment.this.context, "username", "");
						commonQEntity.setUserName(userName);
						commonQEntity.setPid("p1220");
						commonQEntity
								.setClientId(MyCenterFragment.this.clientId);
						String json = MyCenterFragment.this.gs
								.toJson(commonQEntity);
						try {
							// If StringEntity creation throws, the catch only prints the trace,
							// and no request is sent and no toast appears.
							final StringEntity entity = new StringEntity(json);
							TwitterRestClient.post(
									MyCenterFragment.this.context, entity,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(
												int statusCode,
												Header[] headers,
												byte[] responseBody) {
											// Only a 2xx reply reaches here, and the body is only
											// logged. The binding is then cleared locally:
											// operationType goes to 0 and the three otheruser keys
											// are emptied, so onActivityCreated later skips
											// drawing a bound account. The header shows no_picture
											// and 暂无 at once.
											String result = new String(
													responseBody);
											Log.i(TAG, "解绑返回" + result);
											// 将状态值改为未绑定
											SPUtils.put(
													MyCenterFragment.this.context,
													"operationType", 0);
											bind_head_img
													.setImageResource(R.drawable.no_picture);
											bind_head_text.setText("暂无");
											SPUtils.put(
													MyCenterFragment.this.context,
													"otheruser_nickname",
													"");
											SPUtils.put(
													MyCenterFragment.this.context,
													"otheruser_username",
													"");
											SPUtils.put(
													MyCenterFragment.this.context,
													"otheruser_headimg",
													"");
											MyToast.showShort(
													MyCenterFragment.this.context,
													"解绑成功");
										}

										@Override
										public void onFailure(
												int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											// On failure no stored value changes, so the binding
											// stays as it was.
											MyToast.showShort(
													MyCenterFragment.this.context,
													"请求失败");
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		actionSheetDialog.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Start and end use the same page name so the analytics SDK can pair them into one visit;
		// onPause must keep that name.
		MobclickAgent.onPageStart("个人中心首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心首页");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (MyCenterFragment.class) {
			// Only the instance that fills the slot clears it, so destroying an older copy does
			// not drop a newer shared fragment.
			if (instance == this) {
				instance = null;
			}
		}
	}
}
