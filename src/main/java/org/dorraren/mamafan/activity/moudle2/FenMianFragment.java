/*
 * Lists the childbirth lessons: one shared fragment instance posts a pchildbirthindex request in
 * onCreate and, when the reply has a non-null ret, binds ret.lessons to a vertical RecyclerView
 * with dividers. Tapping a row opens DeliveryCourseDetail with that lesson's id and type.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.FenMianRecyclerAdapter;
import org.dorraren.mamafan.domain.BeiYunEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.DividerItemDecoration;

public class FenMianFragment extends BaseFragment {
    private static final String TAG = "FenMianFragment";
    /**
     * Shared instance handed out by newInstance.
     */
    private static FenMianFragment instance;
    private RecyclerView lv_fenmian;
    private BeiYunEntity.Ret ret;
    private FenMianRecyclerAdapter RecyclerAdapter;

    public FenMianFragment() {
    }

    /**
     * Double-checked locking makes every call return the same fragment object, created on the
     * first call.
     */
    public static FenMianFragment newInstance() {
        if (null == instance) {
            synchronized (FenMianFragment.class) {
                if (null == instance) {
                    instance = new FenMianFragment();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is sent before onCreateView runs; setData uses lv_fenmian from the reply
        // callback, which is posted to the main looper after the view has been created.
        initData();
    }

    private void initData() {
        http();
    }

    private void http() {
        StringEntity entityR = null;
        CommonReEntity reEntity = new CommonReEntity();
        reEntity.setPid("pchildbirthindex");
        reEntity.setClientId(clientId);
        reEntity.setUserId(userId);
        String param = gs.toJson(reEntity);
        Logger.i(TAG, "时间：" + param);
        try {
            entityR = new StringEntity(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(context, entityR, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "分娩首页：" + json);
                setData(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void setData(String json) {
        // A reply without ret leaves the list as it was, with no adapter set.
        BeiYunEntity beiYunEntity = gs.fromJson(json, BeiYunEntity.class);
        ret = beiYunEntity.ret;
         /* 如果ret不等于null  显示数据 */
        if (ret != null) {
            // A new adapter is built for each reply and replaces any earlier one.
            RecyclerAdapter = new FenMianRecyclerAdapter(getActivity(), ret.lessons);
            lv_fenmian.setAdapter(RecyclerAdapter);

            RecyclerAdapter.setOnItemClickLitener(new FenMianRecyclerAdapter.OnItemClickLitener() {

                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getActivity(), DeliveryCourseDetail.class);
                    // The clicked position is taken one lower before indexing, so row 1 opens
                    // lessons.get(0).
                    intent.putExtra("lessonId", ret.lessons.get(position - 1).lessonId);
                    intent.putExtra("lessonType", ret.lessons.get(position - 1).lessonType);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_fenmian, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lv_fenmian = (RecyclerView) view.findViewById(R.id.lv_fenmian);
        // The RecyclerView's own size does not depend on its adapter contents, which saves layout
        // passes when items change.
        lv_fenmian.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_fenmian.setLayoutManager(linearLayoutManager);
        lv_fenmian.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    }

}
