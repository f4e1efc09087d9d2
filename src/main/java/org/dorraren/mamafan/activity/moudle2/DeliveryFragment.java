/*
 * Builds the delivery home screen: a banner carousel, a red-dot badge, and buttons that open the
 * knowledge, course, training and delivery tool screens, each button logging a MobclickAgent
 * event. onCreate posts the home-page request through TwitterRestClient. setData parses the reply
 * into DeliveryEntity, saves the version and the first product's price with SPUtils, sets the
 * badge and fills the carousel from the wechatUrl list. Each onResume sends a second request whose
 * callback sets the isTime flag, which the formal delivery button reads along with login,
 * activation and the pregnancy week.
 */
package org.dorraren.mamafan.activity.moudle2;

import org.dorraren.mamafan.MyApplication;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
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
import org.dorraren.mamafan.activity.moudle3.FranklyActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.DeliveryEntity;
import org.dorraren.mamafan.domain.MinPublishNote;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * Registered as the click listener of every banner page built in setData, so onPageClick receives
 * the carousel taps.
 */
public class DeliveryFragment extends BaseFragment implements OnPageClickListener{

	// 分娩首页
	private static final String TAG = "DeliveryFragment";
	/**
	 * Shared by newInstance, so every call hands out the same fragment object once it has been
	 * created.
	 */
	private static DeliveryFragment instance;
	private ImageButton ib_back;
	private TextView message_title;
	private InfiniteIndicator mDefaultIndicator;
	private DeliveryEntity ret;
	/**
	 * The same list, in the same order, that the carousel pages are built from, which lets
	 * onPageClick map a page position straight to its entry.
	 */
	private ArrayList<DeliveryEntity> wechatUrls;
	private ArrayList<Page> mPageViews;
	private View view_point; // 显示和隐藏红点
	private int week=0;
	private TextView tv_ljdl,tv_shdl;
	/**
	 * Written by the isTime() request callbacks: true when the server's ret is anything but "0",
	 * false on "0" or on a failed request; it stays false until the first reply arrives.
	 */
	protected boolean isTime;
	/**
	 * Creates the single instance lazily under a class lock; the inner null check stops two
	 * threads that both saw null from each creating a fragment.
	 */
	public static DeliveryFragment newInstance() {
		if (instance == null) {
			synchronized (DeliveryFragment.class) {
				if (instance == null) {
					instance = new DeliveryFragment();
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts here, before onCreateView builds the views that setData writes to
		// when the reply arrives.
		deliveryIndexHttp();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_delivery, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mDefaultIndicator = (InfiniteIndicator) view.findViewById(R.id.indicator_default_circle);
		mDefaultIndicator.setImageLoader(new UILoader());
		ib_back = (ImageButton) view.findViewById(R.id.ib_back);
		message_title = (TextView) view.findViewById(R.id.message_title);
		ib_back.setVisibility(View.GONE);
		message_title.setText(context.getString(R.string.main_tab_1));
		view_point = view.findViewById(R.id.view_point);
		Button btn_breathing = (Button) view.findViewById(R.id.btn_breathing);
		Button btn_focus = (Button) view.findViewById(R.id.btn_focus);
		Button btn_course = (Button) view.findViewById(R.id.btn_course);
		Button btn_first_start = (Button) view.findViewById(R.id.btn_first_start);
		Button btn_release = (Button) view.findViewById(R.id.btn_release);
		Button btn_konwledge = (Button) view.findViewById(R.id.btn_konwledge);
		
		btn_konwledge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "分娩知识");
				ToActivityUtil.toNextActivity(context, KnowledgeActivity.class);
			}
		});
		btn_course.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "分娩课程");
				ToActivityUtil.toNextActivity(context, DeliveryCourse.class);
			}
		});

		btn_breathing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getActivity(), "减痛训练");
				Intent intent = new Intent();
				intent.setClass(context, TrainingListActivity.class);
				// TrainingListActivity receives ACTION_TYPE "A" from this button and "B" from the
				// relaxation button below; the same activity serves both.
				intent.putExtra("ACTION_TYPE", "A");
				startActivity(intent);
			}
		});
		btn_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getActivity(), "放松训练");
				Intent intent = new Intent();
				intent.setClass(context, TrainingListActivity.class);
				intent.putExtra("ACTION_TYPE", "B");
				startActivity(intent);
			}
		});
		btn_first_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getActivity(), "模拟训练");
				Intent intent = new Intent(getActivity(), DeliverToolNewActivity.class);
				// The simulation button starts DeliverToolNewActivity with type "0"; the confirm
				// choice in showNumDialog starts the same activity with "1".
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
		btn_release.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getActivity(), "正式分娩");
				// The week is recomputed on every tap instead of being cached.
				week = PregnancyCalculation.getWeeks(context);
				// The checks run in order: a user who is not logged in gets the login dialog, a
				// logged-in user who is not activated goes to PayCodeActivity, and only then are
				// the week and the remaining uses checked.
				if(!isLogin()){
					 showLoginDialog();
				}else if(!isActivited()){
					ToActivityUtil.toNextActivity(context,PayCodeActivity.class);
				}else{
					// The range is inclusive: week 35 or 44 gets the toast, and weeks 36 through
					// 43 go on to the usage check.
					if (week>=36&&week<=43) {
						// Reads the flag set by the latest isTime() reply from onResume; this tap
						// does not refresh it.
						if (isTime) {
							showNumDialog();
						}else{
							showTimeDialog("该功能次数已用完");
						}
					}else{
						MyToast.showShort(context, "此功能仅针对36周以上43周以下的孕妈妈开放");
					}
				}
			}
		});

	}
	/**
	 * Asks for confirmation before formal delivery: tv_ljdl only closes the dialog, while tv_shdl
	 * starts DeliverToolNewActivity with type "1" and then closes it; touching outside also
	 * dismisses it.
	 */
	private void showNumDialog() {
		View view_share = LayoutInflater.from(getActivity()).inflate(R.layout.num_dialog, null);
		final Dialog builder = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
		builder.setCanceledOnTouchOutside(true);
		builder.setContentView(view_share);
		builder.show();
		tv_ljdl = (TextView) view_share.findViewById(R.id.tv_ljdl);
		tv_ljdl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});
		tv_shdl = (TextView) view_share.findViewById(R.id.tv_shdl);
		tv_shdl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), DeliverToolNewActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				builder.dismiss();
			}
		});
		
	}

	/**
	 * 查询正式分娩功能是否还有可用次数，结果异步写入isTime
	 */
	private boolean isTime() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		CommonQEntity entity = new CommonQEntity();
		entity.setUserId(userId);
		entity.setClientId(clientId);
		entity.setChildbirthType("2");
		entity.setPid("pchildbirthState");
		// The body is CommonQEntity serialized by the inherited Gson instance and posted as
		// application/json to /taijiao/p1 on MyApplication's server.
		String json = gs.toJson(entity);
		Logger.i(TAG,"时间："+json);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isTime=false;
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = new String(arg0.result);
				Logger.i(TAG,"上传时间下发资源："+json);
				MinPublishNote rets = gs.fromJson(json, MinPublishNote.class);
				// A ret of "0" makes the release button show the 该功能次数已用完 dialog; any other value
				// lets it open showNumDialog.
				if (rets.ret.equals("0")) {
					isTime=false;
				}else{
					isTime=true;
				}
			}
		});
		// Returns the field as it stands when the request is sent; the callbacks update it later,
		// and onResume ignores this return value.
		return isTime;
	}

	/**
	 * 分娩首页数据请求
	 */
	public void deliveryIndexHttp() {

		RetEntity entity = new RetEntity();
		// The pregnancy day goes into the request as a string, so day 250 is sent as "250".
		int pregnancyDayByYCQ = PregnancyCalculation.getPregnancyDayByYCQ(context);
		entity.setUserId(userId);
		entity.setPid("pindex");
		entity.setClientId(clientId);
		entity.setDay(String.valueOf(pregnancyDayByYCQ));
		String sendData = new Gson().toJson(entity);
		Logger.i(TAG, "delivery index send json：" + sendData);
		StringEntity entity2 = null;
		try {
			entity2 = new StringEntity(sendData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// On success the raw bytes are decoded with the platform default charset and handed to
		// setData; on failure only a toast is shown.
		TwitterRestClient.post(context, entity2, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				Logger.i(TAG, "back data:" + result);
				setData(result);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				MyToast.showShort(context, context.getString(R.string.unable_to_connect));
			}
		});
	}

	private void setData(String result) {
		DeliveryEntity entity = gs.fromJson(result, DeliveryEntity.class);
		// A status of "0" shows the delivery_error toast and leaves every field and view
		// untouched.
		if (entity.status.equals("0")) {
			MyToast.showShort(context, context.getString(R.string.delivery_error));
		}else{
			ret = entity.ret;
			if (ret.system != null) {
				String system = ret.system;
				// 保存分娩版本
				SPUtils.put(context, "system", system);
			}
			String isRed;
			// A missing isRed counts as false, and trimming lets " true " still show the dot;
			// INVISIBLE keeps the dot's space in the layout.
			if (ret.isRed == null) {
				isRed = "false";
			} else {
				isRed = ret.isRed.trim();
			}
			if (isRed.equals("true")) {
				view_point.setVisibility(View.VISIBLE);
			} else {
				view_point.setVisibility(View.INVISIBLE);
			}
			// Only the first product's price is saved, and it is parsed as a whole number: "98" is
			// stored as the Integer 98, while text such as "9.8" makes Integer.valueOf throw
			// NumberFormatException.
			if (ret.products != null && ret.products.size() >= 1) {
				String price = ret.products.get(0).price;
				// 保存价格
				SPUtils.put(context, "price", Integer.valueOf(price));
			}
			wechatUrls = ret.wechatUrl;
			// A fresh page list is built for each reply, with pages created in wechatUrl order;
			// each page's image path is appended to MainActivity.getPicture().
			mPageViews = new ArrayList<>();
			if (ret.wechatUrl!=null) {
					for (DeliveryEntity deliveryEntity : wechatUrls) {
						mPageViews.add(new Page(deliveryEntity.name,MainActivity.getPicture()+deliveryEntity.img, this));
					}
				// When wechatUrl is null the carousel gets no pages and wechatUrls is null, so
				// onPageClick returns early.
				mDefaultIndicator.addPages(mPageViews);
				mDefaultIndicator.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
			}
		}
	}

	@Override
	public void onPageClick(int position, Page page) {
		MobclickAgent.onEvent(getActivity(), "banner轮播");
		if (wechatUrls==null||wechatUrls.size()<=0) {
			return;
		}else{
		// The position indexes wechatUrls directly, which works because the pages were added in
		// the same order.
		DeliveryEntity entity = wechatUrls.get(position);
		Intent intent = new Intent();
		// Type "2" opens FranklyActivity with no URL; every other type opens the banner's url in
		// DeliveryDetailUrlActivity.
		if (entity.type.equals("2")) {
			intent.setClass(context, FranklyActivity.class);
		} else {
			intent.setClass(context, DeliveryDetailUrlActivity.class);
			intent.putExtra("url", entity.url);
		}
		startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the isTime flag each time the fragment comes back to the foreground; the
		// result arrives asynchronously.
		isTime();
		MobclickAgent.onPageStart("分娩首页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分娩首页");
	}
}
