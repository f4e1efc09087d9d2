/*
 * Shows the prenatal-education items for one pregnancy day, loaded from a server, and lets the
 * user pick another day from a popup list that slides up from the bottom. onCreate builds the
 * shared loading dialog and the views. onStart calls initData, which posts two requests: p1036
 * through cutHttp for the day's items, and p1110 through cutHttp2 for the star history in rets. It
 * also builds the week/day entries in infos that clickQuery pairs with rets. Tapping an item opens
 * a diary screen, a video screen (after a p1037 request) or a default screen, passing the item id
 * and a day. On first entry a guide dialog animates a CircleView through a Handler that
 * reschedules itself.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle1.JourActivity;
import org.dorraren.mamafan.activity.moudle1.MuseActivity;
import org.dorraren.mamafan.activity.moudle1.talkActivity;
import org.dorraren.mamafan.activity.moudle3.CuttingActivity;
import org.dorraren.mamafan.adapter.PopupWindowAdapter;
import org.dorraren.mamafan.adapter.TodayTeagyoAdapter;
import org.dorraren.mamafan.domain.CityQEntity;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.StarsEntity;
import org.dorraren.mamafan.domain.TaegyoReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.CircleView;
import org.dorraren.mamafan.widget.GestateWeekInfo;

/**
 * 胎教中当前页面
 */
