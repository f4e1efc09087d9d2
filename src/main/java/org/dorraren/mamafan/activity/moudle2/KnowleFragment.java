/*
 * Shows a list of lessons for one category, fetched from the server, and opens a lesson's detail
 * screen on tap. newInstance stores a label in the arguments. onCreate maps that label to a
 * category code and starts the request. The success callback parses the reply and fills the list
 * through setData. onItemClick indexes the same lesson list that setData hands to the adapter, so
 * rows and lessons line up.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.ListBeiYunAdapter;
import org.dorraren.mamafan.domain.BeiYunEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.LoadMoreListViewContainer;

public class KnowleFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "KnowleFragment";

	public static Fragment newInstance(String position) {
		KnowleFragment fragment = new KnowleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	private LoadMoreListViewContainer loadMoreListViewContainer;
	private ListBeiYunAdapter mAdapter;
	private ListView list_view;
	private ArrayList<RetEntity> rets;
	private String stype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments must come from newInstance; without them getArguments returns null and this
		// line throws.
		String position = bundle.getString("position");
		// 备孕 maps to category "2", 孕期 to "3", and any other label to "1".
		if (position.equals("备孕"))
			stype = "2";
		else if (position.equals("孕期"))
			stype = "3";
		else
			stype = "1";
		Logger.i(TAG, "position:" + position);
		// The request starts before onCreateView; setData later uses list_view, which onCreateView
		// sets.
		http();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctors, container,
				false);
		list_view = (ListView) view.findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		return view;
	}

	private void http() {
		RetEntity entity = new RetEntity();
		entity.setPid("pcomprehensiveknows");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		entity.setCategory(stype);
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "send json：" + json);
		// Stays null if the encoding fails; the error is only printed.
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(getActivity(), stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "本地医生返回数据：" + json);
						BeiYunEntity entity = gs.fromJson(json,
								BeiYunEntity.class);
						// Status "0" carries an error message, which is shown as a toast; any
						// other status is treated as success.
						if (entity.status.equals("0")) {
							MyToast.showShort(context, entity.error);
						} else {
							setData(entity.ret);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	protected void setData(BeiYunEntity.Ret ret) {
		// A null ret leaves the current list and adapter unchanged.
		if (ret != null) {
			// Kept so onItemClick can map a tapped row back to its lesson.
			lesson = ret.lessons;
			mAdapter = new ListBeiYunAdapter(getActivity(), lesson);
			list_view.setAdapter(mAdapter);
		}
	}

	private ArrayList<BeiYunEntity.Lessons> lesson;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the tapped lesson's id and type to DeliveryCourseDetail; position indexes the
		// same list the adapter shows.
		Intent intent = new Intent(getActivity(), DeliveryCourseDetail.class);
		intent.putExtra("lessonId", lesson.get(position).lessonId);
		intent.putExtra("lessonType", lesson.get(position).lessonType);
		startActivity(intent);
	}

}
