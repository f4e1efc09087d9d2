/*
 * Shows one doctor's details: photo, name, affiliation and a follow button, plus four tabs for
 * introduction, specialties, served patients and published content. onCreate builds the image
 * options, inflates the layout and binds views in initView, then initData reads the "localId"
 * extra and posts a "pdoctorinfos" request. On success setData stores the response fields and only
 * then creates the pager adapter, so the tab fragments are built from filled fields. The follow
 * button posts "pfollowdoctors" for the same id and disables itself on success. The consult text
 * opens the feedback screen.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * @Description:本地医生详情
 * 
 */
public class LocalDetailActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "LocalDetailActivity";

	private static final String[] CONTENT = new String[] { "医生介绍", "擅长领域", "服务患者", "发表内容" };

	private ImageButton ib_back;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private LocaDetaillAdapter adapter;
	private ImageView iv_install_photo;
	private TextView tv_name;
	private TextView seller_and_local;
	private Button bt_captcha;
	private TextView tv_consult;

	private String localId;
	private String picture_url;

	private String remark;
	private String forte;
	private ArrayList<HospitalEntity.Patients> patients;
	private ArrayList<RetEntity> frankly;
	private HospitalEntity.Ret ret;// 返回数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same placeholder photo is used while loading, for an empty URI and on failure. Disk
		// caching is off.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).cacheOnDisk(false)
				.considerExifParams(false).build();
		setContentView(R.layout.activity_local_detail);
		initView();
		initData();
	}

	private void initData() {
		localId = getIntent().getStringExtra("localId");
		// Base URL for images. setData appends ret.img to it to build the photo address.
		picture_url = MainActivity.getPicture();
		http();
	}

	/**
	 * clientId and userId are not declared here, so they come from BaseActivity. localId must
	 * already be read from the intent by initData.
	 */
	private void http() {

		RetEntity entity = new RetEntity();
		entity.setPid("pdoctorinfos");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setDoctorId(localId);

		String json = new Gson().toJson(entity);
		Logger.i(TAG, "send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		TwitterRestClient.post_new(LocalDetailActivity.this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "医生详情返回数据：" + json);
						HospitalEntity entity = gs.fromJson(json,
								HospitalEntity.class);
						// A status of "0" means the server refused, and its error text is shown.
						// Any other status is treated as data and passed to setData.
						if (entity.status.equals("0")) {// 获取数据失败时提示用户
							MyToast.showShort(context, entity.error);
						} else {
							setData(entity);
						}
					}

					// A network failure shows nothing and leaves the pager without an adapter, so
					// the tabs never appear.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});
	}

	/**
	 * Runs on the response callback. It copies the four tab sources out of ret before building the
	 * adapter, because LocaDetaillAdapter.getItem reads remark, forte, patients and frankly when
	 * each fragment is first created.
	 */
	protected void setData(HospitalEntity entity) {
		ret = entity.ret;
		if (ret != null) {
			// 服务患者
			patients = ret.patients;

			// 擅长领域
			forte = ret.forte;

			// 医生介绍
			remark = ret.remark;

			// 发表内容
			frankly = ret.frankly;

			adapter = new LocaDetaillAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);
			// The tabs are made visible only once data exists.
			indicator.setVisibility(View.VISIBLE);
			indicator.setViewPager(pager);

			ImageLoader.getInstance().displayImage(picture_url + ret.img,
					iv_install_photo, options);
			tv_name.setText(ret.name);
			// Joins seller name and title with two spaces, e.g. "X  Y".
			seller_and_local.setText(ret.sellerName + "  " + ret.title);
			// Any isFollow value other than exactly "false" counts as followed. For example,
			// "true" disables the button with the followed label, and the follow request can't be
			// sent again.
			if (!ret.isFollow.equals("false")) {
				bt_captcha.setEnabled(false);
				bt_captcha.setText("已关注");
			}
		}
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		bt_captcha = (Button) findViewById(R.id.bt_captcha);
		bt_captcha.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		iv_install_photo = (ImageView) findViewById(R.id.iv_install_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		seller_and_local = (TextView) findViewById(R.id.seller_and_local);

		tv_consult = (TextView) findViewById(R.id.tv_consult);
		tv_consult.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_captcha:
			// 关注
			followHttp();
			break;

		case R.id.tv_consult:
			// context is inherited from BaseActivity.
			FeedbackAPI.openFeedbackActivity(context);
			break;
		}
	}

	private void followHttp() {
		// The dialog is dismissed in both callbacks, so every completed request closes it.
		progressDialog.show();

		RetEntity entity = new RetEntity();
		entity.setPid("pfollowdoctors");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setDoctorId(localId);

		String json = new Gson().toJson(entity);
		Logger.i(TAG, "send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		TwitterRestClient.post_new(LocalDetailActivity.this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						progressDialog.dismiss();
						Logger.i(TAG, "关注：" + json);
						LoginREntity entity = gs.fromJson(json,
								LoginREntity.class);
						// Here success is status "1", whereas the detail request only checks for
						// "0". Anything else shows the server's error text and leaves the button
						// enabled for a retry.
						if (entity.getStatus().equals("1")) {
							MyToast.showShort(context, "关注成功");
							bt_captcha.setEnabled(false);
							bt_captcha.setText("已关注");
						} else {
							MyToast.showShort(context, entity.getError());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						MyToast.showShort(context, "关注失败");
					}

				});
	}

	/**
	 * Maps tab positions to the four detail fragments. getCount returns 4, so positions run from 0
	 * to 3 and each call matches one case.
	 */
	class LocaDetaillAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the fragment built by the latest getItem call, which is what that call returns.
		 */
		private BaseFragment fragment;

		public LocaDetaillAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				fragment = LocalIntroduceFragment.newInstance(remark);
				break;
			case 1:
				fragment = LocalGoodFieldFragment.newInstance(forte);
				break;
			case 2:
				fragment = LocalServicePatientsFragment
						.newInstance(patients);
				break;
			case 3:
				fragment = LocalPublishContentFragment.newInstance(frankly);
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

	}
}
