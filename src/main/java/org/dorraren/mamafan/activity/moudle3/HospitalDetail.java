/*
 * Shows one hospital's detail page. On creation it posts a request built from the intent's
 * hospitalId. When the reply's status is not "0", it fills the image strip, name, description,
 * level row and a three-tab pager. The reply's doctors are split into two lists by their position
 * field, and those lists plus the patients list feed the pager's fragments, so the split must
 * finish before the pager adapter is built. The consult button opens VisitActivity with the
 * hospital id.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.HospitalRecyclerAdapter;
import org.dorraren.mamafan.domain.HospitalEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.StretchyTextView;

public class HospitalDetail extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "HospitalDetail";

	private RecyclerView id_recyclerview_horizontal;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private StretchyTextView tv_content;
	private ImageButton ib_back;
	private LinearLayout ll;
	private TextView tv_name;
	private HospitalEntity.Ret ret;
	private ArrayList<HospitalEntity.Patients> patients;
	private TextView tv_consult;
	private String hospitalId;
	/**
	 * Doctors whose position is "1"; they are shown in the first tab.
	 */
	private ArrayList<RetEntity> local;
	/**
	 * Every other doctor; shown in the second tab.
	 */
	private ArrayList<RetEntity> zcs;
	private ArrayList<RetEntity> doctors;
	private HospitalRecyclerAdapter hospitalRecyclerAdapter;
	private HospitalDetaillAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hospital_detail);
		// initData only sends the request. The reply is handled later, after initView below has
		// looked up the views that setData writes to.
		initData();
		initView();
	}

	private void initData() {
		local = new ArrayList<RetEntity>();
		zcs = new ArrayList<RetEntity>();
		// Null if the launching intent carries no "hospitalId" extra; it is then sent as the
		// seller id as-is.
		hospitalId = getIntent().getStringExtra("hospitalId");
		RetEntity retEntity = new RetEntity();
		// Request id for the hospital info call; clientId comes from BaseActivity.
		retEntity.setPid("phospitalinfos");
		retEntity.setClientId(clientId);
		retEntity.setSellerId(hospitalId);
		String json = new Gson().toJson(retEntity);
		Logger.i(TAG, "send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "本地医院详情返回数据：" + json);
						HospitalEntity entity = gs.fromJson(json,
								HospitalEntity.class);
						// A status of "0" marks an error reply: its error text is shown as a toast
						// and no view is filled.
						if (entity.status.equals("0")) {
							MyToast.showShort(context, entity.error);
						} else {
							setData(entity);
						}
					}
				});
	}

	/**
	 * Copies the reply into the views; when entity.ret is null nothing on the page changes.
	 */
	protected void setData(HospitalEntity entity) {

		ret = entity.ret;
		if (ret != null) {
			String[] infoimgs = ret.infoimgs;
			hospitalRecyclerAdapter = new HospitalRecyclerAdapter(this, infoimgs);
			id_recyclerview_horizontal.setAdapter(hospitalRecyclerAdapter);
			// The adapter is set even for a missing image list; only the strip itself is hidden
			// when there is nothing to show.
			if (infoimgs == null || infoimgs.length == 0) {
				id_recyclerview_horizontal.setVisibility(View.GONE);
			}
			patients = ret.patients;

			doctors = ret.doctors;
			// Example: positions "1", "2", "1" put the first and third doctor into local and the
			// second into zcs. Both lists are appended to, never cleared here.
			for (int i = 0; i < doctors.size(); i++) {
				if (doctors.get(i).getPosition().equals("1")) {
					local.add(doctors.get(i));
				} else {
					zcs.add(doctors.get(i));
				}
			}

			// Built only after the split, so getItem hands each tab the filled local, zcs and
			// patients lists.
			adapter = new HospitalDetaillAdapter(getSupportFragmentManager());

			pager.setAdapter(adapter);

			indicator.setVisibility(View.VISIBLE);
			indicator.setViewPager(pager);
			// 设置内容
			tv_content.setContent(ret.remark);
			tv_content.setVisibility(View.VISIBLE);
			tv_name.setText(ret.name);
			if (ret.level != null) {
				// Example: level "3" enables children 0 to 2 of ll and disables children from
				// index 3 to the end; a level outside 1 to 5 leaves every child as it was.
				int num = Integer.parseInt(ret.level);
				if (num > 0 && num < 6) {
					for (int i = 0; i < num; i++) {
						ll.getChildAt(i).setEnabled(true);
					}
					if ((ll.getChildCount() - num) > 0) {
						for (int i = num; i < ll.getChildCount(); i++) {
							ll.getChildAt(i).setEnabled(false);
						}
					}

				}
			}

			ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tab titles; their count also fixes how many pages the pager has.
	 */
	private static final String[] CONTENT = new String[] { "本院名医", "助产士",
			"本地宝妈" };

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll = (LinearLayout) findViewById(R.id.ll);

		pager = (ViewPager) findViewById(R.id.vp_pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		tv_consult = (TextView) findViewById(R.id.tv_consult);
		tv_consult.setOnClickListener(this);
		tv_content = (StretchyTextView) findViewById(R.id.tv_content);

		// back
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		// horizontal view
		id_recyclerview_horizontal = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);

		id_recyclerview_horizontal.setHasFixedSize(true);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// Lays the image strip out as one horizontal row.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_consult:
			Intent intent = new Intent(HospitalDetail.this,
					VisitActivity.class);
			// ret is only set after a successful reply; before then the id the request was made
			// with is used.
			intent.putExtra("sellerId", ret != null ? ret.id : hospitalId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Pager adapter with one fragment per tab: page 0 gets local, page 1 gets zcs and page 2 gets
	 * patients.
	 */
	class HospitalDetaillAdapter extends FragmentPagerAdapter {
		private BaseFragment fragment;

		public HospitalDetaillAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			switch (position) {
			case 0:
				fragment = HospitalDoctorsFragment.newInstance(local);
				break;
			case 1:
				fragment = HospitalZCSFragment.newInstance(zcs);
				break;
			case 2:
				fragment = HospitalFriendsFieldFragment
						.newInstance(patients);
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
			// The modulo keeps the index inside CONTENT.
			return CONTENT[position % CONTENT.length];
		}
	}
}
