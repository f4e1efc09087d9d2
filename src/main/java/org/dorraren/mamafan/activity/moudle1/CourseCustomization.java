/*
 * Provides the course customization screen. On creation it posts a "p1301" request with the client
 * and user ids, and a successful reply fills a grid with the returned courses. Tapping a cell
 * toggles its highlight and adds or removes that course id in orderTypeIds, which the activity and
 * its adapter share. Leaving through the title back button or the system back key checks the
 * count. No picks closes the screen, one to four or more than five picks shows a toast, and
 * exactly five posts a "p1302" request with the ids and sets Constant.IS_FINISH.
 */
package org.dorraren.mamafan.activity.moudle1;

import org.dorraren.mamafan.MyApplication;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CourseCustomizationEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;

/** 课程定制 **/

public class CourseCustomization extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code handed to finishActivity when a valid selection is sent.
	 */
	public static final int COURSE_CODE = 1;
	private GridView gv_gridview;
	/**
	 * Course list from the "p1301" reply; it stays null until that reply arrives, and the adapter
	 * reads it.
	 */
	private ArrayList<RetEntity> rets;
	/**
	 * Icons indexed by a course's sign value minus one, so sign "1" maps to the first drawable and
	 * sign "10" to the last.
	 */
	private Integer[] images = { R.drawable.zuoye, R.drawable.shimian,
			R.drawable.shentitengtong, R.drawable.tizhongkongzhi,
			R.drawable.shuizhong, R.drawable.qingxubuwei, R.drawable.jingzhang,
			R.drawable.rengmian, R.drawable.yuntu, R.drawable.jiaolv };
	private static final String title = "课程定制";
	private static final String TAG = "CourseCustomization";
	private static final String TAG_NORMAL = "normal";// 默认
	private static final String TAG_PRESS = "press";// 按压
	/**
	 * Ids of the currently selected courses, kept free of duplicates by the tap handler; the exit
	 * checks count its size.
	 */
	private ArrayList<Integer> orderTypeIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_customization);
		initData();
		initView();
	}

	private void initData() {

		orderTypeIds = new ArrayList<Integer>();
		courseHttp();

	}

	private void initView() {
		gv_gridview = (GridView) findViewById(R.id.gv_gridview);
		// 标题
		TextView tv_message_title = (TextView) findViewById(R.id.message_title);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_message_title.setText(title);
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			Logger.i(TAG, "orderTypeIds长度" + orderTypeIds.size());
			// Exactly five selections are required. Sizes 1 to 4 and above 5 only warn, while zero
			// means nothing was chosen and the screen just closes.
			if (orderTypeIds.size() < 5 && orderTypeIds.size() > 0) {
				MyToast.showShort(context, "请选择五门课程!");
			} else if (orderTypeIds.size() > 5) {
				MyToast.showShort(context, "请选择五门课程!");
			} else if (orderTypeIds.size() == 0) {
				finish();
			} else {
				// Unlike the system back key, this branch does not finish right away; the screen
				// closes in the "p1302" success callback after the server confirms.
				courseSelectHttp(orderTypeIds);
				finishActivity(COURSE_CODE);
				Constant.IS_FINISH = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The synchronized keyword only serializes building and dispatching the request; the reply is
	 * handled later in the callback.
	 */
	public synchronized void courseHttp() {

		// 创建对象
		HttpUtils httpUtils = new HttpUtils();

		// 创建RequestParams对象
		RequestParams requestParams = new RequestParams();

		String json = null;
		RetEntity user = new RetEntity();
		user.setPid("p1301");
		user.setClientId(clientId);
		user.setUserId(userId);
		json = new Gson().toJson(user);

		Logger.i(TAG, "发送的json：" + json);

		StringEntity entity = null;
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 设置请求的内容,类型是json
		requestParams.setBodyEntity(entity);
		requestParams.setContentType("application/json");

		// 发送一个请求
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.i(TAG, "服务上部分获取数据失败！");
						MyToast.showShort(context, "链接服务器失败!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;

						Logger.i(TAG, "服务上部分返回数据：" + json);
						RetEntity retEntity = gs.fromJson(json, RetEntity.class);

						// A status of "0" is treated as an error, and the grid is left without an
						// adapter.
						if (retEntity.getStatus().equals("0")) {
							MyToast.showShort(context, "出错了");
						} else {
							rets = retEntity.getRet();
							// The adapter is created only after rets is filled, because getCount
							// reads rets.size() directly.
							MyGridView gridAdapter = new MyGridView();
							gv_gridview.setAdapter(gridAdapter);
						}
					}
				});

	}

	/**
	 * Sends the selected course ids under pid "p1302"; on success it shows a confirmation and
	 * finishes this screen.
	 */
	public void courseSelectHttp(ArrayList<Integer> orderTypeIds) {

		// 创建对象
		HttpUtils httpUtils = new HttpUtils();

		// 创建RequestParams对象
		RequestParams requestParams = new RequestParams();

		String json = null;
		CourseCustomizationEntity user = new CourseCustomizationEntity();
		user.pid = "p1302";
		user.clientId = clientId;
		user.userId = userId;
		user.orderTypeIds = orderTypeIds;
		json = new Gson().toJson(user);

		Logger.i(TAG, "选择课程的json：" + json);

		StringEntity entity = null;
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 设置请求的内容,类型是json
		requestParams.setBodyEntity(entity);
		requestParams.setContentType("application/json");

		// 发送一个请求
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.i(TAG, "服务上部分获取数据失败！");
						MyToast.showShort(context, "链接服务器失败!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;

						Logger.i(TAG, "选择课程返回数据：" + json);
						LoginREntity LoginREntity = gs.fromJson(json,
								LoginREntity.class);

						// Any status other than "0" counts as success.
						if (LoginREntity.getStatus().equals("0")) {
							MyToast.showShort(context, "出错了");
						} else {
							MyToast.showShort(context, "课程已选择");
							finish();
						}
					}
				});
	}

	/**
	 * Grid adapter over rets. getItem and getItemId return placeholders, so only position and
	 * getView matter.
	 */
	class MyGridView extends BaseAdapter {
		private RetEntity ret;
		private RelativeLayout rl_rl;

		@Override
		public int getCount() {
			return rets.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh cell is inflated for every position, ignoring convertView, so each cell's
			// highlight is rebuilt from orderTypeIds instead of carried over by a recycled view.
			View view = View.inflate(context,
					R.layout.adapter_course_customization, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			rl_rl = (RelativeLayout) view.findViewById(R.id.rl_rl);

			ret = rets.get(position);

			// Each cell gets its own listener that captures the course id parsed from the entry.
			rl_rl.setOnClickListener(new MyBtnListener(Integer.valueOf(ret
					.getId())));
			// Cells whose id is already selected are drawn pressed and tagged "press", so the next
			// tap takes the unselect branch.
			if (orderTypeIds.contains(Integer.valueOf(ret.getId()))) {
				rl_rl.setBackgroundResource(R.drawable.dianji2);
				rl_rl.setTag(TAG_PRESS);
			}
			int pos = Integer.valueOf(ret.getSign());

			// The sign must lie between 1 and 10 to index the 10 icons; sign "3" selects the third
			// drawable.
			int image = images[pos - 1];

			iv_image.setBackgroundResource(image);

			tv_name.setText(ret.getName());

			return view;
		}

		/**
		 * Toggles one cell between normal and pressed, using the view tag as its state, and keeps
		 * orderTypeIds in step.
		 */
		class MyBtnListener implements View.OnClickListener {
			private int id;

			public MyBtnListener(int id) {
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				RelativeLayout rl_rl = (RelativeLayout) v;

				if (((String) rl_rl.getTag()).equals(TAG_NORMAL)) {
					rl_rl.setBackgroundResource(R.drawable.dianji2);
					rl_rl.setTag(TAG_PRESS);

					// The contains check prevents duplicate ids, so the size seen at exit counts
					// distinct courses.
					if (!orderTypeIds.contains(id)) {
						orderTypeIds.add(id);
					}

				} else {
					rl_rl.setBackgroundResource(R.drawable.moreng);
					rl_rl.setTag(TAG_NORMAL);

					if (orderTypeIds.contains(id)) {
						// The code looks up the index and removes by position, because remove(id)
						// with an int would be taken as a position and would drop the wrong entry.
						int pos = orderTypeIds.indexOf(id);
						orderTypeIds.remove(pos);
					}

				}

			}
		}
	}

	/**
	 * Applies the same five-course rule as the title back button, but on a valid selection it
	 * finishes at once without waiting for the server reply.
	 */
	@Override
	public void onBackPressed() {
		if (orderTypeIds.size() < 5 && orderTypeIds.size() > 0) {
			MyToast.showShort(context, "请选择五门课程!");
		} else if (orderTypeIds.size() > 5) {
			MyToast.showShort(context, "请选择五门课程!");
		} else if (orderTypeIds.size() == 0) {
			finish();
		} else {
			courseSelectHttp(orderTypeIds);
			finishActivity(COURSE_CODE);
			Constant.IS_FINISH = true;
			finish();
		}
	}
}
