/*
 * Shows one product that arrives as a serialized ProductDetailBean under the intent extra
 * "productDetailBean", and lets a logged-in user toggle a follow on it. initView must run before
 * initData, because initData fills the views that initView looks up and also places the code-built
 * product_desc TextView into the description ScrollView. The two radio tabs each empty that
 * ScrollView and add a fresh TextView to it. The collect button posts a request whose pid depends
 * on store_id_state. On success, mHandler swaps the icon and shows a toast, and store_id_state is
 * inverted so the next tap sends the opposite request.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView message_title;
	// ib_collect's icon always mirrors store_id_state: actbar_collect1 when true, actbar_collect
	// when false.
	private ImageButton back, ib_collect;
	private ImageView imageView;
	private TextView product_name, product_price, product_price_old,
			product_desc;
	// Source of every displayed value and of productId, which becomes the relation id in the
	// collect request.
	private ProductDetailBean bean;
	private RadioButton product_detail, friend_sai_dan;
	private ScrollView layout_text_container;
	// Set once in initData to "1" or "0". store_id_state is then derived from it and is the value
	// that changes afterwards.
	private String store_ID;
	// Live follow state: it picks the request pid and the handler message, and it is inverted
	// after each successful request.
	private boolean store_id_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		initView();
		initData();
	}

	private void initData() {
		bean = (ProductDetailBean) getIntent().getSerializableExtra(
				"productDetailBean");
		message_title.setText("商家详情");
		back.setOnClickListener(this);
		ib_collect.setOnClickListener(this);
		// The image URL is MainActivity.getPicture() followed by bean.image, so an empty image
		// field skips loading rather than requesting the bare prefix.
		if (bean != null && !TextUtils.isEmpty(bean.image)) {
			BitmapUtils bitmapUtil = new BitmapUtils(this);
			bitmapUtil.display(imageView, MainActivity.getPicture()
					+ bean.image);
		}

		if (!TextUtils.isEmpty(bean.productName)) {
			product_name.setText(bean.productName);
		}
		if (!TextUtils.isEmpty(bean.price)) {
			product_price.setText("¥:" + bean.price);
		}
		if (!TextUtils.isEmpty(bean.priceOld)) {
			product_price_old.setText("¥:" + bean.priceOld);
			// setFlags replaces the paint's whole flag set, so anti-aliasing is re-added alongside
			// the strike-through used for the old price.
			product_price_old.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG
							| Paint.ANTI_ALIAS_FLAG);
			
		}
		if (!TextUtils.isEmpty(bean.productDesc)) {
			product_desc.setText(bean.productDesc);
			layout_text_container = (ScrollView) findViewById(R.id.product_desc_contain);
			// A ScrollView accepts only one direct child, so it is emptied before product_desc is
			// added; adding a second child throws IllegalStateException.
			layout_text_container.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Same padding, size and colour as the views the tab handlers build, so switching tabs
			// keeps the look.
			product_desc.setPadding(25, 25, 25, 25);
			product_desc.setTextSize(17f);
			product_desc.setTextColor(Color.parseColor("#676767"));
			product_desc.setText(bean.productDesc);
			layout_text_container.addView(product_desc, layoutParams);

		}
		// The details tab starts checked because the description is what the container shows
		// first.
		product_detail.setChecked(true);
		product_detail.setOnClickListener(this);
		friend_sai_dan.setOnClickListener(this);
		
		// A literal "null" text counts as absent. For example, storeID "42" gives store_ID "1",
		// while "" or "null" gives "0".
		if (!TextUtils.isEmpty(bean.storeID)&&!bean.storeID.equals("null")) {
			store_ID="1";
		}else{
			store_ID="0";
		}
		if (store_ID.equals("0")) {
			ib_collect.setImageDrawable(this.getResources().getDrawable(R.drawable.actbar_collect));
			store_id_state=false;
		}else{
			ib_collect.setImageDrawable(this.getResources().getDrawable(R.drawable.actbar_collect1));
			store_id_state=true;
		}
	}

	private void initView() {
		message_title = (TextView) findViewById(R.id.message_title);
		back = (ImageButton) findViewById(R.id.ib_back);
		ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		imageView = (ImageView) findViewById(R.id.product_detail_pic);
		product_name = (TextView) findViewById(R.id.product_name);
		product_price = (TextView) findViewById(R.id.product_price);
		product_price_old = (TextView) findViewById(R.id.product_price_old);
		// Built in code, not taken from the layout; initData installs it as the ScrollView's only
		// child.
		product_desc = new TextView(this);
		product_detail = (RadioButton) findViewById(R.id.product_detail);
		friend_sai_dan = (RadioButton) findViewById(R.id.friend_sai_dan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.ib_collect:
			// The collect request goes out only when isLogin() returns true; otherwise the tap
			// does nothing here.
			if(isLogin()){ 
			doProductCollection(store_ID);
			}
			break;
		// Every tap throws away the container's content and builds a new TextView.
		// bean.productDesc is set without an empty check, so an empty description gives a blank
		// view.
		case R.id.product_detail:
			layout_text_container = (ScrollView) findViewById(R.id.product_desc_contain);
			layout_text_container.removeAllViews();
			TextView product_desc1 = new TextView(this);
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			product_desc1.setTextSize(17f);
			product_desc1.setPadding(25, 25, 25, 25);
			product_desc1.setTextColor(Color.parseColor("#676767"));
			product_desc1.setText(bean.productDesc);
			layout_text_container.addView(product_desc1, layoutParams1);
			break;
		case R.id.friend_sai_dan:
			layout_text_container = (ScrollView) findViewById(R.id.product_desc_contain);
			layout_text_container.removeAllViews();
			TextView product_desc2 = new TextView(this);
			product_desc2.setTextSize(17f);
			product_desc2.setPadding(25, 25, 25, 25);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			product_desc2.setTextColor(Color.parseColor("#676767"));
			product_desc2.setText("暂无数据");
			layout_text_container.addView(product_desc2, layoutParams2);
			break;
		default:
			break;
		}
	}
	// Builds the follow/unfollow request from store_id_state, posts it with a progress dialog
	// shown, and on success hands the icon change to mHandler. The store_ID argument does not
	// affect the request.
	private void doProductCollection(String store_ID){
		CommonQEntity cqe = new CommonQEntity();
		// Chosen from the state before the toggle: true sends p1024, false sends p1020.
		if (store_id_state) {
			cqe.setPid("p1024");
		}else{
			cqe.setPid("p1020");
		}
		cqe.setClientId(clientId);
		cqe.setRelationId(bean.productId);
		cqe.setStype("6");
		cqe.setUserName(username);
		String out = gs.toJson(cqe);
		StringEntity entity = null;
		try {
			entity = new StringEntity(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dismissed in both onSuccess and onFailure, so the dialog ends either way.
		progressDialog.show();
		TwitterRestClient.post(this, entity, new AsyncHttpResponseHandler() {
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				new String(responseBody);
				try {
					// The message code is read before store_id_state is inverted. With state true,
					// what is 0 and the icon turns to actbar_collect, then state becomes false.
					// Inverting first would show the opposite icon.
					Message msg=mHandler.obtainMessage();
					if (store_id_state) {
						msg.what=0;
					}else{
						msg.what=1;
					}
					mHandler.sendMessage(msg);
					if (store_id_state) {
						store_id_state = false;
					}else{
						store_id_state = true;
					}
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyToast.showShort(getApplicationContext(), "请求失败");
				progressDialog.dismiss();
			}
		});
	}
	
	// Code 0 shows the unfollowed icon and code 1 the followed one, the same drawables initData
	// picks for false and true.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect));
				MyToast.showShort(getApplicationContext(), "取消成功");
				break;
			case 1:
				ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect1));
				MyToast.showShort(getApplicationContext(), "关注成功");
				break;
			default:
				break;
			}
		}
	};
}
