/*
 * Lists nearby doctors, nurses or midwives page by page, and opens LocalDetailActivity for a
 * tapped entry. onCreate maps the tab label to a type code and posts the first "plocaldoctors"
 * request. onCreateView binds the list and a load-more container whose handler advances
 * currentPage and posts again. Responses go through setData: a refresh installs a new adapter,
 * while a load appends to rets and notifies the adapter. rets holds the accumulated rows, and item
 * clicks index into it.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.LocalAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.LoadMoreContainer;
import org.dorraren.mamafan.widget.LoadMoreHandler;
import org.dorraren.mamafan.widget.LoadMoreListViewContainer;

/**
 * @ClassName: LocalFragment
 * @Description:医生，护士，助产士
 * 
 */
public class LocalFragment extends BaseFragment implements OnItemClickListener {

	private static final String TAG = "LocalFragment";
	/**
	 * Mode codes passed to http. REFRESH replaces the list, and LOAD appends a page.
	 */
	private static int MOUDLE_REFRESH = 1;
	private static int MOUDLE_LOAD = 2;
	/**
	 * Kept as a string because it goes straight into the request JSON. It is parsed back to 8 to
	 * tell whether a page came back full.
	 */
	private static String PAGE_SIZE = "8";

	private ListView mListView;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private LocalAdapter mAdapter;

	private String stype;// 类型，医生，护士，助产士
	private String pid;

	private ArrayList<RetEntity> rets;
	/**
	 * Page numbers start at 1, and the first request sends that value.
	 */
	private int currentPage = 1;

	/**
	 * The label is stored under the "position" key. onCreate reads it back and turns it into
	 * stype.
	 */
	public static Fragment newInstance(String position) {
		Fragment f = new LocalFragment();
		Bundle b = new Bundle();
		b.putString("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 取出存在arguments的资料 */
		String position = getArguments().getString("position");
		// 置类型
		if (position.equals("医生")) {
			stype = "1";
		} else if (position.equals("护士")) {
			stype = "2";
		} else {
			stype = "3";
		}
		Logger.i(TAG, "position:" + position);
		// The request starts before onCreateView assigns mListView and the container, and its
		// success callback uses both.
		http(MOUDLE_REFRESH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local, container, false);

		mListView = (ListView) view
				.findViewById(R.id.load_more_small_image_list_view);
		mListView.setOnItemClickListener(this);

		loadMoreListViewContainer = (LoadMoreListViewContainer) view
				.findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page advances before the request is sent; a failed request steps it back.
				currentPage = currentPage + 1;
				Logger.i(TAG, "currentPage" + currentPage);
				http(MOUDLE_LOAD);
			}

		});
		return view;
	}

	protected void http(final int MOUDLE) {
		RetEntity entity = new RetEntity();
		entity.setPid("plocaldoctors");
		entity.setPageSize(PAGE_SIZE);
		entity.setClientId(clientId);
		// clientId, latitude and longitude are not declared here, so they come from BaseFragment.
		entity.setLatitude(latitude);
		entity.setPosition(stype);
		entity.setLongitude(longitude);
		entity.setCurrentPage(String.valueOf(currentPage));

		String json = new Gson().toJson(entity);
		Logger.i(TAG, "send json：" + json);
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
						RetEntity entity = gs.fromJson(json, RetEntity.class);
						if (entity.getStatus().equals("0")) {// 获取数据失败时提示用户
							MyToast.showShort(context, entity.getError());
						} else {

							// On a refresh, rets takes the response's list. On a load, rets is
							// left alone here, and setData appends to it.
							if (MOUDLE == MOUDLE_REFRESH && rets != null) {
								rets.clear();
							}

							if (MOUDLE == MOUDLE_REFRESH) {
								rets = entity.getRet();
							}

							if (MOUDLE == MOUDLE_REFRESH) {
								rets = entity.getRet();
							}

							setData(entity.getRet(), MOUDLE);

							ArrayList<RetEntity> page = entity.getRet();
							// The second argument is true only when the page came back full: with
							// a size of 8, 8 rows give true and 5 rows give false. The first
							// argument is true when no rows have been collected at all.
							loadMoreListViewContainer.loadMoreFinish(rets == null || rets.isEmpty(),
									page != null && page.size() >= Integer.parseInt(PAGE_SIZE));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only a failed load rolls back the page advanced in onLoadMore, e.g. 3
						// goes back to 2, so the next scroll asks for page 3 again. A failed
						// refresh changes nothing.
						if (MOUDLE == MOUDLE_LOAD) {
							currentPage = currentPage - 1;
							loadMoreListViewContainer.loadMoreFinish(false, true);
						}
					}

				});
	}

	/**
	 * A refresh builds a new adapter over the page just received.
	 */
	protected void setData(ArrayList<RetEntity> retss, int MOUDLE) {
		if (MOUDLE == MOUDLE_REFRESH) {
			mAdapter = new LocalAdapter(retss, getActivity());
			mListView.setAdapter(mAdapter);
		} else if (mAdapter != null && retss != null) {
			rets.addAll(retss);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), LocalDetailActivity.class);
		// The tapped position indexes into rets, so rets must keep the same order as the rows the
		// list shows.
		intent.putExtra("localId", rets.get(position).getId());
		startActivity(intent);
		Logger.i(TAG, "posion：" + position);
	}

}
