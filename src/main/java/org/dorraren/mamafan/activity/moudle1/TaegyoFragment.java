/*
 * Shows a home tab with a pregnancy-day countdown, a grid of course tiles, a rotating banner pager
 * and an animated figure with voice clips. On view creation it first fills the grid and the pager
 * from JSON saved in SPUtils. It then posts requests to TEST_URL; their replies update that saved
 * JSON and rebuild the grid adapter or the banner pager. Shared fields such as position,
 * daysBetween, currentDay, ret and arrayList carry the computed day and the latest server lists
 * between the request callbacks, click handlers and audio chain. Two MediaPlayers play clips from
 * external storage, and a missing file is downloaded through httpDown first. onStart re-runs the
 * grid or pager request when the Constant flags ask for it.
 */
package org.dorraren.mamafan.activity.moudle1;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.domain.CityQEntity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.TaegyoReEntity;
import org.dorraren.mamafan.domain.dingzhi;
import org.dorraren.mamafan.model.YunQiTestIndexBean;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.widget.CircleView;
import org.dorraren.mamafan.widget.TaegViewPage;

/**
 * Implements the click listener only for taps on the animated figure; the grid, the pager and the
 * test button use their own anonymous listeners.
 */
public class TaegyoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "TaegyoFragment";
    /**
     * Set in onAttach and used for SPUtils reads, dot views and the pager, so it is null until the
     * fragment is attached.
     */
    private Activity context;
    private GridView gridview;
    private ArrayList<View> dotLists;
    private LinearLayout dots_ll;
    /**
     * Banner items of the latest pager reply; each cutHttp2 success replaces it, and the pager
     * click handlers read it at click time.
     */
    private ArrayList<RetEntity> arrayList;
    private LinearLayout top_news_viewpager;
    /**
     * Grid items behind ImageAdapter, which shows one cell more than this list holds: the trailing
     * add tile.
     */
    private List<dingzhi.Ret> ret;
    private dingzhi fromJson;
    /**
     * Plays the greeting clip when the view is created. player1 plays the day clip, the tap clip
     * and the sleep clip, so starting any of those resets whatever player1 held before.
     */
    private MediaPlayer player;
    private ImageView iv_anim;
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawable2;
    private AnimationDrawable animationDrawable3;
    private AnimationDrawable animationDrawable4;
    private File file;
    /**
     * Read from SPUtils; clips play only when it is empty or equals "1".
     */
    private String mybtn;
    private MediaPlayer player1;
    /**
     * Read in initDate and onStart; the countdown views are changed only when it equals "1".
     */
    private String stage;
    private ImageAdapter ImageAdapter;
    private Button button;
    private TextView tv_day;
    private TextView tv_pregnancy_day;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    /**
     * Recomputes the pregnancy day and redraws the countdown on the activity's UI thread,
     * repeating the same block in initDate. It reads tv_pregnancy, button and stage, so it must
     * only run after onCreateView has set them. A null context skips all work.
     */
    public void refreshUI(Context context) {
        final Activity mContext = (Activity) context;
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A day of 0 is raised to 1 so the day-based file names and the 280 -
                    // daysBetween fallback never yield day 0. weeksdays and the countdown number
                    // below call the calculation again and still use the raw value.
                    position = PregnancyCalculation.getPregnancyDayByYCQ(mContext);

                    if (position == 0) {
                        position = 1;
                    }
                    // Days left of a 280-day term: for day 100 it is 180, and 280 - daysBetween
                    // gives 100 back wherever the day is needed later.
                    daysBetween = 280 - position;
                    weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation.getPregnancyDayByYCQ(mContext));

                    if (stage.equals("1")) {
                        // Past day 280 only the born message stays and the test button, day label
                        // and number are hidden. For example, day 281 hides them, while day 280
                        // still shows 0 days left.
                        if (PregnancyCalculation.getPregnancyDayByYCQ(mContext) > 280) {
                            tv_pregnancy.setVisibility(View.VISIBLE);
                            tv_pregnancy.setText("宝宝已出生");
                            button.setVisibility(View.GONE);
                            tv_day.setVisibility(View.GONE);
                            tv_pregnancy_day.setVisibility(View.GONE);
                        } else {
                            tv_pregnancy.setVisibility(View.VISIBLE);
                            tv_pregnancy.setText("孕 " + weeksdays.get(0) + " 周 " + weeksdays.get(1) + " 天距出生还有  ");
                            tv_pregnancy_day.setText(280 - PregnancyCalculation.getPregnancyDayByYCQ(mContext) + "");
                            button.setVisibility(View.VISIBLE);
                            tv_day.setVisibility(View.VISIBLE);
                            tv_pregnancy_day.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    private String pagerJson;
    private String gridJson;
    private TextView tv_pregnancy;
    /**
     * Current pregnancy day, at least 1 after initDate or refreshUI; it is sent as days by
     * cutHttp2 and loadYunQiTest.
     */
    private int position;
    /**
     * Tile icons indexed by a grid item's sign minus one, so sign must lie in 1 to 10. For
     * example, sign 3 picks the third drawable.
     */
    private static Integer[] images = {R.drawable.zuoye, R.drawable.shimian,
            R.drawable.shentitengtong, R.drawable.tizhongkongzhi,
            R.drawable.shuizhong, R.drawable.qingxubuwei, R.drawable.jingzhang,
            R.drawable.rengmian, R.drawable.yuntu, R.drawable.jiaolv,
    };
    /**
     * Week at index 0 and day within the week at index 1, as read by the countdown text and
     * loadYunQiTest.
     */
    private List<Integer> weeksdays;
    private SlidingDrawer slidingdrawer;
    private View convertView;
    /**
     * Kept so the current day can be rebuilt as 280 - daysBetween by click handlers, file names
     * and httpDown.
     */
    private int daysBetween;
    private TextView tv;
    private Button bt_on;
    /**
     * Day last passed to cutHttp2; click handlers send it as the day extra and fall back to 280 -
     * daysBetween while it is still 0.
     */
    private int currentDay;
    private CircleView circleView;

    /**
     * 单例模式创建此类对象
     * 此对象持有Activity强引用，容易造成内存溢出
     */
    private static TaegyoFragment instance;

    /**
     * Returns one shared fragment for the whole process; the second null check inside the lock
     * stops two threads that both passed the first check from each creating one. Because the
     * object is reused, its players, lists and counters outlive a destroyed view and are rebuilt
     * by the next onCreateView.
     */
    public static TaegyoFragment newInstance() {
        if (instance == null) {
            synchronized (TaegyoFragment.class) {
                if (instance == null) {
                    instance = new TaegyoFragment();
                }
            }
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saveInstanceState) {

        convertView = inflater.inflate(R.layout.newhome, container, false);
        // The button must be found before initDate runs, because initDate hides or shows it by
        // stage.
        button = (Button) convertView.findViewById(R.id.bt_on);

        initDate(convertView);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test needs a logged-in user; otherwise the login dialog opens and no request
                // is sent.
                if (!isLogin()) {
                    showLoginDialog();
                } else {
                    loadYunQiTest();
                }
            }
        });
        return convertView;
    }

    /**
     * Computed once when the class is loaded. Every request in this fragment posts to this one
     * address and differs only by the pid in the JSON body.
     */
    private static final String TEST_URL = MyApplication.getServer() + "/taijiao/p1";

    /**
     * Posts a request with pid pdelinvitation for the current user and client. The reply is only
     * logged, and a failure is ignored.
     */
    private void httpStyp() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        CommonQEntity commonQEntity = new CommonQEntity();
        commonQEntity.setUserId(userId);
        commonQEntity.setClientId(clientId);
        commonQEntity.setPid("pdelinvitation");
        String json = gs.toJson(commonQEntity);
        Logger.i(TAG, "我的消息:" + json);
        // On an encoding failure the exception is only printed, and stringEntity keeps whatever it
        // last held, which is then set as the body.
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, TEST_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Logger.i(TAG, json);

            }
        });
    }

    /**
     * Asks the server for the test state of the current day and opens either the test screen or
     * its result screen. It needs weeksdays from initDate. A progress dialog covers the request
     * and is dismissed on both failure and success.
     */
    protected void loadYunQiTest() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Captured as finals here so the callback uses the values from the moment of the tap, even
        // if refreshUI changes weeksdays meanwhile.
        final int day = weeksdays.get(1);
        final Integer week = weeksdays.get(0);

        CommonQEntity commonQEntity = new CommonQEntity();
        commonQEntity.setPid("p1307");
        progressDialog.show();
        // A local userId read from SPUtils shadows the shared one, so the id saved at login is
        // sent.
        String userId = (String) SPUtils.get(getActivity(), "id", "");
        commonQEntity.setUserId(userId);
        commonQEntity.setClientId(clientId);
        // days carries the total pregnancy day, not the day within the week.
        commonQEntity.setDays(position + "");
        try {
            stringEntity = new StringEntity(gs.toJson(commonQEntity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, TEST_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                progressDialog.dismiss();
                MyToast.showShort(getActivity(), "请求失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Intent intent = new Intent();
                String jsonData = responseInfo.result;
                Logger.i(TAG, "胎教:" + jsonData);
                progressDialog.dismiss();
                YunQiTestIndexBean yunQiTestIndexBean = gs.fromJson(jsonData, YunQiTestIndexBean.class);
                // A reply that parses to null or has no ret gets a toast and opens nothing.
                if (yunQiTestIndexBean == null || yunQiTestIndexBean.ret == null) {
                    MyToast.showShort(getActivity(), "数据异常");
                    return;
                }
                // A missing state is treated as "0" and so leads to the test screen.
                String state = "0";
                if (yunQiTestIndexBean.ret.state != null) {
                    state = yunQiTestIndexBean.ret.state;
                }
                // State "0" passes the total day and the week, while state "1" passes the parsed
                // bean and the day within the week, so the day extra means different things per
                // screen. Any other state shows a toast and starts nothing.
                if (state.equals("0")) {
                    intent.putExtra("day", position + "");
                    intent.putExtra("week", week + "");
                    intent.setClass(getActivity(), YunQiTestActivity.class);
                } else if (state.equals("1")) {
                    intent.setClass(getActivity(), YunQiTestIndexActivity.class);
                    intent.putExtra("yunQiTestIndexBean", yunQiTestIndexBean);
                    intent.putExtra("day", day + "");
                } else {
                    MyToast.showShort(getActivity(), "数据异常");
                    return;
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Fills every view of a newly inflated layout: grid and pager from saved data and from the
     * network, the countdown, the audio chain and the idle animation. http2 is sent before
     * gridview is looked up here, and its success callback is what sets the grid adapter.
     */
    private void initDate(View convertView) {
        http2();
        stage = (String) SPUtils.get(context, "stage", "");
        Logger.i(TAG, "胎教+++++++++++++:" + stage);
        gridview = (GridView) convertView.findViewById(R.id.gridview);
        dots_ll = (LinearLayout) convertView.findViewById(R.id.dots_ll);
        top_news_viewpager = (LinearLayout) convertView.findViewById(R.id.top_news_viewpager);
        initData();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MobclickAgent.onEvent(getActivity(), "情景胎教");
                // The cell one past the end of ret is the add tile, which opens
                // CourseCustomization for logged-in users. Any other cell opens its course by id
                // and name without a login check.
                if (position == ret.size()) {
                    if (!isLogin()) {
                        showLoginDialog();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, CourseCustomization.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), customActivity.class);
                    intent.putExtra("knowId", ret.get(position).id);
                    intent.putExtra("name", ret.get(position).name);
                    startActivity(intent);
                }
            }
        });
        tv_pregnancy = (TextView) convertView.findViewById(R.id.tv_pregnancy);
        bt_on = (Button) convertView.findViewById(R.id.bt_on);
        // Same day calculation as refreshUI. It must run before cutHttp2 below, which sends
        // position.
        position = PregnancyCalculation.getPregnancyDayByYCQ(context);
        if (position == 0) {
            position = 1;
        }
        daysBetween = 280 - position;
        weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation.getPregnancyDayByYCQ(context));
        tv_pregnancy_day = (TextView) convertView.findViewById(R.id.tv_pregnancy_day);
        tv_day = (TextView) convertView.findViewById(R.id.tv_day);
        if (stage.equals("1")) {
            if (PregnancyCalculation.getPregnancyDayByYCQ(getActivity()) > 280) {
                tv_pregnancy.setVisibility(View.VISIBLE);
                tv_pregnancy.setText("宝宝已出生");
                button.setVisibility(View.GONE);
                tv_day.setVisibility(View.GONE);
                tv_pregnancy_day.setVisibility(View.GONE);
            } else {
                tv_pregnancy.setVisibility(View.VISIBLE);
                tv_pregnancy.setText("孕 " + weeksdays.get(0) + " 周 " + weeksdays.get(1) + " 天距出生还有  ");
                tv_pregnancy_day.setText(280 - PregnancyCalculation.getPregnancyDayByYCQ(context) + "");
                button.setVisibility(View.VISIBLE);
                tv_day.setVisibility(View.VISIBLE);
                tv_pregnancy_day.setVisibility(View.VISIBLE);
            }
        }
        // Also stores position into currentDay, which later pager and video clicks send as the
        // day.
        cutHttp2(position);
        iv_anim = (ImageView) convertView.findViewById(R.id.iv_anim);
        ImageView taegyo_imageView1 = (ImageView) convertView.findViewById(R.id.taegyo_imageView1);
        mybtn = (String) SPUtils.get(context, "mybtn", "");
        // The fragment is shared, so players left from an earlier view are released before new
        // ones are made.
        if (player != null) {
            player.release();
        }
        if (player1 != null) {
            player1.release();
        }
        player = new MediaPlayer();
        player1 = new MediaPlayer();
        // With audio on, the greeting clip plays from external storage, or is downloaded and then
        // played; its completion listener chains to the day clip.
        if (TextUtils.isEmpty(mybtn) || mybtn.equals("1")) {
            file = new File(Environment.getExternalStorageDirectory(), "my_smileurl.mp3");
            player.reset();
            try {
                if (file.exists()) {
                    player.setDataSource(file.getAbsolutePath());
                    player.prepare();
                    player.start();
                } else {
                    String url = MyApplication.getServer() + "/dorraren-resource/resources/music/TJrecord/smile.mp3";
                    String path = Environment.getExternalStorageDirectory() + "/my_smileurl.mp3";
                    httpDown(url, path, player);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The greeting player is stopped and released here. player1 then plays the
                    // current day's clip, named from 280 - daysBetween: for day 100 the local file
                    // is 100Knowday.mp3 and the server path ends in 100.mp3.
                    player.stop();
                    player.release();

                    player1.reset();
                    file = new File(Environment.getExternalStorageDirectory(), 280 - daysBetween + "Knowday.mp3");

                    try {
                        if (file.exists()) {
                            player1.setDataSource(file.getAbsolutePath());
                            player1.prepare();
                            player1.start();
                        } else {
                            String url = MyApplication.getServer() + "/dorraren-resource/resources/music/TJrecord/" + (280 - daysBetween) + ".mp3";
                            String path = Environment.getExternalStorageDirectory() + "/" + (280 - daysBetween) + "Knowday.mp3";
                            httpDown(url, path, player1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        // The idle animation drawable is set as the background before its AnimationDrawable is
        // fetched, and started in a runnable posted to the view, which runs after this setup
        // returns.
        iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
        iv_anim.setOnClickListener(this);
        taegyo_imageView1.setVisibility(View.GONE);   // 默认不显示切换气泡说话
        animationDrawable = (AnimationDrawable) iv_anim.getBackground();
        iv_anim.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();


            }
        });
    }

    /**
     * Shows the last saved grid and pager JSON so the screen has content before any reply arrives.
     * An empty saved string skips that part, and the grid adapter is set only when the saved list
     * is non-empty.
     */
    private void initData() {

        gridJson = (String) SPUtils.get(context, "taegyo_fragment_grid_json", "");
        if (!gridJson.equals("")) {
            fromJson = gs.fromJson(gridJson, dingzhi.class);
            ret = fromJson.ret;
            if (ret != null && ret.size() != 0) {
                ImageAdapter = new ImageAdapter(getActivity());
                gridview.setAdapter(ImageAdapter);
            }
        }

        pagerJson = (String) SPUtils.get(context, "taegyo_fragment_pager_json", "");
        if (!pagerJson.equals("")) {
            TaegyoReEntity fromJson1 = gs.fromJson(pagerJson, TaegyoReEntity.class);
            pagerData(fromJson1);
        }
    }

    /**
     * Builds the banner pager from a parsed reply: one dot per item, then a TaegViewPage that
     * replaces any pager already in top_news_viewpager. Items named "日记" open JourActivity, items
     * named "自拍小视频" call httpVideo, and every other item opens MuseActivity with the whole list
     * and the clicked index. A null ret leaves the current pager as it is.
     */
    private void pagerData(final TaegyoReEntity fromJson1) {
        if (fromJson1.getRet() != null) {
            arrayList = fromJson1.getRet();
            // A final local is needed so the anonymous listener can pass this list into the
            // Bundle.
            final ArrayList<RetEntity> arrayList1 = arrayList;
            initDot(arrayList.size());
            TaegViewPage viewPager = new TaegViewPage(context, arrayList, dotLists, new TaegViewPage.OnPagerClickListener() {
                @Override
                public void onPagerClickListener(int position) {
                    MobclickAgent.onEvent(getActivity(), "整体轮播位");
                    // Names come from the arrayList field and ids from fromJson1; both index the
                    // same list until a later cutHttp2 reply replaces the field.
                    if (arrayList.get(position).getName().equals("日记")) {
                        // Both the "日记" and the "自拍小视频" items need a login; other items open
                        // without one.
                        if (!isLogin()) {
                            showLoginDialog();
                        } else {
                            Intent intent1 = new Intent(getActivity(), JourActivity.class);
                            intent1.putExtra("knowId", fromJson1.getRet().get(position).getId());
                            // currentDay is preferred; while it is 0 the day is rebuilt as 280 -
                            // daysBetween.
                            if (currentDay != 0) {
                                intent1.putExtra("day", currentDay + "");
                            } else {
                                intent1.putExtra("day", (280 - daysBetween) + "");
                            }
                            Logger.i(TAG, "传递的数据：" + (280 - daysBetween) + "---正确：" + currentDay);
                            startActivity(intent1);
                        }
                    } else if (arrayList.get(position).getName().equals("自拍小视频")) {
                        if (!isLogin()) {
                            showLoginDialog();
                        } else {
                            httpVideo(fromJson1.getRet().get(position).getId());
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MuseActivity.class);
                        intent.putExtra("knowId", fromJson1.getRet().get(position).getId());
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("arrayList1", arrayList1);
                        if (currentDay != 0) {
                            intent.putExtra("day", currentDay + "");
                        } else {
                            intent.putExtra("day", (280 - daysBetween) + "");
                        }
                        intent.putExtra("position", position);
                        intent.putExtras(bundle);
                        Logger.i(TAG, "传之前的arrayList长度：" + arrayList1.size());
                        startActivity(intent);
                    }
                }
            });
            viewPager.start();
            // Clearing the container first keeps exactly one pager in it when this runs again.
            top_news_viewpager.removeAllViews();
            top_news_viewpager.addView(viewPager);

        }
    }

    /**
     * Rebuilds the indicator row with size dots of 10 by 10 pixels and 15-pixel side margins. The
     * first dot uses drop_ret and the rest use drop_white, and dotLists is handed to the pager.
     * Old dots are removed first, so a size of 0 leaves an empty row.
     */
    private void initDot(int size) {
        dotLists = new ArrayList<>();
        dots_ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.setMargins(15, 0, 15, 0);
            View dot = new View(context);
            dot.setLayoutParams(params);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.drop_ret);
            } else {
                dot.setBackgroundResource(R.drawable.drop_white);
            }
            dotLists.add(dot);
            dots_ll.addView(dot);
        }
    }

    /**
     * Requests the banner items for a given day and rebuilds the pager, with the same click
     * routing as pagerData. currentDay is set before the request goes out, so clicks made while it
     * is in flight already use the new day. Each reply is saved as the pager JSON that initData
     * reads. A failure is ignored and the old pager stays.
     */
    private void cutHttp2(int days) {
        currentDay = days;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        RetEntity retEntity = new RetEntity();
        retEntity.setPid("p1036");
        retEntity.setClientId(clientId);
        retEntity.setUserName(username);
        retEntity.setDays(days + "");
        String json = gs.toJson(retEntity);
        Logger.i(TAG, "发送的josn:" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, TEST_URL, params, new RequestCallBack<String>() {


            // This callback field shadows the fragment's fromJson, so inside the callback fromJson
            // means the parsed pager reply, not the grid data.
            private TaegyoReEntity fromJson;
            private ArrayList<RetEntity> arrayList1;

            @Override
            public void onFailure(HttpException e, String s) {


            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.i(TAG, "胎教中_今日_返回的json数据:" + responseInfo.result);
                // The raw reply is saved before parsing, so the next initData shows it even when
                // this parse yields no ret.
                SPUtils.put(getActivity(), "taegyo_fragment_pager_json", responseInfo.result);
                fromJson = gs.fromJson(responseInfo.result, TaegyoReEntity.class);
                if (fromJson.getRet() != null) {
                    arrayList = fromJson.getRet();
                    arrayList1 = arrayList;
                    initDot(arrayList.size());
                    TaegViewPage viewPager = new TaegViewPage(context, arrayList, dotLists, new TaegViewPage.OnPagerClickListener() {
                        @Override
                        public void onPagerClickListener(int position) {
                            if (arrayList.get(position).getName().equals("日记")) {
                                if (!isLogin()) {
                                    showLoginDialog();
                                } else {
                                    Intent intent1 = new Intent(getActivity(), JourActivity.class);
                                    intent1.putExtra("knowId", fromJson.getRet().get(position).getId());
                                    if (currentDay != 0) {
                                        intent1.putExtra("day", currentDay + "");
                                    } else {
                                        intent1.putExtra("day", (280 - daysBetween) + "");
                                    }
                                    Logger.i(TAG, "传递的数据：" + (280 - daysBetween) + "---正确：" + currentDay);
                                    startActivity(intent1);
                                }
                            } else if (arrayList.get(position).getName().equals("自拍小视频")) {
                                if (!isLogin()) {
                                    showLoginDialog();
                                } else {
                                    httpVideo(fromJson.getRet().get(position).getId());
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MuseActivity.class);
                                intent.putExtra("knowId", fromJson.getRet().get(position).getId());
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("arrayList1", arrayList1);
                                if (currentDay != 0) {
                                    intent.putExtra("day", currentDay + "");
                                } else {
                                    intent.putExtra("day", (280 - daysBetween) + "");
                                }
                                intent.putExtra("position", position);
                                intent.putExtras(bundle);
                                Logger.i(TAG, "传之前的arrayList长度：" + arrayList1.size());
                                startActivity(intent);
                            }
                        }
                    });

                    viewPager.start();
                    top_news_viewpager.removeAllViews();
                    top_news_viewpager.addView(viewPager);

                }
            }
        });
    }

    /**
     * Fetches the interaction data for one course item and opens talkActivity in single-video
     * mode, where only isVideo and oneVideo are "1". The day it sends and passes on follows the
     * same currentDay-or-280 - daysBetween rule as the pager clicks. On failure nothing opens.
     */
    private void httpVideo(final String KnowId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        CityQEntity cityQentity = new CityQEntity();
        cityQentity.setClientId(clientId);
        cityQentity.setUserName(username);
        cityQentity.setPid("p1037");
        if (currentDay != 0) {
            cityQentity.setDays(currentDay + "");
        } else {
            cityQentity.setDays((280 - daysBetween) + "");
        }
        cityQentity.setClassId(KnowId);
        String json = gs.toJson(cityQentity);
        Logger.i(TAG, "验证码请求发送的json:" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, TEST_URL, params, new RequestCallBack<String>() {
            // Holds the parsed ret of the reply, so the checks below and the Bundle share the same
            // object.
            private Muse.Ret ret1;

            @Override
            public void onFailure(HttpException e, String s) {


            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Logger.i(TAG, "自排小视频返回的数据：" + json);
                Muse fromJson = gs.fromJson(json, Muse.class);

                ret1 = fromJson.ret;
                Intent intent1 = new Intent(getActivity(), talkActivity.class);
                if (currentDay != 0) {
                    intent1.putExtra("day", currentDay + "");
                } else {

                    intent1.putExtra("day", (280 - daysBetween) + "");
                }
                intent1.putExtra("knowId", KnowId);
                intent1.putExtra("isImg", "0");
                intent1.putExtra("isSound", "0");
                intent1.putExtra("isVideo", "1");
                intent1.putExtra("isChar", "0");
                intent1.putExtra("oneVideo", "1");
                // The classinteraction list is attached only when it exists and is non-empty;
                // otherwise talkActivity starts without it.
                if (ret1 != null && ret1.classinteraction != null && ret1.classinteraction.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("classinteraction", (ArrayList) ret1.classinteraction);
                    intent1.putExtras(bundle);
                }
                startActivity(intent1);

            }
        });
    }

    /**
     * Loads the course grid for the saved user id. The reply is saved before the getActivity
     * check, so a reply that arrives after the fragment is detached still updates the data for the
     * next initData.
     */
    private void http2() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String id = (String) SPUtils.get(getActivity(), "id", "");
        RetEntity retEntity = new RetEntity();
        retEntity.setClientId(clientId);
        retEntity.setUserId(id);
        retEntity.setPid("p1303");
        String json = gs.toJson(retEntity);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, TEST_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                SPUtils.put(context, "taegyo_fragment_grid_json", responseInfo.result);
                if (getActivity() == null) {
                    return;
                }
                fromJson = gs.fromJson(responseInfo.result, dingzhi.class);
                // A status of "0" shows the server's error text and leaves the grid unchanged;
                // otherwise a non-empty ret gets a new adapter.
                if (fromJson.status.equals("0")) {
                    MyToast.showShort(context, fromJson.error);
                } else {
                    ret = fromJson.ret;
                    if (ret != null && ret.size() != 0) {
                        ImageAdapter = new ImageAdapter(getActivity());
                        gridview.setAdapter(ImageAdapter);
                    }
                }
            }
        });
    }

    /**
     * Refreshes the grid when onStart sees Constant.IS_FINISH. Unlike http2, it ignores status,
     * keeps the previous ret when the reply has none, and reuses an existing adapter through
     * notifyDataSetChanged, which works because the adapter reads ret directly.
     */
    private void http3() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String id = (String) SPUtils.get(getActivity(), "id", "");
        RetEntity retEntity = new RetEntity();
        retEntity.setClientId(clientId);
        retEntity.setUserId(id);
        retEntity.setPid("p1303");
        String json = gs.toJson(retEntity);
        try {
            stringEntity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, TEST_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                SPUtils.put(getActivity(), "taegyo_fragment_grid_json", responseInfo.result);
                Logger.i(TAG, "胎教中_今日_定制的json数据:" + responseInfo.result);
                fromJson = gs.fromJson(responseInfo.result, dingzhi.class);
                if (fromJson.ret != null) {
                    ret = fromJson.ret;
                }
                if (ret != null && ret.size() != 0) {
                    if (ImageAdapter == null) {
                        ImageAdapter = new ImageAdapter(getActivity());
                        gridview.setAdapter(ImageAdapter);
                    } else {
                        ImageAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * 下载音频文件，下载完成后播放
     *
     * @param fileName 保存路径
     * @param player   下载完播放
     */
    private void httpDown(final String url, final String fileName, final MediaPlayer player) {
        // On success, the clip of the previous day, named (280 - daysBetween - 1)Knowday.mp3, is
        // deleted, whichever file was fetched; for day 100 that is 99Knowday.mp3. The given player
        // then plays the saved file. Callers reset the player first, since setDataSource is called
        // on it directly.
        HttpUtils http = new HttpUtils();
        http.download(url, fileName, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                // A delete that fails is not checked, and playback goes ahead anyway.
                File file = new File(Environment.getExternalStorageDirectory(), (280 - daysBetween - 1) + "Knowday.mp3");
                if (file.exists()) {
                    file.delete();
                }

                try {
                    player.setDataSource(fileName);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                //删除下载失败的临时文件
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * A tap on the figure plays the second animation. With audio on, it also plays the hengheng
     * clip on player1, downloading it first if missing. After 4800 ms the idle animation is
     * restored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_anim:
                iv_anim.setBackgroundResource(R.drawable.animation_tae_amg2);
                animationDrawable2 = (AnimationDrawable) iv_anim.getBackground();
                animationDrawable2.start();
                if (TextUtils.isEmpty(mybtn) || mybtn.equals("1")) {
                    // Reset is needed because player1 may still hold the day clip or an earlier
                    // tap clip, and setDataSource requires an idle player.
                    player1.reset();
                    file = new File(Environment.getExternalStorageDirectory(), "my_henghengurl.mp3");
                    try {
                        if (file.exists()) {
                            player1.setDataSource(file.getAbsolutePath());
                            player1.prepare();
                            player1.start();
                        } else {
                            String url1 = MyApplication.getServer() + "/dorraren-resource/resources/music/TJrecord/hengheng.mp3";
                            String path1 = Environment.getExternalStorageDirectory() + "/my_henghengurl.mp3";
                            httpDown(url1, path1, player1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The delay fixes how long the tap animation shows before the idle loop returns;
                // it is not tied to the clip's length.
                iv_anim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
                        animationDrawable = (AnimationDrawable) iv_anim.getBackground();
                        animationDrawable.start();
                    }
                }, 4800);
                break;
        }
    }

    /*
 * 睡觉动画方法
 * */
    public void onSleep() {
        // Chooses an animation from MainActivity.animtype: 1 plays the third animation for 2800
        // ms, and 2 plays the fourth with the eng clip for 6800 ms. Any other value does nothing.
        // mybtn is re-read here so a changed setting applies. iv_anim and player1 must exist, so
        // this works only after onCreateView.
        mybtn = (String) SPUtils.get(context, "mybtn", "");
        if (MainActivity.animtype == 1) {
            iv_anim.setBackgroundResource(R.drawable.animation_tae_amg3);
            animationDrawable3 = (AnimationDrawable) iv_anim.getBackground();
            animationDrawable3.start();
            iv_anim.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
                    animationDrawable = (AnimationDrawable) iv_anim.getBackground();
                    animationDrawable.start();
                }
            }, 2800);
        }
        if (MainActivity.animtype == 2) {
            iv_anim.setBackgroundResource(R.drawable.animation_tae_amg4);
            animationDrawable4 = (AnimationDrawable) iv_anim.getBackground();
            animationDrawable4.start();
            if (TextUtils.isEmpty(mybtn) || mybtn.equals("1")) {
                player1.reset();
                file = new File(Environment.getExternalStorageDirectory(), "my_eng.mp3");
                try {
                    if (file.exists()) {
                        player1.setDataSource(file.getAbsolutePath());
                        player1.prepare();
                        player1.start();
                    } else {
                        String url1 = MyApplication.getServer() + "/dorraren-resource/resources/music/TJrecord/eng.mp3";
                        String path1 = Environment.getExternalStorageDirectory() + "/my_eng.mp3";
                        httpDown(url1, path1, player1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            iv_anim.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
                    animationDrawable = (AnimationDrawable) iv_anim.getBackground();
                    animationDrawable.start();
                }
            }, 6800);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads stage and runs each pending refresh once: Constant.IS_FINISH triggers http3,
        // and PAGER_IS_FINISH triggers cutHttp2 for the current position. Each flag is cleared
        // right after its request is sent, so the next start does not repeat it.
        stage = (String) SPUtils.get(context, "stage", "");
        if (Constant.IS_FINISH) {
            http3();
            Constant.IS_FINISH = false;
        }
        if (Constant.PAGER_IS_FINISH) {

            cutHttp2(position);
            Constant.PAGER_IS_FINISH = false;
        }
    }

    @Override
    public void onPause() {
        // Sets MainActivity.animtype back to 1 and stops player1 when the tab is left; player, the
        // greeting player, is not stopped here.
        super.onPause();
        MobclickAgent.onPageEnd("胎教首页"); //统计页面
        MainActivity.animtype = 1;
        if (player1 != null) {
            player1.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("胎教首页"); //统计页面
    }

    /**
     * Draws the grid straight from the fragment's ret field, so replacing ret and calling
     * notifyDataSetChanged is enough to update it. It reports ret.size() + 1 cells, so ret must be
     * non-null whenever the adapter is attached.
     */
    public class ImageAdapter extends BaseAdapter {
        private Activity context;

        public ImageAdapter(Activity content) {
            context = content;
        }

        @Override
        public int getCount() {
            return ret.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Clicks look items up in ret by position, so no item or id is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every cell, and the convertView passed in is not reused.
            // Each cell gets the dingzhi_beijng background.
            View view = View.inflate(context, R.layout.grid_item,
                    null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            view.setBackgroundResource(R.drawable.dingzhi_beijng);
            TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
            // The extra last cell shows the add icon with empty text. Other cells map sign to
            // images and show the item's name; for example, sign 1 gives the first icon.
            if (position == ret.size()) {
                iv_image.setImageResource(R.drawable.add);
                tv_text.setText("");
            } else {
                iv_image.setImageResource(images[ret.get(position).sign - 1]);
                tv_text.setText(ret.get(position).name);
            }

            return view;
        }
    }
}
