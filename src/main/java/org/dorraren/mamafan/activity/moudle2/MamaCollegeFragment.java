/*
 * Builds the mother-college home tab: a ListView whose header holds a rotating banner, category
 * shortcuts and tool images, with a lesson list below. Each onCreateView finds the views first and
 * then posts a pmumsindex request; the reply is parsed into a BeiYunEntity whose lessons fill the
 * list, whose advertisements become banner pages and whose fetal-education names are collected.
 * Banner and list clicks look up that parsed data by position to open a detail page, while the
 * header shortcuts open fixed activities. One shared instance is kept in a static field and
 * cleared when that fragment is destroyed.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.ListBeiYunAdapter;
import org.dorraren.mamafan.domain.BeiYunEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class MamaCollegeFragment extends BaseFragment 
implements View.OnClickListener,OnPageClickListener,
AdapterView.OnItemClickListener{
	private static final String TAG = "MamaCollegeFragment";
	private LinearLayout ll_yunqi;
	private LinearLayout ll_beiyun;
	private LinearLayout ll_yuer;
	private TextView tv_whole;
	private TextView tv_whole1;
	private ImageView iv_jiantong;
	private ImageView iv_fangsong;
	private ImageView iv_moni;

	private ListView lv_hot;
	private ListBeiYunAdapter adapter;
	/**
	 * Held in the same order as the banner pages built from it, so a page position indexes it
	 * directly.
	 */
	private ArrayList<BeiYunEntity.Advertisement> wechatUrls;
	private ArrayList<RetEntity> fetalEdu;
	private InfiniteIndicator indicator_default_circle;
	private ArrayList<Page> mPageViews;
	private DisplayImageOptions options;
	private static MamaCollegeFragment instance;
	private String pic_url;
	private ArrayList<String> arrayList;
	/**
	 * Last parsed reply, read again by onItemClick to find the tapped lesson.
	 */
	private BeiYunEntity.Ret ret;

	/**
	 * This is a lazily created shared instance: every call returns the same fragment object once
	 * it exists, until that fragment is destroyed.
	 */
	public static MamaCollegeFragment newInstance() {
		if (instance == null) {
			synchronized (MamaCollegeFragment.class) {
				if (instance == null) {
					instance = new MamaCollegeFragment();
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows no_pic while loading, for an empty address and on failure, and caches images in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the fragment that is currently shared clears the field, so destroying another
		// instance leaves the shared one in place.
		if (instance == this) {
			instance = null;
		}
	}

	private void initData() {
		pic_url = MainActivity.getPicture();
		// A fresh list for every view creation, so fetal-education names from an earlier reply are
		// not carried over.
		arrayList = new ArrayList<String>();
		http();
	}

	private void http() {
		CommonReEntity cre = new CommonReEntity();
		cre.setPid("pmumsindex");
		cre.setClientId(clientId);
		cre.setUserId(userId);
		String json = gs.toJson(cre);
		Logger.i(TAG, "学院首页：" + json + userId);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context,stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "妈妈学院首页：" + json);
						setData(json);
						
					}

					// Nothing is done on failure, so the header still shows but the lesson list
					// and banner stay empty.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}
	
	private void setData(String json) {
		BeiYunEntity byEntity = gs.fromJson(json, BeiYunEntity.class);
		ret = byEntity.ret;
		
		// With no ret in the reply nothing is bound; only the item click listener below is still
		// set.
		if (ret != null) {
			adapter = new ListBeiYunAdapter(getActivity(), ret.lessons);
			lv_hot.setAdapter(adapter);
			/* 自动播放图片轮播控件 */
			wechatUrls = ret.advertisement;
			mPageViews = new ArrayList<>();
			if (ret.advertisement != null) {
				for (BeiYunEntity.Advertisement rete : wechatUrls) {
					// Each page takes the advertisement's name and an image address formed by
					// appending img to MainActivity.getPicture(), with this fragment as its click
					// listener.
					mPageViews.add(new Page(rete.name, MainActivity.getPicture() + rete.img, this));
				}
				indicator_default_circle.addPages(mPageViews);
				indicator_default_circle.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
			}
			fetalEdu = ret.fetalEdu;
			if (fetalEdu != null && fetalEdu.size() != 0) {
				for (int i = 0; i < fetalEdu.size(); i++) {
					// Only the names of the fetal-education entries are gathered, in reply order.
					arrayList.add(fetalEdu.get(i).getName());
				}
			}
		}
		lv_hot.setOnItemClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mama_college, null);
		initView(view);
		// The request is fired from onCreateView, after lv_hot and indicator_default_circle
		// are assigned, so each new view gets its own data.
		initData();
		Logger.i(TAG, "onCreateView");
		return view;
	}

	private void initView(View view) {
		lv_hot = (ListView) view.findViewById(R.id.lv_hot);
		View lv_head = View.inflate(getActivity(),R.layout.fragment_mama_college_head, null);
		tv_whole1 = (TextView) lv_head.findViewById(R.id.tv_whole1);
		tv_whole1.setOnClickListener(this);
		iv_jiantong = (ImageView) lv_head.findViewById(R.id.iv_jiantong);
		iv_fangsong = (ImageView) lv_head.findViewById(R.id.iv_fangsong);
		iv_moni = (ImageView) lv_head.findViewById(R.id.iv_moni);
		iv_jiantong.setOnClickListener(this);
		iv_fangsong.setOnClickListener(this);
		iv_moni.setOnClickListener(this);

		indicator_default_circle = (InfiniteIndicator) lv_head .findViewById(R.id.indicator_default_circle);
		indicator_default_circle.setImageLoader(new UILoader());

		ll_yunqi = (LinearLayout) lv_head.findViewById(R.id.ll_yunqi);
		ll_beiyun = (LinearLayout) lv_head.findViewById(R.id.ll_beiyun);
		ll_yuer = (LinearLayout) lv_head.findViewById(R.id.ll_yuer);
		ll_yuer.setOnClickListener(this);
		ll_beiyun.setOnClickListener(this);
		// The header becomes list position 0, which is why onItemClick shifts positions down by
		// one.
		lv_hot.addHeaderView(lv_head);
		ll_yunqi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is prepared up front and started only in a matching case; an id not listed
		// below starts nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_beiyun:
			intent.setClass(getActivity(), BeiYunAcitivity.class);
			// ll_beiyun and ll_yuer both open BeiYunAcitivity and differ only in the type extra,
			// "1" here and "2" for ll_yuer.
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.ll_yunqi:
			intent.setClass(getActivity(), YunQiAcitivity.class);
			startActivity(intent);
			break;
		case R.id.ll_yuer:
			intent.setClass(getActivity(), BeiYunAcitivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.iv_jiantong:
			// iv_jiantong and iv_fangsong open the same activity with no extras, so the target
			// cannot tell them apart.
			intent.setClass(getActivity(), AntenataTrainlActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_fangsong:
			intent.setClass(getActivity(), AntenataTrainlActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_moni:
			intent.setClass(getActivity(), DeliverToolNewActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_whole1:
			intent.setClass(getActivity(), knowledgeBaseActivity.class);
			startActivity(intent);
			break;
		}
	}
	@Override
	public void onPageClick(int position, Page page) {
		MobclickAgent.onEvent(getActivity(), "妈妈学院banner轮播");
		if (wechatUrls != null && wechatUrls.size() > 0) {
			// The page position equals the index in wechatUrls because setData added one page per
			// advertisement in list order; position 1 opens the second advertisement's url.
			BeiYunEntity.Advertisement retUrl = wechatUrls.get(position);
			Intent it = new Intent();
			it.setClass(context, DeliveryDetailUrlActivity.class);
			it.putExtra("url", retUrl.url);
			startActivity(it);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position 0 为列表头部
		if (ret != null && position > 0) {
			if (ret.lessons != null && ret.lessons.size() != 0) {
				Intent it = new Intent(getActivity(),DeliveryCourseDetail.class);
				// Position 3 in the list is the third lesson, ret.lessons.get(2), because the
				// header takes position 0.
				it.putExtra("lessonId", ret.lessons.get(position - 1).lessonId);
				it.putExtra("lessonType", ret.lessons.get(position - 1).lessonType);
				startActivity(it);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The banner pages automatically only while the fragment is resumed; onPause stops it
		// again.
		indicator_default_circle.start();
		MobclickAgent.onPageStart("妈妈首页");
	}
	

	@Override
	public void onPause() {
		super.onPause();
		indicator_default_circle.stop();
		MobclickAgent.onPageEnd("妈妈首页");	
	}
}
