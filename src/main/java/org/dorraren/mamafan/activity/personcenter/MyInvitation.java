/*
 * Shows the current user's invitation list. onCreate posts a request with pid "pdistributionList"
 * and the user id. When the reply's status is not "0", the success callback stores the returned
 * ret list in rets and attaches a new NormalRecyclerViewAdapter. The adapter reads rets from the
 * enclosing activity, so rets must be set before the adapter is built, and the callback does it in
 * that order. Each row shows the user name, a label chosen from isOpen, and a level written with a
 * numeral from numArray.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**我的邀请名单*/
public class MyInvitation extends BaseActivity {
    private static final String TAG = "MyInvitation";
    private RecyclerView recyclerview;
    private ArrayList<RetEntity> rets;
    /**
     * Numeral characters indexed by digit value 0 to 9. onBindViewHolder indexes this array with
     * disLevel, so only levels 0 to 9 have an entry.
     */
    private static char[] numArray = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitation);
        ((TextView) findViewById(R.id.message_title)).setText("邀请名单");
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The request is asynchronous, and the RecyclerView has no adapter until the success
        // callback sets one.
        http();
    }

    /**
     * 我的邀请请求
     */
    private void http() {
        RetEntity entity = new RetEntity();
        entity.setPid("pdistributionList");
        entity.setUserId(userId);
        // userId comes from the base activity; only pid and userId are filled in before the entity
        // is serialised.
        String json = new Gson().toJson(entity);
        Logger.i(TAG, "send json：" + json);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "我的邀请：" + json);
                RetEntity entity = gs.fromJson(json, RetEntity.class);
                // A status of "0" means the server refused: its error text is shown and no adapter
                // is set. Any other status is handled as success.
                if (entity.getStatus().equals("0")) {
                    MyToast.showShort(context, entity.getError());
                } else {
                    // rets must be assigned before the adapter is constructed, because the
                    // constructor checks it for emptiness and every adapter method reads it.
                    rets = entity.getRet();
                    NormalRecyclerViewAdapter adapter = new NormalRecyclerViewAdapter(context);
                    recyclerview.setAdapter(adapter);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyToast.showShort(context, context.getString(R.string.unable_to_connect));
            }
        });
    }


    class NormalRecyclerViewAdapter extends
            RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalViewHolder> {
        private final LayoutInflater mLayoutInflater;

        public NormalRecyclerViewAdapter(Context context) {
            super();

            mLayoutInflater = LayoutInflater.from(context);
            // An empty or null list still gets an adapter. This toast is the only feedback, and
            // getItemCount then reports 0 rows.
            if (rets == null || rets.size() < 1) {
                MyToast.showShort(MyInvitation.this, "暂无邀请用户");
            }
        }

        @Override
        public NormalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NormalViewHolder(mLayoutInflater.inflate(
                    R.layout.item_my_invation , parent, false));
        }

        @Override
        public void onBindViewHolder(NormalViewHolder holder, final int position) {
            RetEntity retEntity = rets.get(position);
            String userName = retEntity.userName == null ? "" : retEntity.userName;
            String isOpen = retEntity.isOpen == null ? "" : retEntity.isOpen;
            // A null level becomes 0; otherwise the string is parsed as a decimal integer. For
            // example, "2" gives 2, and the level label becomes numArray[2] followed by the fixed
            // suffix.
            int disLevel = retEntity.disLevel == null ? 0 : Integer.valueOf(retEntity.disLevel);
            // Only the exact string "0" selects the first label. Null (mapped to "") and every
            // other value select the second.
            if (isOpen.equals("0")) {
                isOpen = "未消费";
            } else {
                isOpen = "已消费";
            }
            holder.tv_number.setText(userName);
            holder.tv_detail.setText(isOpen);
            holder.tv_level.setText(numArray[disLevel] + "级用户");

        }

        @Override
        public int getItemCount() {
            // The null check lets an attached adapter report zero rows instead of reading a
            // missing list.
            return rets == null ? 0 : rets.size();
        }

        class NormalViewHolder extends RecyclerView.ViewHolder {
            TextView tv_number;
            TextView tv_detail;
            TextView tv_level;

            public NormalViewHolder(View itemView) {
                super(itemView);
                tv_number = (TextView) itemView.findViewById(R.id.tv_number);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
                tv_level = (TextView) itemView.findViewById(R.id.tv_level);
            }
        }

    }
}