public class TodayTaegyoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "TodayTaegyoActivity";
    /**
     * Set to true when a touch outside dismisses the popup. clickQuery takes its dismiss branch
     * only when this is true and the popup exists but is not showing, and that branch resets it to
     * false.
     */
    private boolean isShow = false;

    private ListView today_listview;
    private TodayTeagyoAdapter adapter;
    /**
     * Static, so it holds one value for every instance. It stores the pregnancy day that onStart
     * reloads. onCreate sets it, and a day picked in the popup overwrites it, so coming back to
     * this screen refetches the picked day.
     */
    private static int position;

    private TextView message_title;
    private Button editList;

    private PopupWindow popupWindow;
    private int currentDays;
    private Button button;
    private Button bt_create;
    private Dialog progressDialog1;
    /**
     * Static copy of the current activity, set in onCreate. The date helpers and the request posts
     * use it as their Context.
     */
    private static Activity context;

    private ImageButton ib_back;
    private String birthday;

    private TaegyoReEntity fromJson;
    /**
     * Starts empty. Each successful cutHttp swaps in the server list, and onItemClick reads the
     * tapped row's name from it.
     */
    private ArrayList<RetEntity> arrayList = new ArrayList<>();
    private int gestational_day = 0;// 日期

    private int pregnancyDay;
    /**
     * Only used in the fallback day 280 - daysBetween, which applies when currentDay is 0, and in
     * the popup's scroll target.
     */
    private int daysBetween;
    /**
     * Set by cutHttp to the day it requests. When it is not 0, it is the day passed to child
     * screens and to the video request.
     */
    private int currentDay;

    /**
     * Star history from cutHttp2. It stays null until that response arrives, and clickQuery shows
     * nothing while it is null or empty.
     */
    private List<String> rets;
    private ImageView today_item_left_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置一个全局变量存放Activity
        MyApplication appState = (MyApplication) getApplication();
        appState.addActivity(this);

        setContentView(R.layout.activity_today_taegyo);
        context = this;
        // The current pregnancy day, worked out from the stored due date by PregnancyCalculation.
        position = PregnancyCalculation.getPregnancyDayByYCQ(context);
        // 初始化弹框的徐徐效果
        progressDialog1 = new Dialog(this, R.style.progress_dialog);
        progressDialog1.setContentView(R.layout.wait_dialog);
        // Back can cancel the wait dialog but an outside tap cannot. The transparent window
        // background leaves only the wait layout visible.
        progressDialog1.setCancelable(true);
        progressDialog1.setCanceledOnTouchOutside(false);
        progressDialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog1.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("卖力加载中");
        // 初始化控件
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(TAG, "onStart()执行了");
        Logger.i(TAG, "怀孕天数：" + position);
        // Runs on every start, not only on the first one. Returning from a child screen therefore
        // repeats both requests and rebuilds infos.
        this.initData();
    }

    /**
     * 调用数据
     */
    private void initData() {
        // The list request uses the stored position, which may be a day picked earlier. The star
        // request always uses today's day. Both share progressDialog1, so whichever response comes
        // back first hides it.
        cutHttp(position);
        cutHttp2(PregnancyCalculation.getPregnancyDayByYCQ(context));
        // The returned list has the week at index 0 and the day within that week at index 1.
        List<Integer> list = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation.getPregnancyDayByYCQ(context));

        gestational_week = list.get(0);
        gestational_day = list.get(1);
        infos = new ArrayList<>();
        // 按周和天生成列表
        for (int i = 1; i <= gestational_week; i++) {
            // Adds seven entries (days 1 to 7) for every week up to gestational_week, so full
            // weeks are built first and trimmed below.
            for (int j = 1; j < 8; j++) {
                infos.add(new GestateWeekInfo(i, j, 3));
            }
        }
        // 将指定天数之后的删除
        int size = infos.size();
        // Removes the days past today from the last week. For example, week 5 day 3 builds 35
        // entries, equalPoint is 4, and removing 4 leaves 31, ending at week 5 day 3. Day 7
        // removes nothing.
        int equalPoint = 7 - gestational_day;
        for (int i = 0; i < equalPoint; i++) {
            infos.remove(size - 1);
            size--;
        }

        // The flag defaults to true when it has never been stored, so the guide shows unless
        // something has saved false.
        Boolean isFirstIn = (Boolean) SPUtils.get(context, "isFirstIn", true);
        // 是第一次进来的才会显示 弹出徐徐引导
        if (isFirstIn) {
            initFuzzyLayer();
        }

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 后退
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        today_item_left_iv = (ImageView) findViewById(R.id.today_item_left_iv);
        ib_back.setOnClickListener(this);

        today_listview = (ListView) findViewById(R.id.today_listview);

        // 标题
        message_title = (TextView) findViewById(R.id.message_title);
        // initView runs before initData, so both fields are still 0 here. cutHttp rewrites the
        // title when its response arrives.
        message_title.setText("孕" + gestational_week + "周" + gestational_day + "天胎教");

        bt_create = (Button) findViewById(R.id.bt_create);
        // The extra header button is relabelled "剪辑" (cut) and made visible. onClick opens
        // CuttingActivity from it.
        bt_create.setText("剪辑");
        bt_create.setVisibility(View.VISIBLE);
        bt_create.setOnClickListener(this);
        // 列表的点击事件
        today_listview.setOnItemClickListener(this);

    }

    /**
     * item点击事件的跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picks the screen by the item's display name: "日记" (diary) goes to JourActivity, "自拍小视频"
        // (selfie short video) goes through httpVideo, and anything else goes to MuseActivity. The
        // id is read from fromJson at the same row, and cutHttp fills both from one response.
        String name = arrayList.get(position).getName();
        if (name.equals("日记")){ // 日记的跳转
            Intent intent2 = new Intent(this, JourActivity.class);
            intent2.putExtra("knowId", fromJson.getRet().get(position).getId());

            // Passes the day as a string: currentDay when it is set, otherwise 280 - daysBetween.
            if (currentDay != 0) {
                intent2.putExtra("day", currentDay + "");
            } else {
                intent2.putExtra("day", 280 - daysBetween + "");
            }

            Logger.i(TAG, "传递的数据：" + (280 - daysBetween) + "---正确：" + currentDay);
            startActivity(intent2);
        }else if(name.equals("自拍小视频")){ // 自拍小视频的跳转
            httpVideo(fromJson.getRet().get(position).getId());
        }else{
            Intent intent3 = new Intent();
            intent3.setClass(this, MuseActivity.class);
            intent3.putExtra("knowId", fromJson.getRet().get(position).getId());
            if (currentDay != 0) {
                intent3.putExtra("day", currentDay + "");
            } else {
                intent3.putExtra("day", 280 - daysBetween + "");
            }
            startActivity(intent3);
        }

    }
    /**
     * Posts a p1037 request with the item id as class id and the same day rule as onItemClick.
     * Success always opens talkActivity with only the video flag at "1". Failure just hides the
     * wait dialog and stays here.
     */
    private void httpVideo(final String KnowId){
        progressDialog1.show();
        // 对请求参数进行封装
        CityQEntity entity = new CityQEntity();
        entity.setClientId(clientId);
        entity.setUserName(username);
        entity.setPid("p1037");
        if (currentDay != 0) {
            entity.setDays(currentDay + "");
        } else {
            entity.setDays(280 - daysBetween + "");
        }
        entity.setClassId(KnowId);
        String json = gs.toJson(entity);
        Logger.i(TAG,"验证码请求发送的json:"+json);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
            private Muse.Ret ret;

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String json2 = new String(arg2);
                Logger.i("TodayTaegyoActivity", "自排小视频返回的数据："+json2);
                Muse muse = gs.fromJson(json2, Muse.class);
                ret = muse.ret;
                Intent intent2 = new Intent(TodayTaegyoActivity.this,talkActivity.class);
                if (currentDay != 0) {
                    intent2.putExtra("day", currentDay + "");
                } else {
                    intent2.putExtra("day", 280 - daysBetween + "");
                }
                intent2.putExtra("knowId",KnowId);
                intent2.putExtra("isImg","0");
                intent2.putExtra("isSound","0");
                intent2.putExtra("isVideo","1");
                intent2.putExtra("isChar","0");
                // The interaction list goes into the extras only when it is present and not empty.
                // The receiving screen then gets no "classinteraction" key at all in the other
                // cases.
                if (ret!=null){
                    if (ret.classinteraction!=null){
                        if (ret.classinteraction.size() != 0){
                            Bundle bundle = new Bundle();
                            // The cast needs the parsed list to be an ArrayList whose elements
                            // implement Parcelable, or the bundle cannot carry it.
                            bundle.putParcelableArrayList("classinteraction", (ArrayList<? extends Parcelable>) ret.classinteraction);
                            intent2.putExtras(bundle);
                        }
                    }
                }
                startActivity(intent2);
                progressDialog1.dismiss();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                progressDialog1.dismiss();
            }
        });

    }
    /**
     * 弹出popuWindow 和 消失 并传递数据库的数据按照天数查询
     *
     * @param view
     */
    private int gestational_week = 0;
    /**
     * Week/day entries built by initData, one per day up to today. The popup adapter shows them
     * next to the matching star data in rets.
     */
    private List<GestateWeekInfo> infos;

    /**
     * Toggles the day-picker popup. Unless the dismiss condition holds, it builds a new
     * PopupWindow on every call rather than reusing the old one.
     */
    public void clickQuery(View view) {

        if (popupWindow != null && !popupWindow.isShowing() && isShow) {
            isShow = false;
            today_listview.setBackgroundColor(Color.WHITE);
            popupWindow.dismiss();
        } else {

            View popupView = View.inflate(this, R.layout.popub_window, null);
            popupWindow = new PopupWindow(this);

            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            // Fixed height of 500 pixels, at full width.
            popupWindow.setHeight(500);
            popupWindow.setContentView(popupView);
            popupAnimation(popupView);
            today_listview.setBackgroundColor(Color.GRAY);
            button = (Button) popupView.findViewById(R.id.end_button);
            ListView listView = (ListView) popupView.findViewById(R.id.listView1);
            // listView的点击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // 加重数据查询
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Rows are zero-based, so row 0 becomes day 1. Storing the day in the static
                    // position makes the next onStart reload the same day. cutHttp then fetches it
                    // and updates the title.
                    currentDays = arg2 + 1;
                    position = currentDays; // 选中的天数 1，2，3，4……
                    popupWindow.dismiss();
                    cutHttp(currentDays);
                }
            });

            // Returns before any popup is shown when the star history has not arrived yet or is
            // empty.
            if (rets == null || rets.size() == 0) return;
            final PopupWindowAdapter popupWindowAdapter = new PopupWindowAdapter(this, infos, rets);

            listView.setAdapter(popupWindowAdapter);
            // 弹出窗体
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The end button dismisses the popup and drops the reference, so the next
                    // clickQuery builds a new one.
                    if (popupWindow != null && popupWindow.isShowing()) {

                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            popupView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the popup content closes it. Returning false leaves the event
                    // unconsumed.
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                    return false;
                }
            });

            // 设置一个弹窗外部可以触摸 触摸就会消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable is what lets a PopupWindow react to outside touches and the
            // back key. Without it, setOutsideTouchable has no effect.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 弹出位置
            popupWindow.showAtLocation(button, Gravity.BOTTOM, 0, 0);

            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only an outside touch sets isShow, so the next clickQuery can take its
                    // dismiss branch.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        isShow = true;
                        popupWindow.dismiss();

                    }
                    return false;
                }
            });
            // Scrolls the day list to index 280 - daysBetween.
            listView.setSelection(280 - daysBetween);
            popupWindowAdapter.notifyDataSetChanged();
        }

    }

    /**
     * popupWindow 进入动画
     *
     * @param popupView
     */
    private void popupAnimation(View popupView) {
        // Slides the content up from one full height of itself below its final place to its final
        // place, using Y values 1 to 0 relative to its own size.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        // Runs for 800 ms. fillAfter keeps the view at the end position once the animation stops.
        translateAnimation.setDuration(800);
        translateAnimation.setFillAfter(true);
        popupView.startAnimation(translateAnimation);
    }

    /**
     * 胎教按照天数的网络请求
     *
     * @param day
     */
    public void cutHttp(final int day) {
        // Stored before the request, so currentDay changes even when the request fails.
        this.currentDay = day;

        progressDialog1.show();
        RetEntity retEntity = new RetEntity();
        // "p1036" selects the per-day item list. The JSON body also carries clientId, username and
        // the day as a string.
        retEntity.setPid("p1036");
        retEntity.setClientId(clientId);
        retEntity.setUserName(username);
        retEntity.setDays(day + "");
        String json = gs.toJson(retEntity);
        Logger.i("TodayTaegyoActivity", "发送的josn:" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // Decodes the body with the platform's default charset.
                String json2 = new String(arg2);
                Logger.i("TodayTaegyoActivity", "胎教中_今日_返回的json数据:" + json2);
                TaegyoReEntity reply = gs.fromJson(json2, TaegyoReEntity.class);
                // A reply with no ret keeps the previous list and title. Otherwise a new adapter
                // replaces the old one, and the week/day are recomputed from the requested day for
                // the title.
                if (reply.getRet() != null) {
                    fromJson = reply;
                    arrayList = fromJson.getRet();
                    adapter = new TodayTeagyoAdapter(TodayTaegyoActivity.this, arrayList);
                    today_listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // 重新计算周，天
                    List<Integer> list = PregnancyCalculation.getWeekAndroidDay(day);
                    gestational_week = list.get(0);
                    gestational_day = list.get(1);
                    message_title.setText("孕" + String.valueOf(list.get(0)) + "周" + String.valueOf(list.get(1)) + "天胎教");
                }
                progressDialog1.dismiss();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Logger.i("TodayTaegyoActivity", "获取数据失败！");
                progressDialog1.dismiss();
            }
        });
    }

    /**
     * Same request shape as cutHttp but with "p1110", which returns the star history. It does not
     * change currentDay.
     */
    public void cutHttp2(final int day) {
        progressDialog1.show();
        RetEntity retEntity = new RetEntity();
        retEntity.setPid("p1110");
        retEntity.setClientId(clientId);
        retEntity.setUserName(username);
        retEntity.setDays(day + "");
        String json = gs.toJson(retEntity);
        Logger.i("TodayTaegyoActivity", "发送的josn:" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String json2 = new String(arg2);
                Logger.i("TodayTaegyoActivity", "胎教中_历史星星_返回的json数据:" + json2);
                // This local fromJson is a StarsEntity and shadows the field, so the item list is
                // left untouched. rets may become null if the reply has no ret.
                StarsEntity fromJson = gs.fromJson(json2, StarsEntity.class);
                TodayTaegyoActivity.this.rets = fromJson.getRet();
                progressDialog1.dismiss();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Logger.i("TodayTaegyoActivity", "获取数据失败！");
                progressDialog1.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: // 后退
                // The header back button and the hardware back key both end in finis.
                finis();
                break;
            // 剪辑
            case R.id.bt_create:
                Intent intent = new Intent(this, CuttingActivity.class);
                startActivity(intent);
                break;
            // The guide's RelativeLayout gets this listener in initCircleView, so a tap on it
            // closes the guide dialog.
            case R.id.fetal_education_anim: // 徐徐动画
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

    private void finis() {
        Intent i = new Intent(this, MainActivity.class);
        // The result code 30 is set before finish so the calling activity receives it in
        // onActivityResult.
        setResult(30);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and sent through finis so it returns the same result code. Other
        // keys keep their default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finis();
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending redraw message so the handler does not invalidate the CircleView after
        // destroy.
        mRedrawHandler.removeMessages(0);
        super.onDestroy();
    }

    ///////////////////////////// 引导页面//////////////////////////////////////////////////////////////
    private Dialog dialog;

    /**
     * Builds the first-visit guide: a centered, full-width dialog that closes on an outside tap,
     * with the animated CircleView added to it.
     */
    public void initFuzzyLayer() {
        dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(context, R.layout.fetale_ducation_guide, null);
        dialog.setContentView(view);
        initCircleView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.show();

    }

    private CircleView circleView;

    /**
     * CircleView needs area_move after layout, so it is wired in onGlobalLayout. The listener
     * removes itself first so this runs once, then it adds the view and starts the redraw loop.
     */
    private void initCircleView(View view) {

        final View area_move = view.findViewById(R.id.area_move);
        final ImageView iv_anim = (ImageView) view.findViewById(R.id.iv_anim);

        // R.id.fetal_education_anim --RelativeLayout
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.fetal_education_anim);
        relativeLayout.setOnClickListener(this);

        // 自定义 View CircleView
        circleView = new CircleView(context);
        // The three frames the CircleView cycles through.
        circleView.setDrawableIds(new int[]{

                R.drawable.point_03, R.drawable.point_02,
                R.drawable.point_01});

        // 获得一个ViewTreeObserver(视图树监听器)
        ViewTreeObserver vto = area_move.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    area_move.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    circleView.setView(area_move, iv_anim);
                    relativeLayout.addView(circleView);
                    update();

                }
            });
        }

    }

    /**
     * Created when the activity is constructed on the main thread, so its messages run there and
     * may touch views.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();

    public void update() {

        // The first redraw comes 600 ms after layout. handleMessage then repeats every 100 ms.
        mRedrawHandler.sleep(600);

    }

    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Invalidates and reschedules itself while the guide dialog is showing.
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            circleView.invalidate();

            // Reschedules itself, giving about ten redraws a second until the guide dialog closes.
            sleep(100);
        }

        public void sleep(long delayMillis) {

            // Clears any pending message 0 before posting, so only one redraw is ever queued even
            // if update is called again.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

}
