/*
 * Shows a paged list of local hospitals and opens a detail screen for the one tapped. http posts a
 * JSON RetEntity with pid "plocalhospital", page size 8, client id, location and currentPage, and
 * its handler parses the reply with Gson. A refresh replaces rets and builds a new HospitalAdapter
 * over it, while a load appends the page to rets and notifies the existing adapter. The load-more
 * container raises currentPage and requests the next page, and a failed load lowers it again.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.HospitalAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.LoadMoreContainer;
import org.dorraren.mamafan.widget.LoadMoreHandler;
import org.dorraren.mamafan.widget.LoadMoreListViewContainer;

public class HospitalActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "HospitalActivity";

    private ListView mListView;// ListView列表
    private TextView tv_whole;
    private ImageButton ib_back;

    private LoadMoreListViewContainer loadMoreListViewContainer; // 加载更多容器
    /**
     * 默认加载第一页的数据
     */
    private static int MOUDLE_REFRESH = 1;
    private static int MOUDLE_LOAD = 2;
    /**
     * Sent as the page size and parsed back to decide whether a page was full.
     */
    private static String PAGE_SIZE = "8";

    /**
     * Page last requested, starting at 1 for the first refresh.
     */
    private int currentPage = 1;

    /**
     * 将加载的数据存储到这里
     */
    private ArrayList<RetEntity> rets;
    /**
     * Created only by a refresh; a load that arrives while it is still null leaves its page
     * unused.
     */
    private HospitalAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hospital);
        initView();

        http(MOUDLE_REFRESH);

    }

    private void initView() {
        tv_whole = (TextView) findViewById(R.id.tv_whole);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_whole.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.load_more_small_image_list_view);
        mListView.setOnItemClickListener(this);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page number is advanced before the request is sent and is rolled back if
                // the request fails.
                currentPage += 1;
                http(MOUDLE_LOAD);
            }
        });
    }

    /**
     * POST数据,得到数据
     *
     * @param MOUDLE
     */
    protected void http(final int MOUDLE) {
        RetEntity post = new RetEntity();
        post.setPid("plocalhospital");
        post.setPageSize(PAGE_SIZE);
        post.setClientId(clientId);
        post.setLatitude(latitude);
        post.setLongitude(longitude);
        post.setCurrentPage(String.valueOf(currentPage));

        String json = new Gson().toJson(post);
        Logger.i(TAG, "send json：" + json);
        StringEntity entity = null;
        try {
            entity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(this, entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "本地医院返回数据：" + json);
                RetEntity fromJson = gs.fromJson(json, RetEntity.class);
                // A status of "0" means an error whose message is toasted, and the list and page
                // number are left as they were.
                if (fromJson.getStatus().equals("0")) {
                    MyToast.showShort(context, fromJson.getError());
                } else {
                    // On refresh the old list is cleared and replaced by the new page, and setData
                    // then builds a fresh adapter over rets; on load the page is appended instead.
                    if (MOUDLE == MOUDLE_REFRESH && rets != null) {
                        rets.clear();
                    }
                    if (MOUDLE == MOUDLE_REFRESH) {
                        rets = fromJson.getRet();
                    }
                    setData(fromJson.getRet(), MOUDLE);
                    // This marks load-more as finished; more pages are expected only while a full
                    // page comes back.
                    ArrayList<RetEntity> page = fromJson.getRet();
                    // With PAGE_SIZE 8, a page of 8 gives hasMore true, and a page of 5 or a null
                    // page gives false.
                    boolean hasMore = page != null && page.size() >= Integer.parseInt(PAGE_SIZE);
                    // The first argument is true when nothing at all has been loaded yet.
                    loadMoreListViewContainer.loadMoreFinish(rets == null || rets.isEmpty(), hasMore);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Undoes the advance made in onLoadMore: if page 3 fails, currentPage returns to 2
                // and the next scroll asks for 3 again. A failed refresh leaves it untouched.
                if (MOUDLE == MOUDLE_LOAD) {
                    currentPage -= 1;
                }
                // Unlike the success path, the second argument here is always true.
                loadMoreListViewContainer.loadMoreFinish(rets == null || rets.isEmpty(), true);
            }
        });
    }

    /**
     * retss is used only when loading; a refresh reads the rets field, which the handler has just
     * set to the same page.
     */
    protected void setData(ArrayList<RetEntity> retss, int MOUDLE) {
        if (MOUDLE == MOUDLE_REFRESH) {
            mAdapter = new HospitalAdapter(this.rets, this);
            mListView.setAdapter(mAdapter);
        } else {
            if (mAdapter != null) {
                if (retss != null) {
                    rets.addAll(retss);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_whole:
                ToActivityUtil.toNextActivity(this, WholeHospitalActivity.class);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes rets directly, the list behind the adapter, and the hospital's id is
        // sent as the "hospitalId" extra.
        Intent intent = new Intent(this, HospitalDetail.class);
        intent.putExtra("hospitalId", rets.get(position).getId());
        startActivity(intent);
    }
}
