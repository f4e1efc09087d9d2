/*
 * Shows another user's profile, the one named by the "cuserid" extra. It loads the profile with a
 * "pseeUserInfos" request and fills the screen in setData. The avatar, nickname and stage line
 * come from the reply, with pregnancy week and day added for stage 1. Two tabs list that user's
 * published and replied posts. The follow button posts "puserfollowuser" while a progress dialog
 * is shown; on success the button is disabled and relabelled.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.domain.HospitalEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.CircleImageView;

/**
 * @ClassName HomepageActivity
 * @Description 个人主页页面
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "HomepageActivity";
	/**
	 * Tab titles; the array length sets the page count, and index 0 shows frankly while index 1
	 * shows reply.
	 */
	private static final String[] CONTENT = new String[] {"发布的帖子", "回复的帖子"};
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ImageButton ib_back;
	private ArrayList<RetEntity> reply;
	private ArrayList<RetEntity> frankly;

	private CircleImageView iv_install_photo;

	private TextView tv_name;

	private TextView stage_and_yq;

	private Button bt_captcha;

	private HospitalEntity.Ret ret;
	/**
	 * Indexed by the parsed stage value 0, 1 or 2; only index 1 gets the week and day suffix.
	 */
	private final String[] state = {"备孕", "孕妈", "育儿"};
	private LocaDetaillAdapter adapter;

	private String picture_url;

	private String seeuserId;

	/**
	 * Holds the week at index 0 and the day at index 1, as read when building the stage text.
	 */
	private List<Integer> weeksdays;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same placeholder is used while loading, for an empty URI and on failure, and images
		// are not cached on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo).showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.photo).cacheOnDisk(false).considerExifParams(false).build();
		setContentView(R.layout.activity_homepage);
		// initView runs first because initData starts the request, and the request's callback
		// writes into these views.
		initView();
		initData();
		
	}

	private void initData() {
		// Base URL that setData joins directly with ret.img, with no separator added.
		picture_url = MainActivity.getPicture();
		seeuserId = getIntent().getStringExtra("cuserid");
		http();
		
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		iv_install_photo = (CircleImageView) findViewById(R.id.iv_install_photo);

		tv_name = (TextView) findViewById(R.id.tv_name);

		stage_and_yq = (TextView) findViewById(R.id.seller_and_local);

		bt_captcha = (Button) findViewById(R.id.bt_captcha);
		bt_captcha.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	private void http() {
		RetEntity ret = new RetEntity();
		ret.setPid("pseeUserInfos");
		ret.setClientId(clientId);
		ret.setUserId(userId);
		ret.setSeeuserId(seeuserId);
		String sendJson = new Gson().toJson(ret);
		Logger.i(TAG, "send json：" + sendJson);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(sendJson);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int responseCode, Header[] headers, byte[] resultJson) {
				
				String jsonString = new String(resultJson);
				Logger.i(TAG, "用户详情返回数据：" + jsonString);
				HospitalEntity hospitalEntity = gs.fromJson(jsonString, HospitalEntity.class);
				String status = hospitalEntity.status;
				// Only status "0" counts as an error, and its message is shown; every other status
				// is passed to setData.
				if(status.equals("0")){
					MyToast.showShort(context, hospitalEntity.error);
				}else{
					setData(hospitalEntity);
				}
				
			}

			// A failed load is ignored, so the pager gets no adapter and the indicator is only
			// made visible in setData.
			@Override
			public void onFailure(int responseCode, Header[] headers, byte[] resultJson, Throwable throable) {

			}
		});
		
	}

	/** 解析数据 */
	protected void setData(HospitalEntity hospitalEntity) {
		this.ret = hospitalEntity.ret;
		// A reply without ret leaves the screen as it was built.
		if(ret!=null){
			reply = ret.reply;
			frankly = ret.frankly;
			/** 新建自定义PagerAdapter，用来加载内容 */
			adapter = new LocaDetaillAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);
			indicator.setVisibility(View.VISIBLE);
			indicator.setViewPager(pager);
			
			// 加载图片
			ImageLoader.getInstance().displayImage(picture_url+ret.img, iv_install_photo, options);
			// 设置名字
			String name = ret.nickName == null ? "" : TranscodingUtils.getUtf_8(ret.nickName);
			tv_name.setText(name);
			// A missing stage counts as 0; for example "2" shows only the text at index 2.
			int sta = ret.stage == null ? 0 : Integer.parseInt(ret.stage);
			if(sta==1){//计算孕周孕天
				// The birthday is converted to a pregnancy day count, which is then split into
				// weeks and days.
				weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation.getPregnancyDayByYCQ(this, ret.birthday));
				stage_and_yq.setText(state[sta] + "  孕 " + weeksdays.get(0) + " 周 " + weeksdays.get(1) + " 天");
			}else{
				stage_and_yq.setText(state[sta] );
			}
			
			// Only the exact string "false" offers following; any other value shows the user as
			// already followed, with the button disabled.
			if(ret.isFollow.equals("false")){
				bt_captcha.setText("+ 加关注");
			}else{
				bt_captcha.setEnabled(false);
				bt_captcha.setText("已关注");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// 返回
			break;
		case R.id.bt_captcha:
			// 关注
			followHttp();
			break;
		}
	}

	class LocaDetaillAdapter extends FragmentPagerAdapter {

		/**
		 * Reassigned on each getItem call; since getCount returns 2, only positions 0 and 1 are
		 * requested.
		 */
		private BaseFragment fragment;
		public LocaDetaillAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			switch (position) {
			case 0:
				fragment = HomepageFragment.newInstance(frankly);
				break;
				
			case 1:
				fragment = HomepageFragment1.newInstance(reply, HomepageActivity.this);
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the two-entry title array.
			return CONTENT[position % CONTENT.length];
		}
	}

	

	private void followHttp() {
		// Shown before the request and dismissed in both onSuccess and onFailure.
		progressDialog.show();
		RetEntity ret = new RetEntity();
		ret.setPid("puserfollowuser");
		ret.setClientId(clientId);
		ret.setUserId(userId);
		ret.setSeeuserId(seeuserId);
		String sendJson = new Gson().toJson(ret);
		Logger.i(TAG, "send json：" + sendJson);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(sendJson);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int responseCode, Header[] headers, byte[] resultJson) {

				String jsonString = new String(resultJson);
				progressDialog.dismiss();
				Logger.i(TAG, "关注：" + jsonString);
				LoginREntity ret = gs.fromJson(jsonString,
						LoginREntity.class);
				String status = ret.getStatus();
				// Status "1" means the follow succeeded; the button is disabled so the same user
				// cannot be followed twice from this screen.
				if (status.equals("1")) {
					MyToast.showShort(HomepageActivity.this.context, "关注成功");
					bt_captcha.setEnabled(false);
					bt_captcha.setText("已关注");
				}else{
					MyToast.showShort(HomepageActivity.this.context,ret.getError());
				}
				
			}

			@Override
			public void onFailure(int responseCode, Header[] headers, byte[] resultJson, Throwable throable) {
				progressDialog.dismiss();
				// A transport failure shows a fixed message, while a server-side refusal shows the
				// server's error text.
				MyToast.showShort(HomepageActivity.this.context, "关注失败");
			}
		});
		
	}
}
