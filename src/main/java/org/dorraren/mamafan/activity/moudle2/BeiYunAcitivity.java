/*
 * Shows one of two home pages, chosen by the "type" intent extra. With "1", the request uses pid
 * "pprepareindex" and the page is titled 备孕; any other value uses "pparentingindex" and the title
 * 育儿. initData sends the request first, initView builds the list and its banner header, and
 * setData fills both from the response. The ListView gets the lessons and the banner indicator
 * gets one page per advertisement. A lesson tap opens DeliveryCourseDetail, and a banner tap opens
 * DeliveryDetailUrlActivity with that advertisement's url.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import lib.infiniteIndicator.InfiniteIndicator;
import lib.infiniteIndicator.OnPageClickListener;
import lib.infiniteIndicator.Page;
import lib.infiniteIndicator.UILoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.ListBeiYunAdapter;
import org.dorraren.mamafan.domain.BeiYunEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 备孕首页
 *
 */
public class BeiYunAcitivity extends BaseActivity implements AdapterView.OnItemClickListener, OnPageClickListener, View.OnClickListener {

	private static final String TAG = "BeiYunAcitivity";
	private ListView lv_beiyun;
	private Intent intent;
	/**
	 * The caller must supply the "type" extra, because initData and initView call equals on it
	 * directly.
	 */
	private String type;
	private ImageButton ib_back;
	private TextView message_title;
	private ListBeiYunAdapter adapter;
	/**
	 * Stays null until a response with a ret body arrives; onItemClick checks it before use.
	 */
	private BeiYunEntity.Ret ret;
	private InfiniteIndicator indicator_default_circle;
	/**
	 * Holds the advertisements in the same order as the banner pages, so a page position indexes
	 * this list directly.
	 */
	private ArrayList<BeiYunEntity.Advertisement> wechatUrls;
	private ArrayList<Page> mPageViews;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beiyun);
		intent = getIntent();
		type = intent.getStringExtra("type");
		initData();
		initView();
	}


	private void initData() {
		CommonReEntity entity = new CommonReEntity();
		if (type.equals("1")) {
			entity.setPid("pprepareindex");
		} else {
			entity.setPid("pparentingindex");
		}
		entity.setClientId(clientId);
		// Unlike the training list request, this one also carries the userId.
		entity.setUserId(userId);
		String json = gs.toJson(entity);
		Logger.i(TAG, "时间：" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String json = new String(responseBody);
				Logger.i(TAG, "备孕首页：" + json);
				setData(json);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	private void setData(String json) {
		BeiYunEntity entity = gs.fromJson(json, BeiYunEntity.class);
		ret = entity.ret;
		// Without a ret body, no adapter or banner pages are set, but the item click listener
		// below is still registered.
		if (ret != null) {
			adapter = new ListBeiYunAdapter(this, ret.lessons);
			lv_beiyun.setAdapter(adapter);
			wechatUrls = ret.advertisement;
			mPageViews = new ArrayList<Page>();
			// Banner pages are built only when advertisements are present. Each page uses the
			// advertisement name and the picture base plus its image path.
			if (ret.advertisement != null) {
				for (BeiYunEntity.Advertisement wechatUrl : wechatUrls) {
					mPageViews.add(new Page(wechatUrl.name, MainActivity.getPicture() + wechatUrl.img, this));
				}
				indicator_default_circle.addPages(mPageViews);
				indicator_default_circle.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);

			}
		}
		lv_beiyun.setOnItemClickListener(this);
	}



	private void initView() {

		lv_beiyun = (ListView) findViewById(R.id.lv_beiyun);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		if (type.equals("1")) {
			message_title.setText("备孕");
		} else {
			message_title.setText("育儿");
		}
		ib_back.setOnClickListener(this);

		// The header is added here, before setData calls setAdapter from the response callback.
		// Older ListView versions need addHeaderView to come before setAdapter.
		View lv_head = View.inflate(this, R.layout.activity__beiyun_head, null);
		indicator_default_circle = (InfiniteIndicator) lv_head.findViewById(R.id.indicator_default_circle);
		// UILoader loads the banner page images.
		indicator_default_circle.setImageLoader(new UILoader());
		lv_beiyun.addHeaderView(lv_head);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 为列表头部
		if (ret == null || position == 0) {
			return;
		}
		Intent intent = new Intent(this, DeliveryCourseDetail.class);
		// The header takes position 0, so lessons start at position 1. For example, a tap at
		// position 3 opens lessons.get(2).
		intent.putExtra("lessonId", ret.lessons.get(position - 1).lessonId);
		intent.putExtra("lessonType", ret.lessons.get(position - 1).lessonType);
		startActivity(intent);
	}

	@Override
	public void onPageClick(int position, Page page) {
		// An analytics event is logged on every banner tap, even when there are no advertisements
		// to open.
		MobclickAgent.onEvent(this,"胎教banner轮播");
		if (wechatUrls != null && wechatUrls.size() > 0) {
			BeiYunEntity.Advertisement entity = wechatUrls.get(position);
			Intent intent=new Intent();
			intent.setClass(context, DeliveryDetailUrlActivity.class);
			intent.putExtra("url",entity.url);
			startActivity(intent);


		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner's automatic paging runs only while the page is in the foreground. It starts
		// here and stops in onPause, alongside the analytics page timing.
		indicator_default_circle.start();
		MobclickAgent.onPageStart("备孕首页");

	}

	@Override
	public void onPause() {
		super.onPause();
		indicator_default_circle.stop();
		MobclickAgent.onPageEnd("备孕首页");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;


			default:
				break;
		}
	}
}
