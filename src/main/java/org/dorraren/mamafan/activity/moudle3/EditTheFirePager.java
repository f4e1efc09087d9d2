/*
 * Loads a paged list of items from the server and shows them in a pull-to-refresh staggered grid.
 * Pulling down sets `current` to 1 and reloads, which replaces the list. Pulling up increments
 * `current` and requests the next page, whose items are appended. A failed or empty response rolls
 * `current` back. Each parsed page reaches the UI through a `handler` message with what 1, and
 * that step binds or refreshes `MyStaggeredAdapter`. The adapter reads the shared `editPagerBeans`
 * list, and `loadPraiseData` changes a bean of that list in place.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.ClipComposeActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.EditPagerBean;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import org.dorraren.mamafan.widget.PullToRefreshStaggeredGridView;
import org.dorraren.mamafan.widget.ScaleImageView;

public class EditTheFirePager extends EditBasePager {
    protected static final String TAG = "EditLatestPager";
    /**
     * Page number of the most recent request. It starts at 1, is changed by the refresh listener
     * and is rolled back when a page request fails or returns no data.
     */
    private int current = 1;
    /**
     * The one list shared by the request callbacks, the handler and the adapter.
     */
    private List<EditPagerBean> editPagerBeans = new ArrayList<EditPagerBean>();
    private MyStaggeredAdapter adapter;
    private View edit_latest;
    private PullToRefreshStaggeredGridView gridView;
    private String userName;

    public EditTheFirePager(Context context, String clientId, String pageSize, String seeUserName) {
        super(context, clientId, pageSize, seeUserName);
    }

    /**
     * A no-argument `Handler` is bound to the `Looper` of the thread that builds the pager. What 1
     * carries the loaded list, and what 2 only refreshes the grid.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // `msg.obj` is the same list object that `loadLatestData` filled, so this
                    // assignment keeps the adapter reading that same list.
                    editPagerBeans = (List<EditPagerBean>) msg.obj;
                    // A new adapter is made and bound for page 1 or when none exists yet; later
                    // pages reuse the bound one.
                    if (current == 1 || adapter == null) {
                        adapter = new MyStaggeredAdapter();
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                    gridView.onRefreshComplete();
                    // Closes the dialog that `loadLatestData` opened.
                    progressDialog.dismiss();
                    break;
                case 2:
                    int position = (Integer) msg.obj;
                    adapter.notifyDataSetChanged();
                    gridView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void initData() {
        loadLatestData(1);
    }

    /**
     * Posts an action for the row at `position`, with `id` as the relation id and `pid` as the
     * action code. The reply's total is stored on that row's bean.
     */
    private void loadPraiseData(final int position, String id, final String pid) {
        CommonQEntity entity = new CommonQEntity();
        // The stored user name is read again for each request, with "" when none is saved.
        userName = (String) SPUtils.get(context, "username", "");
        entity.setPid(pid);
        entity.setClientId(clientId);
        entity.setRelationId(id);
        entity.setStype("1");
        entity.setUserName(userName);
        String json = gson.toJson(entity);
        StringEntity stringEntity = null;
        try {
            // Encodes the JSON body as UTF-8.
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast requires `context` to be an `EditListActivity`, or a `ClassCastException` is
        // thrown.
        TwitterRestClient.post((EditListActivity) context, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String args = new String(bytes);
                Logger.i(TAG, "点赞返回:" + args);
                try {
                    JSONObject jsonObject = new JSONObject(args);
                     // optString returns "null" for a JSON null and "" when "ret" is missing;
                     // both count as failure here, and the total is stored only on success.
                     String retString = jsonObject.optString("ret");
                    if (retString.equals("null") || retString.isEmpty()) {
                        MyToast.showShort(context, "点赞失败");
                    } else {
                        // The returned "ret" value becomes the row's `ptotal`, which the adapter
                        // shows in `collect_text`.
                        editPagerBeans.get(position).ptotal = retString;
                        // "p1212" sets `isPraise` to 1, which shows the collected drawable.
                        // "p1214" sets it to 0. Any other `pid` only updates the total.
                        if (pid.equals("p1212")) {
                            editPagerBeans.get(position).isPraise=1;
                            MyToast.showShort(context, "点赞成功");
                        }
                        if (pid.equals("p1214")) {
                            editPagerBeans.get(position).isPraise=0;
                            MyToast.showShort(context, "取消成功");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MyToast.showShort(context, "请求数据失败");
                progressDialog.dismiss();
                gridView.onRefreshComplete();
            }
        });
    }

    /**
     * Requests page `currentPage` and shows the progress dialog until a callback dismisses it. The
     * page size sent here is fixed at "10".
     */
    private void loadLatestData(final int currentPage) {
        progressDialog.show();
        userName = (String) SPUtils.get(context, "username", "");
        StringEntity stringEntity = null;
        CommonQEntity entity = new CommonQEntity();
        entity.setPid("p1210");
        entity.setClientId(clientId);
        entity.setPageSize("10");
        entity.setDifference(0);
        // The page number is sent as a string, so 2 becomes "2".
        entity.setCurrentPage(currentPage + "");
        entity.setUserName(userName);
        String json = gson.toJson(entity);

        try {
            Logger.i(TAG, "发送的josn" + json);
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post((EditListActivity) context, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String string = new String(bytes);
                Logger.i(TAG, "editLatestpager---" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    JSONObject ret = object.optJSONObject("ret");
                    if (ret != null) {
                        JSONArray editPagers = ret.optJSONArray("items");
                        // Page 1 clears the list so a pull-down replaces it. Later pages append,
                        // so a second page of 10 items grows the list from 10 to 20.
                        if (currentPage == 1) {
                            editPagerBeans.clear();
                        }
                        // A "ret" with no "items" array makes editPagers null; the resulting
                        // exception is caught below, which ends the dialog and refresh indicator.
                        for (int j = 0; j < editPagers.length(); j++) {
                            EditPagerBean bean = gson.fromJson(editPagers.get(j).toString(), EditPagerBean.class);
                            editPagerBeans.add(bean);
                        }
                        Message message = handler.obtainMessage();
                        message.obj = editPagerBeans;
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        MyToast.showShort(context, "暂无更多数据");
                        gridView.onRefreshComplete();
                        progressDialog.dismiss();
                        // No "ret" means no more data. Stepping `current` back makes the next
                        // pull-up ask for the same page again: at 3 it becomes 2, and the next
                        // pull-up requests 3.
                        current--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors end the dialog and refresh indicator but leave `current`
                    // unchanged.
                    progressDialog.dismiss();
                    gridView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MyToast.showShort(context, "请求数据失败");
                progressDialog.dismiss();
                gridView.onRefreshComplete();
                // Page 1 keeps `current` at 1. Later pages step back so the failed page is
                // requested again on the next pull-up.
                if (currentPage != 1) {
                    current--;
                }
            }

        });
    }

    @Override
    public void initView() {
        // Inflates the grid layout and wires both pull directions to `loadLatestData`. This has to
        // run before `initData`, whose callbacks use `gridView`.
        edit_latest = View.inflate(context, R.layout.edit_staggered_view, null);
        gridView = (PullToRefreshStaggeredGridView) edit_latest.findViewById(R.id.edit_staggeredgridview);
        // `BOTH` enables pull-down refresh and pull-up paging together.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                current = 1;
                loadLatestData(current);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                current++;
                loadLatestData(current);
            }
        });

        // Attaches the inflated grid to the base pager's root view.
        getRootView().addView(edit_latest);//根布局
    }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last visible item is within one of the end. For example, first 15, visible
        // 4 and total 20 gives 19 >= 19. The `totalItemCount > 0` check stops an empty grid from
        // triggering a load.
        boolean loadMore = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        if (loadMore) {
            gridView.setPullUpToRefreshing(gridView);
        }
    }

    /**
     * Binds each bean of `editPagerBeans` to a grid cell. Because it reads the list directly,
     * `notifyDataSetChanged` is enough to show appended pages.
     */
    public class MyStaggeredAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the list is null.
            return editPagerBeans == null ? 0 : editPagerBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return editPagerBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Declared final so the click listeners below capture this row's bean.
            final EditPagerBean bean = editPagerBeans.get(position);
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view, and its child views are
            // cached in a `ViewHolder` stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.edit_staggered_view_item, null);
                holder.scaleImageView = (ScaleImageView) convertView
                        .findViewById(R.id.edit_scale_image_view);
                holder.edit_ranking = (TextView) convertView.findViewById(R.id.edit_ranking);
                holder.edit_discribe = (TextView) convertView.findViewById(R.id.edit_discribe);
                holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                holder.release_time = (TextView) convertView.findViewById(R.id.release_time);
                holder.edit_position = (TextView) convertView.findViewById(R.id.edit_position);
                holder.collect_text = (TextView) convertView.findViewById(R.id.collect_text);
                holder.talk = (TextView) convertView.findViewById(R.id.talk);
                holder.to_my_center_info = (LinearLayout) convertView.findViewById(R.id.to_my_center_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows a 1-based rank, so position 0 shows "1".
            holder.edit_ranking.setText(position + 1 + "");
            // Each text field is set on both branches, so a recycled row never keeps the previous
            // row's text.
            if (!TextUtils.isEmpty(bean.content)) {
                String contentString = TranscodingUtils.getUtf_8(bean.content);
                holder.edit_discribe.setText(contentString);
            } else {
                holder.edit_discribe.setText("");
            }
            if (!TextUtils.isEmpty(bean.nickName)) {
                String nickString = TranscodingUtils.getUtf_8(bean.nickName);
                holder.user_name.setText(nickString);
            } else {
                // Falls back to `userName` when `nickName` is empty.
                String userString = TranscodingUtils.getUtf_8(bean.userName);
                holder.user_name.setText(userString);
            }
            if (!TextUtils.isEmpty(bean.createdateTime)) {
                String friendly_time = DataUtils.friendly_time(bean.createdateTime);
                holder.release_time.setText(friendly_time);
            } else {
                holder.release_time.setText("");
            }
            if (!TextUtils.isEmpty(bean.cityName)) {
                holder.edit_position.setText(bean.cityName);
            } else {
                holder.edit_position.setText("");
            }
            // The literal string "null" is treated like an empty value and shows "0".
            if (!TextUtils.isEmpty(bean.ptotal) && !bean.ptotal.equals("null")) {
                holder.collect_text.setText(bean.ptotal);
            } else {
                holder.collect_text.setText("0");
            }
            if (!TextUtils.isEmpty(bean.ctotal)) {
                holder.talk.setText(bean.ctotal);
            } else {
                holder.talk.setText("");
            }
            // A sex of "1" shows the man drawable, and any other non-empty value shows the women
            // drawable. An empty value sets no drawable.
            if (!TextUtils.isEmpty(bean.sex)) {
                if (bean.sex.equals("1")) {
                    holder.user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.edit_man), null);
                } else
                    holder.user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.edit_women), null);
            }

            // The listener is set on every bind so it refers to the bean now shown in this
            // recycled row.
            holder.to_my_center_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userName = bean.userName;
                    Intent intent = new Intent(context, NearbyPeopleDetailActivity.class);
                    intent.putExtra("userName", userName);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            });
            // An `isPraise` of 0 shows the not-collected icon, and any other value shows the
            // collected one.
            if (bean.isPraise == 0) {
                holder.collect_text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.edit_not_collect), null, null, null);
            } else {
                holder.collect_text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.edit_has_collect), null, null, null);
            }
            if (!TextUtils.isEmpty(bean.img) && !bean.img.equals("null")) {
                // The full image URL is the `MainActivity.getPicture()` prefix followed by
                // `bean.img`.
                Picasso.with(context).load(MainActivity.getPicture() + bean.img).into(holder.scaleImageView);
            } else {
                holder.scaleImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.edit_rank_defaul_bac));
            }

            holder.scaleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ClipComposeActivity.class);
                    intent.putExtra("URL", bean.clipUrl);
                    // `putExtra` with the bean compiles only if `EditPagerBean` is `Serializable`
                    // or `Parcelable`.
                    intent.putExtra("editPagerBean", bean);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }


    /**
     * Caches a row's child views so `findViewById` runs only when the row is first inflated.
     */
    public static class ViewHolder {
        public ScaleImageView scaleImageView;
        public TextView edit_ranking;
        public TextView edit_discribe;
        public TextView user_name;
        public TextView release_time;
        public TextView edit_position;
        public TextView collect_text;
        public TextView talk;
        public LinearLayout to_my_center_info;

    }


}
