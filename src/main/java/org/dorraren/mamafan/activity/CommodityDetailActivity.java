/*
 * Shows one product and its merchant and lets the user call, chat with, locate or favourite that
 * merchant. Both the product and the merchant arrive as serialized entities in the launching
 * intent. onCreate reads the extras, then finds the views and sets the favourite icon from the
 * product's store ID, then fills in the texts and the image. Every clickable view reports to one
 * onClick switch. The favourite toggle posts a JSON request whose action depends on
 * store_id_state, and flips that flag and the icon only in the success callback.
 */
package org.dorraren.mamafan.activity;

import java.io.Serializable;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.ChatActivity;
import org.dorraren.mamafan.activity.personcenter.ServiceMapActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.FriendRelationUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

public class CommodityDetailActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "CommodityDetailActivity";
	/**
	 * Sent as the "type" extra to the chat screen so it knows the peer is a merchant.
	 */
	public final static String TYPE_BUSINESS = "business"; // 商家
	private ImageView ib_back;
	private ImageView iv_top;
	private TextView tv_productDesc;
	private TextView tv_commodity_name;
	private TextView tv_price;
	private TextView tv_priceOld;
	private TextView tv_tel;
	private ImageView ib_collect;
	private TextView tv_officeAddr;
	private TextView tv_name;
	private TextView tv_rule_warn;
	private TextView tv_time;
	private RelativeLayout rl_call;
	private RelativeLayout rl_location;
	/**
	 * Seeded from the product's store ID in initView, flipped only after a successful favourite
	 * request, and read to pick which request id is sent.
	 */
	private boolean store_id_state; // 收藏状态，true是收藏，false取消收藏
	private RetEntity product;
	private RetEntity businessInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);
		initData();
		initView();
		init();
	}

	private void init() {
		tv_productDesc.setText(product.getProductDesc());
		tv_commodity_name.setText(product.getProductName());
		tv_tel.setText(businessInfo.getTel());
		tv_name.setText(businessInfo.getName());
		tv_officeAddr.setText(businessInfo.getOfficeAddr());
		if (product.getRule_Warn() == null) {
			tv_rule_warn.setText("暂无");
		} else {
			tv_rule_warn.setText(product.getRule_Warn());
		}
		// Both ends are required, so a product with only a start time still shows the placeholder;
		// otherwise each end is formatted by the same helper and joined as "start--end".
		if (product.getValid_Stime() == null
				|| product.getValid_Etime() == null) {
			tv_time.setText("暂无");
		} else {
			String valid_Stime = product.getValid_Stime();
			String valid_Etime = product.getValid_Etime();
			String start_time = MyDateUtils.getDateToString5(valid_Stime);
			String end_time = MyDateUtils.getDateToString5(valid_Etime);
			tv_time.setText(start_time + "--" + end_time);
		}

		// The image URL is the picture prefix followed by the product's image path.
		ImageLoader.getInstance().displayImage(picture + product.getImage(),
				iv_top, options1);
	}

	private void initView() {
		tv_productDesc = (TextView) findViewById(R.id.tv_productDesc);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_priceOld = (TextView) findViewById(R.id.tv_priceOld);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_rule_warn = (TextView) findViewById(R.id.rule_warn);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// The strike-through flag draws the old price crossed out.
		tv_priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		ib_collect = (ImageView) findViewById(R.id.ib_collect);
		tv_officeAddr = (TextView) findViewById(R.id.tv_officeAddr);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
		RelativeLayout rl_call_ = (RelativeLayout) findViewById(R.id.rl_call_);
		RelativeLayout rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		RelativeLayout rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		// An empty store ID or "0" means not favourited. For example, "0" shows actbar_collect and
		// sets the state to false, while "17" shows actbar_collect1 and sets it to true.
		if (TextUtils.isEmpty(product.getStoreID()) || product.getStoreID().equals("0")) {
			ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect));
			store_id_state = false;
		} else {
			ib_collect.setImageDrawable(getResources().getDrawable(R.drawable.actbar_collect1));
			store_id_state = true;
		}
		ib_collect.setOnClickListener(this);
		rl_call_.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_location.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		RelativeLayout rl_location1 = (RelativeLayout) findViewById(R.id.rl_location);
		rl_location1.setOnClickListener(this);
	}

	private void initData() {
		// A RoundedBitmapDisplayer with radius 0 keeps the corners square, and images are cached
		// in memory and on disk.
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		getLocationInfo();
		Intent intent = getIntent();
		// Both extras must be present, because the logging below and every later use dereference
		// them without checks.
		product = (RetEntity) intent.getSerializableExtra("product");
		businessInfo = (RetEntity) intent.getSerializableExtra("businessInfo");
		Logger.i(TAG, product.getProductName());
	}

	public void getLocationInfo() {
		// Unsaved coordinates come back as empty strings, which onClick treats as an unknown
		// device location.
		longitude = (String) SPUtils.get(this, "longitude", "");
		latitude = (String) SPUtils.get(this, "latitude", "");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_call_:
			// Dials whatever tv_tel shows, which is the merchant number set in init.
			String photo = tv_tel.getText().toString();
			showdiolag(photo);
			break;
		case R.id.rl_message:
			// Only a null chat user name blocks chat; an empty one still opens the chat screen.
			if (businessInfo.getHxUserName() == null) {
				MyToast.showShort(context, "该商家暂未开通在线咨询服务");
				return;
			}
			intent.setClass(this, ChatActivity.class);
			intent.putExtra("str", businessInfo.getName());
			intent.putExtra("userId", businessInfo.getHxUserName());
			intent.putExtra("type", TYPE_BUSINESS);

			FriendRelationUtils instance = FriendRelationUtils.getInstance(context);
			// Records the merchant's chat name and display name as a contact before the chat
			// screen starts.
			instance.putChatAllContactInfo(businessInfo.getHxUserName(), businessInfo.getName(), businessInfo.getName(), "");
			startActivity(intent);
			break;
		
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_collect:
			doBusinessCollection(product.getId());
			break;
		case R.id.rl_location:
			// The device location is checked first and the product's coordinates second. Both
			// checks show the same message but for different durations, and only the product is
			// passed to the map.
			if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
				MyToast.showLong(this, "获取位置信息失败");
			} else {
				Intent intent2 = new Intent(this, ServiceMapActivity.class);
				if (TextUtils.isEmpty(product.getLongitude())
						|| TextUtils.isEmpty(product.getLatitude())) {
					MyToast.showShort(this, "获取位置信息失败");
				} else {
					intent2.putExtra("incoming_item", (Serializable) product);
					startActivity(intent2);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 自定义dialog
	 * 
	 * @param photo
	 */
	private void showdiolag(final String photo) {

		// Inflated without a parent because the dialog supplies its own window.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.phone_dialog, null);
		final Dialog builder = new Dialog(this, R.style.ActionSheetDialogStyle);
		builder.setCanceledOnTouchOutside(true);
		builder.setContentView(view);
		builder.show();

		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_message.setText(photo);

		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});

		TextView tv_telephone = (TextView) view
				.findViewById(R.id.tv_telephone);
		tv_telephone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_CALL dials immediately without the dialer's confirmation, which on
				// Android needs the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + photo));
				startActivity(intent);
				builder.dismiss();
			}
		});
	}
	/**
	 * 商家收藏
	 * @param id
	 */
	private void doBusinessCollection(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		CommonQEntity commonQEntity = new CommonQEntity();
		// When the product is already favourited this sends "p1024", and the success handler
		// treats that as a removal; otherwise it sends "p1020" as an add. The type is always "6".
		if (store_id_state) {
			commonQEntity.setPid("p1024");
		} else {
			commonQEntity.setPid("p1020");
		}
		commonQEntity.setClientId(clientId);
		commonQEntity.setRelationId(id);
		commonQEntity.setStype("6");
		commonQEntity.setUserName(username);
		String json = gs.toJson(commonQEntity);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Shown before the request is sent; the failure callback dismisses it, and so does the
		// success callback unless an exception is thrown first.
		progressDialog.show();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8089/taijiao/p1", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyToast.showShort(getApplicationContext(), "请求失败");
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String args = arg0.result;
						Logger.i(TAG, "收藏商家详情返回数据：" + args);
						try {
							if (store_id_state) {
								ib_collect.setImageDrawable(getResources().getDrawable(
												R.drawable.actbar_collect));
								store_id_state = false;
								MyToast.showShort(context, "已取消收藏");
							} else {
								ib_collect.setImageDrawable(getResources().getDrawable(
												R.drawable.actbar_collect1));
								store_id_state = true;
								MyToast.showShort(context, "收藏成功");
							}
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
