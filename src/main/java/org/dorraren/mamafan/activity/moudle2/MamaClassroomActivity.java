/*
 * Lists the mother-classroom lessons: onCreate shows a progress dialog and posts a lessonList JSON
 * request, and the reply is parsed into a MamaClassEntity whose ret list feeds a
 * MamaClassRecyclerAdapter on a vertical RecyclerView. Clicking a lesson opens
 * DeliveryCourseDetail with that lesson's lessonId and lessonType.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.MamaClassRecyclerAdapter;
import org.dorraren.mamafan.domain.BeiYunEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.MamaClassEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.DividerItemDecoration;

/**
 * 孕妈-妈妈课堂
 *
 */
public class MamaClassroomActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MamaClassroomActivity";
	private RecyclerView lv_mamaclass;
	private ProgressDialogUtils progressDialog1;
	private ArrayList<BeiYunEntity.Lessons> ret;
	private ImageButton ib_back;// 返回键
	private MamaClassRecyclerAdapter mamaClassAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView on the next line; Android throws if a window feature is
		// requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 使窗口没有标题
		setContentView(R.layout.activity_mama_classroom);
		// The request is asynchronous and its reply goes to setData, which uses lv_mamaclass, so
		// initView below must have found the RecyclerView before the reply is handled.
		initData();
		initView();
	}

	private void initData() {
		progressDialog1 = new ProgressDialogUtils(this);
		delivery_http();
	}
	
	private void delivery_http() {
		// 1.封装RetEntity中的数据格式
		progressDialog1.showDialog("加载中...");
		CommonReEntity cre = new CommonReEntity();
		cre.setPid("lessonList");
		cre.setClientId(clientId);
		cre.setUserId(userId);

		// 2.转成json字符串
		String json = new Gson().toJson(cre);
		Logger.i(TAG, "知识分娩发送的json：" + json);
		// 3.根据Json的到一个StringEntity
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context,stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "课程分娩返回数据：" + json);
				// The dialog is dismissed on both success and failure, so it closes whatever the
				// outcome.
				progressDialog1.dissDialog();
				setData(json);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Logger.i(TAG, "服务上部分获取数据失败！");
				progressDialog1.dissDialog();
				MyToast.showShort(context, "链接服务器失败!");

			}
		});
	}
	
	private void setData(String json) {
		// Each reply builds a new adapter and click listener over the freshly parsed list,
		// replacing any that was bound before.
		MamaClassEntity entity = gs.fromJson(json, MamaClassEntity.class);
		ret = entity.ret;
		mamaClassAdapter = new MamaClassRecyclerAdapter(this, ret);
		lv_mamaclass.setAdapter(mamaClassAdapter);
		mamaClassAdapter.setOnItemClickLitener(new MamaClassRecyclerAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent it = new Intent(MamaClassroomActivity.this, DeliveryCourseDetail.class);
				// The listener reads the ret field at click time, so it indexes the list that was
				// bound most recently.
				it.putExtra("lessonId", ret.get(position).lessonId);
				it.putExtra("lessonType", ret.get(position).lessonType);
				startActivity(it);
			}
		});
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		lv_mamaclass = (RecyclerView) findViewById(R.id.lv_mamaclass);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// The RecyclerView lays out no rows until a layout manager is set; this one stacks them
		// vertically.
		lv_mamaclass.setLayoutManager(linearLayoutManager);
		// 纵向列表分割线
		lv_mamaclass.addItemDecoration(new DividerItemDecoration(this,1));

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
