/*
 * Shows the user's circles as one list, with the entries of top first and then those of other, and
 * sends top or quit requests for a row. Each row is inflated fresh and filled with a title and an
 * image loaded from pic_url plus the entry's image path, on alternating backgrounds. The quit
 * icon's listener opens an action sheet, and each sheet item calls topOrquitCircle with a pid that
 * selects the action. A successful JSON POST to the server's /taijiao/p1 endpoint triggers a
 * fragment refresh and sends message 0 to the caller's handler. The row count is cached at
 * construction and only changes through removeItem, so later changes to the two lists elsewhere do
 * not reach getCount.
 */
package org.dorraren.mamafan.adapter;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.CityInCircleFragment;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.widget.ActionSheetDialog;

public class MineInCircleAdapter extends MyBaseAdapter{

    private static final String TAG = "MineInCircleAdapter";
    private Gson gs;
    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<RetEntity> top;
    private ArrayList<RetEntity> other;
    private String pic_url;
    private String username;
    /**
     * Holds top.size() + other.size() from construction and is lowered by one in removeItem.
     */
    private int counts;
    private Handler handler;
    /**
     * Shared scratch entry, overwritten by every getView call and by every sheet item click before
     * it is used.
     */
    RetEntity retEntity;
    ViewHolder holder;
    ImageView iv_quit;
    ImageView iv_top;
    private String clientId;
    private StringEntity stringEntity;

    public MineInCircleAdapter(Activity context, ArrayList<RetEntity> top,ArrayList<RetEntity> other,String pic_url,String clientId,Handler handler,String username) {
        super();
        this.context=context;
        this.username=username;
        this.handler=handler;
        this.top=top;
        this.other=other;
        this.pic_url=pic_url;
        this.clientId=clientId;
        gs = new Gson();
        inflater = LayoutInflater.from(context);
        // For example, 2 pinned and 5 other circles give 7 rows.
        counts=top.size()+other.size();
    }

    @Override
    public int getCount() {
        return counts;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row and looks up its views again.
        View view = inflater.inflate(R.layout.mineincircle_item,null);
        iv_quit =(ImageView)view.findViewById(R.id.iv_quit);
        iv_quit.setVisibility(View.VISIBLE);
        iv_top=(ImageView)view.findViewById(R.id.iv_top);
        TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        TextView tv_posts=(TextView)view.findViewById(R.id.tv_posts);
        TextView tv_numberofpeople=(TextView)view.findViewById(R.id.tv_numberofpeople);
        ImageView iv_photo=(ImageView)view.findViewById(R.id.iv_photo);
        RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.rl);
        // The listener keeps this row's adapter position so a later tap can map back to an entry.
        iv_quit.setOnClickListener(new lvButtonListener(position));

        // Positions below top.size() index into top, and the rest are shifted down: with 2 pinned
        // entries, position 3 reads other.get(1).
        if (top.size()>position){//如果在置顶集合里，就显示置顶按钮，并把退出按钮隐藏
            retEntity = top.get(position);
           iv_quit.setVisibility(View.INVISIBLE);
            iv_top.setVisibility(View.VISIBLE);
         }else {
            retEntity = other.get(position-top.size());
        }
        // The row at position 1 shows the pin icon whichever list it came from.
        if (position==1){
            iv_top.setVisibility(View.VISIBLE);
        }
        // Even rows use one selector and odd rows the grey one, giving alternating stripes.
        if(position%2==0){
            rl.setBackgroundResource(R.drawable.listview_selector);
        }else{
            rl.setBackgroundResource(R.drawable.listview_selector_grey);
        }
        String knowTitle = retEntity.getKnowTitle();
        String image_url= retEntity.getImg();

        tv_title.setText(knowTitle);
        // options comes from MyBaseAdapter and gives a rounded image with the no_picture
        // placeholder while loading, on an empty URI and on failure.
        ImageLoader.getInstance().displayImage(pic_url+image_url, iv_photo, options);
        return view;
    }


    /**
     * index is an adapter position, which is translated into other by subtracting top.size(), so
     * only entries of other can be removed: with 2 pinned entries, index 4 removes other.get(2).
     */
    public void removeItem(int index){
        counts--;
        other.remove(index-top.size());
        notifyDataSetChanged();

    }
    public final class ViewHolder{
        ImageView iv_quit;

    }

    /**以POST方式置顶或退出圈子*/
    public void topOrquitCircle(final RetEntity r, String pid,String username){
        // The request body is built from the pid, the adapter's clientId, the circle id of r and
        // the given username, then serialised with Gson.
        CommonQEntity entity = new CommonQEntity();
        entity.setPid(pid);
        entity.setClientId(clientId);
        entity.setCircleId(r.getId());
        entity.setUserName(username);
        String json = gs.toJson(entity);
        Logger.i(TAG, "退出圈子发送的json:" + json);
        try {
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        // The send is asynchronous, so the callbacks below run after topOrquitCircle has returned.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                MyApplication.getServer() + "/taijiao/p1",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Logger.i(TAG, "退出圈子返回的数据:" + responseInfo.result);
                        // The reply is parsed as LoginREntity, and only status "1" counts as
                        // success; any other status, and onFailure, leave the list and handler
                        // untouched.
                        LoginREntity fromJson = gs.fromJson(responseInfo.result, LoginREntity.class);
                        if (fromJson.getStatus().equals("1")) {//成功
                             Logger.i(TAG, "退出圈子返回数据：" + responseInfo.result);
                               set(r);
                            // Refreshes the fragment first, then sends message 0 so the caller's
                            // handler can react.
                            CityInCircleFragment.newInstance().refresh();
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });


    }


    /**
     * r is not used; a new CityInCircleFragment is created and its setNewAdapter is called.
     */
    public void set(RetEntity r){

        new CityInCircleFragment().setNewAdapter();//adapter内容变了，通知刷新布局


    }

    /**
     * Click handler for a row's quit icon that remembers the row position it was created for.
     */
    class lvButtonListener implements View.OnClickListener {

        private int position;
        lvButtonListener(int pos) {
            position = pos;
        }
        @Override
        public void onClick(View v) {

                if (v.getId() == iv_quit.getId()) {// 点击事件
                   ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context);
                    actionSheetDialog.builder();
                    actionSheetDialog.setCancelable(true);
                    actionSheetDialog.setCanceledOnTouchOutside(true);

                  // The pin item is offered on every row except position 1, using pid p1075; the
                  // quit item below is always added and uses p1074.
                  if(position!=1){//置顶

                        actionSheetDialog.addSheetItem("置顶圈子", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Both sheet items look the entry up again in other at position -
                                // top.size() when tapped, not when the sheet is built.
                                retEntity = other.get(position-top.size());
                                topOrquitCircle(retEntity,"p1075",username);
                            }
                        });
                    }
                    actionSheetDialog.addSheetItem("退出圈子", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            retEntity = other.get(position-top.size());
                            topOrquitCircle(retEntity,"p1074",username);
                        }
                    });

                    actionSheetDialog.show();

            }
        }
    }


}
