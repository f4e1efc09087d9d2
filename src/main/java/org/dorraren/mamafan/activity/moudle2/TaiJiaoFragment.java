/*
 * Loads a list of entries from the server and shows it in a RecyclerView, opening MuseActivity for
 * a tapped entry. onCreate calls initData, which shows a progress dialog and posts a request with
 * pid ppregnancy plus clientId and userId. The JSON reply is parsed by setData into a
 * TaegyoReEntity, whose ret list backs a new TaiJiaoAdapter. onCreateView sets up the RecyclerView
 * that setData fills. newInstance hands out one shared fragment until that fragment is destroyed.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.activity.moudle1.MuseActivity;
import org.dorraren.mamafan.adapter.TaiJiaoAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.TaegyoReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.DividerItemDecoration;

/**
 * 胎教内容界面
 * 
 */
public class TaiJiaoFragment extends BaseFragment {
	private static final String TAG = "TaiJiaoFragment";
	private RecyclerView lv_taijiao;
	private TaiJiaoAdapter mamaClassRecyclerAdapter;
	/**
	 * Shared instance returned by newInstance; it is guarded by the class lock and cleared in
	 * onDestroy.
	 */
	private static TaiJiaoFragment instance = null;
	private ProgressDialogUtils progressDialog1;
	private ArrayList<RetEntity> ret;
	private TaiJiaoAdapter TaiJiaoAdapter;

	public static TaiJiaoFragment newInstance() {
		// The null check is repeated inside the lock, so two threads entering together still
		// create only one fragment.
		if (instance == null) {
			synchronized (TaiJiaoFragment.class) {
				if (instance == null) {
					instance = new TaiJiaoFragment();
				}
			}
		}

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (TaiJiaoFragment.class) {
			// Clears the field only while it still points at this fragment, so a later newInstance
			// builds a fresh one.
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void initData() {
		progressDialog1 = new ProgressDialogUtils(getActivity());
		http();
	}

	/**
	 * 胎教数据请求
	 */
	private void http() {
		// The dialog is dismissed on both the success and the failure path below.
		progressDialog1.showDialog("加载中...");
		CommonReEntity commonReEntity = new CommonReEntity();
		commonReEntity.setPid("ppregnancy");
		commonReEntity.setClientId(clientId);
		commonReEntity.setUserId(userId);
		// 创建GSON
		String json = new Gson().toJson(commonReEntity);
		Logger.i(TAG, "胎教发送的json：" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
			public void onSuccess(final int code, final Header[] hs,
					final byte[] b) {
				String json = new String(b);
				Logger.i(TAG, "胎教返回数据：" + json);
				progressDialog1.dissDialog();
				setData(json);
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Logger.i(TAG, "服务上部分获取数据失败！");
				progressDialog1.dissDialog();
				MyToast.showShort(context, "链接服务器失败!");
				
		
			}
		});
	}

	/**
	 * 加载胎教数据
	 * 
	 * @param json
	 */
	private void setData(String json) {
		TaegyoReEntity taegyoReEntity = gs.fromJson(json, TaegyoReEntity.class);
		// A reply that parses to null, or carries no ret list, leaves the list untouched.
		// Malformed JSON makes Gson throw instead.
		if (taegyoReEntity == null || taegyoReEntity.getRet() == null) {
			return;
		}
		ret = taegyoReEntity.getRet();

		// A new adapter is created for each reply rather than updating the old one. The click
		// listener reads the ret field that this same call has just set.
		TaiJiaoAdapter = new TaiJiaoAdapter(getActivity(), ret);
		lv_taijiao.setAdapter(TaiJiaoAdapter);
		TaiJiaoAdapter
				.setOnItemClickLitener(new TaiJiaoAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {

						Intent intent_music = new Intent();
						intent_music.setClass(getActivity(), MuseActivity.class);
						// knowId identifies the tapped entry, while arrayList1 and position pass
						// the whole list and the tapped index. day is always taken from the first
						// entry, whichever row was tapped.
						intent_music.putExtra("knowId", ret.get(position)
								.getId());
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("arrayList1", ret);
						intent_music.putExtra("day", ret.get(0).getDays());
						intent_music.putExtra("position", position);
						intent_music.putExtras(bundle);
						Logger.i(TAG, "传之前的arrayList长度：" + ret.size());
						startActivity(intent_music);

					}

				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_taijiao, null);
		Logger.i(TAG, "onCreateView");
		initView(view);
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		lv_taijiao = (RecyclerView) view.findViewById(R.id.lv_taijiao);
		// A fixed size lets RecyclerView skip remeasuring itself when item content changes. The
		// divider decoration is vertical, to match the linear layout.
		lv_taijiao.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		lv_taijiao.setLayoutManager(layoutManager);
		lv_taijiao.addItemDecoration(new DividerItemDecoration(getActivity(),
				LinearLayoutManager.VERTICAL));

	}

}
