/*
 * Fragment that requests knowledge-base entries with pid "p1041" as soon as it is created. It
 * fills a ListView with a KnowAdapter over the returned entries and opens NnutritionActivity with
 * the tapped entry's name and codeValue. The request starts in onCreate while the list view is
 * made in onCreateView, so the response handler relies on lv_know being assigned by then. onResume
 * reattaches the adapter held in the field.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.adapter.KnowAdapter;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.KnowledgeStorReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class KnowStorInKnowledgeFragment extends Fragment {
	private static final String TAG = "KnowStorInKnowledgeFragment";
	private String clientId;
	private StringEntity stringEntity;
	private ListView lv_know;
	private KnowAdapter adapter;

	/**
	 * Takes no arguments and sets no Bundle; the fragment reads everything it needs from
	 * preferences.
	 */
	public static KnowStorInKnowledgeFragment newInstance() {
		KnowStorInKnowledgeFragment fragment = new KnowStorInKnowledgeFragment();

		return fragment;
	}

	public KnowStorInKnowledgeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.i(TAG, "---oncreate---");

		// The client id is stored under the key "ret" and is sent with the request.
		clientId = (String) SPUtils.get(getActivity(), "ret", "");
		Logger.i(TAG, "clientId:" + clientId);
		mineHttp("p1041", clientId);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter stays null until the first response arrives, so an early resume shows an
		// empty list.
		lv_know.setAdapter(adapter); 
	}

	/**
	 * 存放知识库集合
	 */
	ArrayList<RetEntity> ret;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "-----oncreateview()");
		View view = inflater.inflate(R.layout.fragment_knowstorinknowledge,
				container, false);
		// The old view's click listener is taken before lv_know is replaced, so a recreated view
		// keeps the handler set by an earlier response.
		OnItemClickListener listener = lv_know == null ? null : lv_know
				.getOnItemClickListener();
		lv_know = (ListView) view.findViewById(R.id.lv_know);
		lv_know.setOnItemClickListener(listener);

		return view;
	}

	/**
	 * Serialises pid and clientId into a JSON body, posts it, and on success replaces ret and the
	 * adapter and wires item clicks.
	 */
	public void mineHttp(String pid, String clientId) {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid(pid);
		entity.setClientId(clientId);
		Gson gson = new Gson();
		String json = gson.toJson(entity);
		Logger.i(TAG, "发送的json:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(getActivity(), stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String json = new String(arg2);
						Logger.i(TAG, "返回的数据：" + json);
						Gson gson = new Gson();
						KnowledgeStorReEntity entity = gson.fromJson(json,
								KnowledgeStorReEntity.class);
						// ret holds the whole list, and the click handler below indexes it by
						// position.
						ret = entity.getRet();

						// 设置适配器
						adapter = new KnowAdapter(getActivity(), ret);
						lv_know.setAdapter(adapter);
						// 设置监听事件
						lv_know.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								Intent intent = new Intent(getActivity(),
										NnutritionActivity.class);
								// The position maps straight onto ret because the list has no
								// header rows.
								intent.putExtra("name", ret.get(position)
										.getName());
								intent.putExtra("codeValue", ret.get(position)
										.getCodeValue());
								startActivity(intent);
							}
						});

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A failure is only logged, and the list keeps its previous contents or
						// stays empty.
						Logger.i(TAG, "请求服务器失败！");
					}
				});
	}
}
