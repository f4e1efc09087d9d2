/*
 * Runs a labor-stage companion screen. It steps the user through four cervical-dilation steps
 * (ratio 0 to 3) and then three later stages (process 1 to 3). Every stage or pain change posts
 * ratio, process+1 and pain through httpMusic; traverse then turns the reply into MuseList, a
 * track label and an info text. Tracks play through the MusicInterface bound from MusicService,
 * and the static handler_key receives progress messages from it to drive the seek bar. Pain and
 * no-pain presses time contractions and upload them through endTime and httpTime. A BLE device
 * picked in BleSelectDialog sends notifications that uiGotNotification maps onto the same stage,
 * pain, volume and play actions as the buttons.
 */
package org.dorraren.mamafan.activity.moudle2;

import org.dorraren.mamafan.MyApplication;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.musicAdapter;
import org.dorraren.mamafan.domain.BeanBle;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.MinPublishNote;
import org.dorraren.mamafan.domain.deliverMusic;
import org.dorraren.mamafan.utils.BleWrapper;
import org.dorraren.mamafan.utils.BleWrapperUiCallbacks;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MusicInterface;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.Util;
import org.dorraren.mamafan.widget.BleSelectDialog;

/**
 * @Description: 分娩工具
 */
public class DeliverToolNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BleWrapperUiCallbacks, BleSelectDialog.BleSelectDialogListener {
    /**
     * Stage backgrounds for the later stages, indexed by process - 1, so process 1 uses the first
     * entry; name and introduce below use the same indexing.
     */
    private Integer[] images = new Integer[]{R.drawable.tool_back2, R.drawable.tool_back3, R.drawable.tool_back4};
    private String[] name = new String[]{"第二产程", "第三产程", "第四产程"};
    private String[] introduce = new String[]{"第二产程介绍", "第三产程介绍", "第四产程介绍"};
    /**
     * Dilation backgrounds indexed directly by ratio 0 to 3; ratio must be below 4 wherever this
     * array is read.
     */
    private Integer[] ratioImg = new Integer[]{R.drawable.tool_back_1, R.drawable.tool_back_2, R.drawable.tool_back_3, R.drawable.tool_back_4};
    private PopupWindow popupWindow;
    private TextView tv_closs;// 关闭
    private ListView lv_list;// 列表
    /**
     * Index into MuseList of the current track. It is static so the static handler_key path
     * through playNext sees the same value, and traverse resets it to 0 whenever a new list
     * arrives.
     */
    private static int listPosition = 0; // 歌曲列表中的位置索引
    /**
     * Set in onCreate so that handler_key, which is static and holds no activity reference, can
     * cast it back and call playNext.
     */
    private static Context instance;
    /**
     * Current playlist, cleared and refilled by traverse from each server reply; the popup adapter
     * and all next, previous and item-click paths index into it.
     */
    private static ArrayList<deliverMusic.ResourceInfo> MuseList = new ArrayList<deliverMusic.ResourceInfo>();
    private musicAdapter adapter;
    /**
     * The seek bar and the two time labels are static because handler_key, a static nested class,
     * writes to them directly on each progress message.
     */
    private static SeekBar sb;
    private static TextView currentTime_tv;
    private static TextView totalTime_tv;
    private ImageButton btn_play;
    private ImageButton btn_pause;
    private ImageButton btn_playPre;
    private ImageButton btn_playNext;
    private ImageButton ib_deliver_list;
    /**
     * Playback control from the bound service; it stays null until onServiceConnected runs.
     */
    private MusicInterface mi;
    private ServiceConnection serviceconnection;
    private Intent intent;
    /**
     * Message code that mHandler treats as a request to connect every device in the bundled
     * "need_connect_list".
     */
    public static final int CONNECT_WHAT = 1;
    /**
     * Full URL of the selected track: the MainActivity.getMusic() prefix followed by the track's
     * resourceUrl. When a reply carries no resources, it keeps the previous track's URL.
     */
    private String MuseUrl;
    private deliverMusic.Info info;
    /**
     * First resource group of the last reply; the popup only installs its adapter once this is
     * non-null.
     */
    private List<deliverMusic.ResourceInfo> ResourceInfo;
    /**
     * Second resource group, merged into MuseList only at ratio 0 and process 0.
     */
    private List<deliverMusic.ResourceInfo> ResourceInfo2;
    private deliverMusic.Ret musicRet;
    /**
     * True after a pause, so the next play request resumes the paused track instead of restarting
     * MuseUrl; any stage change or track switch clears it.
     */
    private boolean needStart;
    /**
     * Set by playBtn and not cleared in this class; together with type "1" it decides whether
     * leaving the screen reports the childbirth state through numHttp.
     */
    private boolean isPlay;
    private Button bt_ratio1;//阈值1
    private Button bt_ratio2;
    private Button bt_ratio3;
    private Button bt_ratio4;//阈值4
    private ImageButton ib_back;
    private ImageButton ib_nopain;
    private ImageButton ib_pain;
    /**
     * 0 while in the dilation steps, 1 to 3 for the later stages, and 4 opens
     * DeliveryResultActivity. The server always receives process + 1.
     */
    private int process;//产程阶段
    /**
     * Dilation step 0 to 3. The next-stage button keeps incrementing it past 3: ratio 4 gives
     * process 1, ratio 5 gives process 2, ratio 6 gives process 3, and ratio 7 finishes.
     */
    private int ratio;//宫口扩张阶段
    private int pain;//疼痛：1-有， 0-没有
    //产程
    private TextView tv_message;//宫缩信息
    private TextView tv_introduce;//产程阶段介绍
    private ImageView iv_tool_back_1;
    private ImageView iv_tool_back_2;
    private Button ib_pro_process;
    private Button ib_next_process;
    private Button ib_deliver_help;
    private TextView tv_proress_introduce;
    private TextView tv_song;
    private LinearLayout ll_one;
    //没有
    private LinearLayout ll_no_one;
    private TextView tv_ratio;//宫口扩张范围
    private TextView tv_ratio_2;//产程名称
    /**
     * Overwritten in initDate from the pregnancy week, so the intent extra read there never
     * survives: "1" from week 36 on, otherwise "0".
     */
    private String type;
    private Integer week;//孕周
    /**
     * Wall-clock milliseconds when the current contraction was marked as painful.
     */
    private long init_timer;// 开始时间
    /**
     * Wall-clock milliseconds when the last contraction ended; it stays 0 until the first end,
     * which is how the first interval is skipped.
     */
    private long current_timer;// 结束时间
    /**
     * Milliseconds from the previous contraction's end to the current one's start, uploaded in
     * seconds by httpTime.
     */
    private int interval_time;// 间隔时间
    /**
     * Length of the last contraction in milliseconds, computed in endTime.
     */
    private int c_nTime;// 宫缩持续时间
    /**
     * Filled only by the asynchronous reply to isTime(); until that reply arrives it is false, so
     * every gated action shows the time dialog.
     */
    private boolean isTime;//是否在正式分娩时间内
    /**
     * When 1, traverse starts playback as soon as the new track list arrives. Stage changes set it
     * to 0 so the new list loads paused, and pain changes set it to 1 so it autoplays.
     */
    private int ispain;//判断疼痛还是不疼痛

    /**
     * android语音播放
     */
    private SoundPool sp;
    /**
     * Sample id returned by SoundPool.load and replayed by playSound as click feedback for device
     * commands.
     */
    private int music;
    public AudioManager audiomanage;

    /**
     * 蓝牙
     */
    private final static String TAG = "DeliverToolNewActivity";
    // Bluetooth
    private static final int ENABLE_BT_REQUEST_ID = 1;// 打开蓝牙请求
    private static final String MAC = "20:C3:8F:8D:0A:B6";
    /**
     * Five seconds, after which addScanningTimeout stops the BLE scan.
     */
    private static final long SCANNING_TIMEOUT = 5 * 1000; // 扫描超过5秒后停止
    private BleWrapper mBleWrapper = null;// 封装类，下面可以直接使用
    public String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";  //自定义服务uuid
    public String UUID_CHAR_READ1 = "0000fff6-0000-1000-8000-00805f9b34fb";//自定义指令uuid
    private BluetoothGattCharacteristic mBluetoothGatt1;
    /**
     * Last notification payload, rendered as concatenated signed decimal bytes before it is parsed
     * to an int.
     */
    private String strValue = "";
    /**
     * Cleared when the scan timeout fires.
     */
    private boolean mScanning = true;// 正在扫描
    private ArrayList<BeanBle> beans;
    private BleSelectDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_tool_new);
        instance = this;
        // Pool of up to 10 simultaneous streams on the system stream, used only for the short
        // click sound.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(this, R.raw.ble_click_sound, 1);
        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The service is both started and bound, so it keeps running independently of the binding;
        // onDestroy stops it explicitly after unbinding.
        intent = new Intent(this, MusicService.class);
        startService(intent);
        serviceconnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder returned by MusicService is used directly as the MusicInterface, so
                // that service must hand back an object implementing it.
                mi = (MusicInterface) service;
            }
        };
        bindService(intent, serviceconnection, BIND_AUTO_CREATE);
        // Views must be looked up before initDate, because initDate changes ib_deliver_help's
        // visibility directly.
        initView();
        initDate();
    }

    /**
     * 页面组件初始化
     */
    private void initView() {
        sb = (SeekBar) findViewById(R.id.playback_seekbar);
        currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
        totalTime_tv = (TextView) findViewById(R.id.totalTime_tv);
        btn_pause = (ImageButton) findViewById(R.id.btn_pause);
        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_playPre = (ImageButton) findViewById(R.id.btn_playPre);
        btn_playNext = (ImageButton) findViewById(R.id.btn_playNext);
        btn_playNext.setOnClickListener(this);
        btn_playPre.setOnClickListener(this);
        ib_deliver_list = (ImageButton) findViewById(R.id.ib_deliver_list);
        ib_deliver_list.setOnClickListener(this);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        ib_nopain = (ImageButton) findViewById(R.id.ib_nopain);
        ib_pain = (ImageButton) findViewById(R.id.ib_pain);
        // Starts in the no-pain state to match the default pain = 0.
        ib_nopain.setSelected(true);
        ib_nopain.setOnClickListener(this);
        ib_pain.setOnClickListener(this);
        bt_ratio1 = (Button) findViewById(R.id.bt_ratio1);
        bt_ratio2 = (Button) findViewById(R.id.bt_ratio2);
        bt_ratio3 = (Button) findViewById(R.id.bt_ratio3);
        bt_ratio4 = (Button) findViewById(R.id.bt_ratio4);
        btn_scan = (Button) findViewById(R.id.btn_scan);
        bt_ratio1.setOnClickListener(this);
        bt_ratio2.setOnClickListener(this);
        bt_ratio3.setOnClickListener(this);
        bt_ratio4.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        iv_tool_back_1 = (ImageView) findViewById(R.id.iv_tool_back_1);
        ib_pro_process = (Button) findViewById(R.id.ib_pro_process);
        ib_next_process = (Button) findViewById(R.id.ib_next_process);
        ib_pro_process.setOnClickListener(this);
        ib_next_process.setOnClickListener(this);
        ib_deliver_help = (Button) findViewById(R.id.ib_deliver_help);
        // The previous-stage button starts disabled because ratio starts at 0 and there is nothing
        // to step back to.
        ib_deliver_help.setEnabled(false);
        ib_pro_process.setEnabled(false);
        ib_next_process.setEnabled(true);
        tv_proress_introduce = (TextView) findViewById(R.id.tv_proress_introduce);
        tv_song = (TextView) findViewById(R.id.tv_song);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_no_one = (LinearLayout) findViewById(R.id.ll_no_one);
        tv_ratio = (TextView) findViewById(R.id.tv_ratio);
        // Initial label for ratio 0, the same text the first ratio button sets.
        tv_ratio.setText("<1cm");
        tv_message = (TextView) findViewById(R.id.tv_message);
        iv_tool_back_2 = (ImageView) findViewById(R.id.iv_tool_back_2);
        tv_ratio_2 = (TextView) findViewById(R.id.tv_ratio_2);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // Reports the childbirth state only when playback has started at least once and
                // the week made type "1".
                if (isPlay && type.equals("1")) {
                    numHttp();
                }
                DeliverToolNewActivity.this.finish();
                break;
            case R.id.btn_playPre:
                // Every playback path uses the same gate order: login, then activation, then the
                // server-side time flag, then a week from 28 to 43 inclusive.
                if (!isLogin()) {
                    showLoginDialog();
                } else if (!isActivited()) {
                    ToActivityUtil.toNextActivity(context, PayCodeActivity.class);
                } else if (!isTime) {
                    showTimeDialog();
                } else if (week >= 28 && week <= 43) {
                    // With no tracks loaded there is nothing to step back to, so the click does
                    // nothing.
                    if (MuseList.isEmpty()) {
                        break;
                    }
                    needStart = false;
                    // Stepping back wraps around: with 5 tracks, index 0 moves to index 4, while
                    // index 3 simply moves to 2.
                    if (listPosition == 0) {
                        listPosition = MuseList.size() - 1;
                        MuseUrl = MainActivity.getMusic() + MuseList.get(listPosition).resourceUrl;
                        tv_song.setText(MuseList.get(listPosition).displayName);
                        mi.play(MuseUrl, handler);
                    } else {
                        listPosition--;
                        MuseUrl = MainActivity.getMusic() + MuseList.get(listPosition).resourceUrl;
                        tv_song.setText(MuseList.get(listPosition).displayName);
                        mi.play(MuseUrl, handler);
                    }
                    playBtn();
                } else {
                    MyToast.showShort(context, "此功能仅针对28周以上43周以下的孕妈妈开放");
                }
                break;
            case R.id.btn_playNext:
                if (!isLogin()) {
                    showLoginDialog();
                } else if (!isActivited()) {
                    ToActivityUtil.toNextActivity(context, PayCodeActivity.class);
                } else if (!isTime) {
                    showTimeDialog();
                } else if (week >= 28 && week <= 43) {
                    // playNext indexes MuseList, so it is only called when the list holds at least
                    // one track.
                    if (!MuseList.isEmpty()) {
                        playNext();
                        playBtn();
                    }
                } else {
                    MyToast.showShort(context, "此功能仅针对28周以上43周以下的孕妈妈开放");
                }
                break;
            case R.id.btn_scan:
                // BLE central APIs need Android 4.3, API level 18, or later.
                if (Util.getAndroidOSVersion() >= 18) {// 4.3及以上系统
                    clickScanBtn();
                } else {
                    MyToast.showShort(context, "暂不支持4.3以下的系统");
                }
                break;

            case R.id.bt_ratio1:
                // Acts only when the user picks a different dilation step. It resets the progress
                // display, pauses playback, and clears ispain so the new list arrives paused. The
                // request still sends process + 1 from the current process value.
                if (ratio != 0) {
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_1);
                    ratio = 0;
                    tv_ratio.setText("<1cm");
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                }
                break;
            case R.id.bt_ratio2:
                if (ratio != 1) {
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_2);
                    tv_ratio.setText("1-3cm");
                    ratio = 1;
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                }
                break;
            case R.id.bt_ratio3:
                if (ratio != 2) {
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_3);
                    tv_ratio.setText("3-6cm");
                    ratio = 2;
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                }
                break;
            case R.id.bt_ratio4:
                if (ratio != 3) {
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_4);
                    tv_ratio.setText("6-10cm");
                    ratio = 3;
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                }
                break;
            case R.id.ib_nopain://不疼
                // Only a change from pain to no pain counts. endTime runs first so the finished
                // contraction is timed and uploaded before nopain requests the new music; ispain =
                // 1 makes that music autoplay.
                if (pain != 0) {
                    endTime();
                    ispain = 1;
                    nopain();
                }
                break;
            case R.id.ib_pain://疼
                if (!isLogin()) {
                    showLoginDialog();
                } else if (!isActivited()) {
                    ToActivityUtil.toNextActivity(context, PayCodeActivity.class);
                } else if (!isTime) {
                    showTimeDialog();
                } else if (week >= 28 && week <= 43) {
                    // Only a change into pain starts a contraction. Example: the last contraction
                    // ended at 100000 ms and pain is pressed at 160000 ms, so interval_time is
                    // 60000, later uploaded as 60.
                    if (pain != 1) {
                        init_timer = System.currentTimeMillis();
                        if (current_timer != 0) {
                            interval_time = (int) (init_timer - current_timer);
                        }
                        ispain = 1;
                        pain();
                    }
                } else {
                    MyToast.showShort(context, "此功能仅针对28周以上43周以下的孕妈妈开放");
                }
                break;
            case R.id.ib_deliver_list://弹出
                // The anchor view only supplies a window token, because showAtLocation places the
                // popup at the bottom centre.
                showPopupWindow(ib_pro_process);
                break;

            case R.id.ib_pro_process://产程
                // At the first dilation step there is nothing earlier, so the button just disables
                // itself.
                if (ratio <= 0) {
                    ib_pro_process.setEnabled(false);
                    break;
                }
                ispain = 0;
                refurbish();
                mi.pause();
                needStart = false;
                pauseBtn();
                // Trace: ratio 4 (process 1) becomes 3, so process returns to 0 and the dilation
                // layout is shown again. Ratio 6 (process 3) becomes 5, so process becomes 2 and
                // images[1] and name[1] are shown.
                ratio--;
                if (ratio == 0) {
                    ib_pro_process.setEnabled(false);
                }
                if (ratio < 4) {
                    process = 0;
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                    iv_tool_back_1.setBackgroundResource(ratioImg[ratio]);
                    ll_one.setVisibility(View.VISIBLE);
                    ll_no_one.setVisibility(View.GONE);
                } else {
                    process--;
                    // Later stages always send ratio "0" and pain "0"; only the stage number
                    // changes.
                    httpMusic("0", "" + (process + 1), "0");
                    iv_tool_back_2.setBackgroundResource(images[process - 1]);
                    tv_ratio_2.setText(name[process - 1]);
                    tv_proress_introduce.setText(introduce[process - 1]);
                }
                // Any backward step undoes the "baby born" label set at process 3 and re-enables
                // forward stepping.
                ib_next_process.setText("下一阶段");
                ib_next_process.setEnabled(true);//产程显示
                break;
            case R.id.ib_next_process://产程
                ispain = 0;
                refurbish();
                mi.pause();
                needStart = false;
                pauseBtn();
                // Trace: ratio 3 becomes 4, so process goes from 0 to 1 and the layout switches to
                // the stage view with images[0]. Ratio 6 becomes 7, so process reaches 4 and the
                // result screen opens.
                ratio++;
                if (ratio > 3) {
                    process++;
                    // Process 4 has no entry in images, so the screen is left before any index of
                    // process - 1 is read.
                    if (process == 4) {
                        ToActivityUtil.toNextActivity(this, DeliveryResultActivity.class);
                        finish();
                        break;
                    }
                    ll_one.setVisibility(View.GONE);
                    ll_no_one.setVisibility(View.VISIBLE);
                    iv_tool_back_2.setBackgroundResource(images[process - 1]);
                    tv_ratio_2.setText(name[process - 1]);
                    tv_proress_introduce.setText(introduce[process - 1]);
                    httpMusic("0", "" + (process + 1), "0");
                } else {
                    process = 0;
                    iv_tool_back_1.setBackgroundResource(ratioImg[ratio]);
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                }
                // At the last stage the next press finishes the flow, so the button text announces
                // the birth instead.
                if (process == 3) {
                    ib_next_process.setText("宝宝已出生");
                }
                ib_pro_process.setEnabled(true);
                break;
            case R.id.tv_closs://关闭popupWindow
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 上传正式分娩状态
     */
    private void numHttp() {
        // Sends only the user, the client and the pid; the reply is only logged, and a failure is
        // ignored.
        CommonQEntity entity = new CommonQEntity();
        entity.setUserId(userId);
        entity.setClientId(clientId);
        entity.setPid("psetChildbirthState");
        String json = gs.toJson(entity);
        Logger.i(TAG, "正式分娩：" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "正式分娩：" + json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 是否在正式分娩时间内
     */
    private boolean isTime() {
        // The request runs asynchronously with a 10 second timeout. The callback updates the
        // isTime field later, so the returned value is whatever the field held when the request
        // was sent; initDate does not use it.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.configTimeout(10 * 1000);
        CommonQEntity entity = new CommonQEntity();
        entity.setUserId(userId);
        entity.setClientId(clientId);
        entity.setChildbirthType("2");//2是正式分娩状态设置
        entity.setPid("pchildbirthState");
        String json = gs.toJson(entity);
        Logger.i(TAG, "时间：" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                isTime = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = new String(responseInfo.result);
                Logger.i(TAG, "上传时间下发资源：" + json);
                MinPublishNote rets = gs.fromJson(json, MinPublishNote.class);
                // A ret of "0" means outside the allowed time; any other ret enables the gated
                // features.
                if (rets.ret.equals("0")) {
                    isTime = false;
                } else {
                    isTime = true;
                }
            }
        });
        return isTime;
    }

    /**
     * 宫缩结束时间
     */
    private void endTime() {
        current_timer = System.currentTimeMillis();
        c_nTime = (int) (current_timer - init_timer);
        // Only contractions of up to 5 minutes (300000 ms) are uploaded. Example: pain from
        // 08:00:00 to 08:01:30 gives c_nTime 90000, which is uploaded.
        if (c_nTime <= 5 * 60 * 1000) {
            httpTime();
        }
    }

    /**
     * 上传时间
     */
    private void httpTime() {
        CommonQEntity entity = new CommonQEntity();
        // Carries the current dilation step together with the start and end times formatted from
        // the two millisecond timestamps.
        entity.setRatio(ratio + "");
        entity.setUserId(userId);
        entity.setClientId(clientId);
        entity.setPid("p2001");
        entity.setStratTime(MyDateUtils.getnytsfmTime(init_timer + ""));
        entity.setEndTime(MyDateUtils.getnytsfmTime(current_timer + ""));
        // Integer division truncates to whole seconds, so 90500 ms is sent as 90 and an interval
        // under one second as 0.
        entity.setDuration(c_nTime / 1000 + "");
        entity.setIntervalTime(interval_time / 1000 + "");
        String json = gs.toJson(entity);
        Logger.i(TAG, "上传时间请求资源：" + json);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "上传时间下发资源：" + json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 显示弹出框
     */
    private void showPopupWindow(View parent) {
        View view = View.inflate(this, R.layout.pupupwindow_list, null);
        tv_closs = (TextView) view.findViewById(R.id.tv_closs);
        lv_list = (ListView) view.findViewById(R.id.lv_list);
        // The list stays empty until the first server reply has set ResourceInfo; after that it
        // shows the whole MuseList, including any second group.
        if (ResourceInfo != null) {
            adapter = new musicAdapter(MuseList, this);
            lv_list.setAdapter(adapter);
        }
        lv_list.setOnItemClickListener(this);
        tv_closs.setOnClickListener(this);
        popupWindow = new PopupWindow(this);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Full screen width and one third of the screen height.
        int xPos = manager.getDefaultDisplay().getWidth();
        int ypos = manager.getDefaultDisplay().getHeight() / 3;
        popupWindow.setWidth(xPos);
        popupWindow.setHeight(ypos);
        // 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        // 设置弹框外可点击
        popupWindow.setOutsideTouchable(true);
        // 设置弹窗内容view
        popupWindow.setContentView(view);
        // 设置弹窗位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 重置播放进度
     */
    private void refurbish() {
        // Clears the progress display before a new track list loads, because handler_key only
        // refreshes it while a track plays.
        sb.setProgress(0);
        currentTime_tv.setText("00:00:00");
        totalTime_tv.setText("00:00:00");
    }

    /**
     * Marks the contraction as painful and requests the painful-state music for the current step;
     * because callers set ispain to 1 first, traverse autoplays it.
     */
    private void pain() {
        ib_nopain.setSelected(false);
        ib_pain.setSelected(true);
        pain = 1;
        httpMusic(ratio + "", (process + 1) + "", pain + "");
    }

    /**
     * Reverts to the no-pain selection and requests the matching music; both pain and nopain send
     * the same ratio and process values, with only the pain flag changing.
     */
    private void nopain() {
        pain = 0;
        ib_pain.setSelected(false);
        ib_nopain.setSelected(true);
        httpMusic(ratio + "", (process + 1) + "", pain + "");
    }

    /**
     * 初始化
     */
    private void initDate() {
        // The first request is always dilation step 0, stage 1, no pain, which matches the initial
        // view state.
        httpMusic("0", "1", "0");
        isTime();
        type = getIntent().getStringExtra("type");
        // The pregnancy day is converted to a list whose first element is used as the completed
        // week.
        int day = PregnancyCalculation.getPregnancyDayByYCQ(context);
        List<Integer> list = PregnancyCalculation.getWeekAndroidDay(day);
        week = list.get(0);
        if (week >= 36) {
            type = "1";
            ib_deliver_help.setVisibility(View.VISIBLE);
        } else {
            type = "0";
            ib_deliver_help.setVisibility(View.GONE);
        }
    }

    /**
     * 解析下发的资源列表
     */
    private void traverse(deliverMusic.Ret musicRet) {
        // Position and list are reset before parsing, so an index from the previous list can never
        // point into the new one.
        listPosition = 0;//保存歌曲列表当前索引的位置
        MuseList.clear();
        info = musicRet.info;
        // The info text goes to the contraction message in the dilation steps and to the stage
        // introduction in the later stages.
        if (info.info != null) {
            if (process == 0) {
                tv_message.setText(info.info);
            } else {
                tv_introduce.setText(info.info);
            }
        }
        // An empty or missing resList leaves MuseList empty and MuseUrl and the track label
        // unchanged.
        if (musicRet.resList != null && musicRet.resList.size() != 0) {
            ResourceInfo = musicRet.resList.get(0).resourceInfo;
            MuseList.addAll(ResourceInfo);
            //仅第一阶段追加第二组资源
            if (ratio == 0 && process == 0 && musicRet.resList.size() > 1) {
                ResourceInfo2 = musicRet.resList.get(1).resourceInfo;
                MuseList.addAll(ResourceInfo2);
            }
            // Selects the first track, which assumes the first group is not empty.
            MuseUrl = MainActivity.getMusic() + MuseList.get(0).resourceUrl;
            tv_song.setText(MuseList.get(0).displayName);
        }
        // Autoplay happens only after pain changes; stage changes set ispain to 0 beforehand.
        if (ispain == 1) {
            mi.play(MuseUrl, handler);
            playBtn();
        }
    }

    /**
     * 上传当前产程，获取对应的音乐
     */
    private void httpMusic(final String ratio, final String process, final String pain) {
        // The parameters are strings that shadow the fields of the same name, so the request
        // carries exactly what the caller passed, not the current field values.
        if (!isFinishing()) {
            progressDialog.show();
        }
        CommonQEntity entity = new CommonQEntity();
        entity.setUserId(userId);
        entity.setClientId(clientId);
        entity.setPid("p2000");
        entity.setRatio(ratio);
        entity.setProcess(process);//产程1234，没有开始是0
        entity.setPain(pain);
        String json = gs.toJson(entity);
        try {
            stringEntity = new StringEntity(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                if (DeliverToolNewActivity.this != null && !DeliverToolNewActivity.this.isFinishing()) {
                    progressDialog.dismiss();
                }
                // The reply is handed to traverse only when it contains a ret object; otherwise
                // the playlist stays as it was.
                deliverMusic fromJson = gs.fromJson(json, deliverMusic.class);
                musicRet = fromJson.ret;
                if (musicRet != null) {
                    traverse(musicRet);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the playlist and labels keep their previous contents and only a
                // network toast is shown.
                progressDialog.dismiss();
                MyToast.showShort(DeliverToolNewActivity.this, "网络异常请检查网络");
            }
        });
    }

    /**
     * 播放
     */
    public synchronized void play(View v) {
        if (!isLogin()) {
            showLoginDialog();
        } else if (!isActivited()) {
            ToActivityUtil.toNextActivity(context, PayCodeActivity.class);//支付激活码
        } else if (!isTime) {
            showTimeDialog();
        } else if (week >= 28 && week <= 43) {
            // After a pause the service resumes the paused track; otherwise MuseUrl is started
            // from the beginning.
            if (needStart) {
                continuePlay(v);
                needStart = false;
            } else {
                mi.play(MuseUrl, handler);
                playBtn();
            }
        } else {
            MyToast.showShort(context, "此功能仅针对28周以上43周以下的孕妈妈开放");
        }
    }

    /**
     * 暂停
     */
    public void pause(View v) {
        // Marks the track as paused so the next play call resumes it.
        mi.pause();
        needStart = true;
        pauseBtn();
    }

    /**
     * 继续播放
     */
    public void continuePlay(View v) {
        mi.continuePlay();
        playBtn();
    }

    /**
     * Swaps the two buttons so play is visible. uiGotNotification reads this visibility to decide
     * whether its toggle means play or pause.
     */
    private void pauseBtn() {
        btn_pause.setVisibility(View.GONE);
        btn_play.setVisibility(View.VISIBLE);
    }

    /**
     * Also records that playback has started, which affects whether leaving the screen reports the
     * childbirth state.
     */
    private void playBtn() {
        isPlay = true;
        btn_pause.setVisibility(View.VISIBLE);
        btn_play.setVisibility(View.GONE);
    }

    /**
     * 列表下一个
     */
    private void playNext() {
        needStart = false;
        // Wraps around at the end: with 3 tracks, index 2 goes back to 0, while index 0 moves to
        // 1.
        if (listPosition == MuseList.size() - 1) {
            MuseUrl = MainActivity.getMusic() + MuseList.get(0).resourceUrl;
            tv_song.setText(MuseList.get(0).displayName);
            mi.play(MuseUrl, handler);
            listPosition = 0;
        } else {
            listPosition++;
            MuseUrl = MainActivity.getMusic() + MuseList.get(listPosition).resourceUrl;
            tv_song.setText(MuseList.get(listPosition).displayName);
            mi.play(MuseUrl, handler);
        }
    }

    /**
     * One static handler is shared by every play call and passed to the service, which posts
     * progress and end-of-track messages to it.
     */
    public static Handler handler = new handler_key();

    static class handler_key extends Handler {
        private int duration;
        private int currentPostion;

        @Override
        public void handleMessage(Message msg) {// 信息接收
            // arg1 == 1 advances to the next track through the activity stored in instance; the
            // progress fields are still read from the same message afterwards.
            if (msg.arg1 == 1) {
                ((DeliverToolNewActivity) instance).playNext();
            }
            Bundle bundle = msg.getData();
            // Each message's bundle carries the track length and the current position under these
            // keys; both become the seek bar range and value and are formatted by
            // MyDateUtils.calculatTime.
            duration = bundle.getInt("duration");
            currentPostion = bundle.getInt("currentPostion");
            sb.setMax(duration);
            sb.setProgress(currentPostion);
            String currenttime = MyDateUtils.calculatTime(currentPostion);
            String hms = MyDateUtils.calculatTime(duration);
            currentTime_tv.setText(currenttime);
            totalTime_tv.setText(hms);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops, unbinds and stops the service only if the binding completed; without mi there was
        // no connection to undo.
        if (serviceconnection != null && mi != null) {
            mi.stop();
            unbindService(serviceconnection);
            stopService(intent);
        }
        // Releases the BLE connection and resources if a scan was ever started.
        if (mBleWrapper != null) {
            mBleWrapper.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. The screen finishes first, then numHttp posts the childbirth
        // state under the same condition as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (isPlay && type.equals("1")) {
                numHttp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays the tapped entry and makes it the current position, so next and previous continue
        // from there.
        popupWindow.dismiss();
        MuseUrl = MainActivity.getMusic() + MuseList.get(position).resourceUrl;
        tv_song.setText(MuseList.get(position).displayName);
        mi.play(MuseUrl, handler);
        listPosition = position;
        playBtn();
    }

    /**
     * 蓝牙部分
     */
    private Button btn_scan;


    /**
     * 打开蓝牙时,获取到封装后的对象
     */
    private void initBle() {
        // A new wrapper is created on every scan press; it initializes only when Bluetooth is
        // already on.
        mBleWrapper = new BleWrapper(this, this);
        mBleWrapper.stopMonitoringRssiValue();
        if (mBleWrapper.isBtEnabled()) {
            mBleWrapper.initialize();
        }
    }

    /**
     * 判断蓝牙启动
     */
    private boolean isOpenBle() {
        // Also returns true when it has only asked the user to enable Bluetooth, so true does not
        // guarantee the adapter is ready.
        boolean flag = false;
        if (mBleWrapper.isBtEnabled()) {
            if (mBleWrapper.initialize()) {
                flag = true;
            }
        } else {// 手动请求用户打开蓝牙
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
            flag = true;
        }
        return flag;
    }

    /**
     * 连接蓝牙
     */
    private synchronized void connectBle(String mac) {
        if (mBleWrapper != null) {
            // The toast reflects only the boolean returned by connect, not a completed GATT
            // connection.
            boolean connect = mBleWrapper.connect(mac);
            if (connect) {
                Toast.makeText(this, "连接成功!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "连接失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        String deviceName = device.getName();
        String address = device.getAddress();//地址
        Log.i("DeliverToolNewActivity", "设备名称：" + deviceName);
        BeanBle bean = new BeanBle();
        bean.setName(deviceName);
        bean.setAddress(address);
        // Devices are keyed by name in the dialog's shared map, so a second device with the same
        // name replaces the first.
        if (BleSelectDialog.hash_beans != null) {
            BleSelectDialog.hash_beans.put(deviceName, bean);
        }
    }

    /**
     * 判断列表最后一项是否与给定名称同名
     */
    private synchronized boolean isHasValue(ArrayList<BeanBle> beans, String name) {
        // flag is overwritten on each pass, so only the last element's comparison survives. For
        // names [a, b] and name a the result is false; for [b, a] it is true. An empty list gives
        // false.
        boolean flag = false;
        if (beans.size() > 0) {
            for (BeanBle bean : beans) {
                if (bean.getName().equals(name)) {
                    Log.i(TAG, bean.getName() + "和" + name + "返回true");
                    flag = true;
                    continue;
                } else {
                    Log.i(TAG, bean.getName() + "和" + name + "返回false");
                    flag = false;
                }
            }
            return flag;
        } else {
            flag = false;
            return flag;
        }
    }

    @Override
    public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device) {//连接
    }

    @Override
    public void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device) {//断开连接
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {//发现服务
        Log.i("DeliverToolNewActivity", "uiAvailableServices()");
        // Keeps the read characteristic of the service whose UUID matches UUID_SERVICE and ignores
        // every other service.
        for (BluetoothGattService service : services) {
            Log.i("DeliverToolNewActivity", "uuid:"
                    + service.getUuid());
            if (service.getUuid().equals(UUID.fromString(UUID_SERVICE))) {
                mBluetoothGatt1 = service
                        .getCharacteristic(UUID.fromString(UUID_CHAR_READ1));
            }
        }
        // Enabling notification on that characteristic is what makes later values arrive in
        // uiGotNotification.
        if (mBluetoothGatt1 != null) {
            mBleWrapper.setNotificationForCharacteristic(mBluetoothGatt1, true);
        }
    }

    @Override
    public void uiCharacteristicForService(BluetoothGatt gatt,
                                           BluetoothDevice device, BluetoothGattService service,
                                           List<BluetoothGattCharacteristic> chars) {
    }

    @Override
    public void uiCharacteristicsDetails(BluetoothGatt gatt,
                                         BluetoothDevice device, BluetoothGattService service,
                                         BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt,
                                            BluetoothDevice device, BluetoothGattService service,
                                            BluetoothGattCharacteristic ch, String strValue, int intValue,
                                            byte[] rawValue, String timestamp) {

    }

    /**
     * 音量减一声
     */
    private void volumeDown() {
        // 降低音量，调出系统音量控制
        audiomanage.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 音量加一声
     */
    private void volumeUp() {
        // 提高音量，调出系统音量控制
        audiomanage.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 接到响应消息后执行
     */
    @SuppressLint("NewApi")
    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device,
                                  BluetoothGattService service,
                                  BluetoothGattCharacteristic characteristic) {
        // Each byte is appended as its signed decimal text with no separator. Example: a single
        // byte -95 gives "-95", and bytes 1 and 2 give "12".
        byte[] rawValue = characteristic.getValue();
        if (rawValue.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(rawValue.length);
            for (byte byteChar : rawValue) {
                stringBuilder.append(byteChar);
            }
            strValue = stringBuilder.toString();
        }
        // Taking the absolute value makes -95 and 95 select the same command.
        final int abs = Math.abs(Integer.valueOf(strValue));
        Log.i(TAG, "值" + abs);
        // The commands change views and start network requests, so they are posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Codes 95, 94, 93 and 92 select ratio 0, 1, 2 and 3, just like the four ratio
                // buttons, and add the click sound; a code for the step already selected does
                // nothing.
                if (abs == 95) {
                    Log.i(TAG, "1产程");
                    if (ratio == 0) {
                        return;
                    }
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_1);
                    ratio = 0;
                    tv_ratio.setText("<1cm");
                    playSound();
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                } else if (abs == 94) {
                    Log.i(TAG, "2产程");
                    if (ratio == 1) {
                        return;
                    }
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_2);
                    tv_ratio.setText("1-3cm");
                    ratio = 1;
                    playSound();
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                } else if (abs == 93) {
                    Log.i(TAG, "3产程");
                    if (ratio == 2) {
                        return;
                    }
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_3);
                    tv_ratio.setText("3-6cm");
                    ratio = 2;
                    playSound();
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                } else if (abs == 92) {
                    Log.i(TAG, "4产程");
                    if (ratio == 3) {
                        return;
                    }
                    refurbish();
                    mi.pause();
                    needStart = false;
                    pauseBtn();
                    ispain = 0;
                    iv_tool_back_1.setBackgroundResource(R.drawable.tool_back_4);
                    tv_ratio.setText("6-10cm");
                    ratio = 3;
                    playSound();
                    httpMusic(ratio + "", (process + 1) + "", pain + "");
                } else if (abs == 64) {
                    volumeUp();
                    playSound();
                    Log.i(TAG, "音量++");
                } else if (abs == 63) {
                    volumeDown();
                    playSound();
                    Log.i(TAG, "音量--");
                } else if (abs == 79) {
                    Log.i(TAG, "疼");
                    if (pain == 1) {
                        return;
                    } else {
                        init_timer = System.currentTimeMillis();
                        if (current_timer != 0) {//第一次宫缩时间为空
                            interval_time = (int) (init_timer - current_timer);
                        }
                        ispain = 1;
                        pain();
                        playSound();
                    }
                } else if (abs == 80) {
                    if (pain == 0) {
                        return;
                    } else {
                        endTime();
                        ispain = 1;
                        nopain();
                        Log.i(TAG, "不疼");
                        playSound();
                    }
                } else if (abs == 48) {
                    playSound();
                    // 播放、暂停
                    if (btn_play.isShown()) {
                        if (needStart) {
                            mi.continuePlay();
                            playBtn();
                            needStart = false;
                            return;
                        } else {
                            mi.play(MuseUrl, handler);
                            playBtn();
                        }
                    } else if (btn_pause.isShown()) {
                        mi.pause();
                        needStart = true;
                        pauseBtn();
                    }
                }
                Log.i(TAG, strValue + "-------" + strValue);
            }
        });
    }

    /**
     * android语音播放、
     */
    public synchronized void playSound() {
        // 左右声道音量1.0，优先级0，不循环，正常速率
        sp.play(music, 1, 1, 0, 0, 1);
    }

    @Override
    public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device,
                                  BluetoothGattService service,
                                  BluetoothGattCharacteristic ch, String description) {

    }

    @Override
    public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device,
                              BluetoothGattService service,
                              BluetoothGattCharacteristic ch, String description) {

    }

    @Override
    public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device,
                                   int rssi) {

    }

    /**
     * 扫描界面
     */
    public void clickScanBtn() {
        // After initBle, mBleWrapper is never null, so the later isBtEnabled check cannot
        // dereference null.
        initBle();
        // 确保蓝牙打开
        if (mBleWrapper == null || !mBleWrapper.isBtEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        } else {
            mBleWrapper.initialize();
        }
        if (mBleWrapper.isBtEnabled()) {
            dialog = null;
            // The dialog gets mHandler so the devices picked in it come back as a CONNECT_WHAT
            // message.
            dialog = new BleSelectDialog(this, this, mHandler);
            dialog.show();
            mBleWrapper.startScanning();
            // Scanning runs until the timeout or a cancel press, regardless of whether the dialog
            // is still open.
            addScanningTimeout();// 限定扫描时长
        } else {
            MyToast.showShort(context, "请打开蓝牙");
        }
    }


    // 连接选择框中选中的设备
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Connects to each picked device in turn; each connectBle call shows its own success
            // or failure toast.
            switch (msg.what) {
                case CONNECT_WHAT:
                    Bundle bundle = msg.getData();
                    ArrayList<BeanBle> beans = bundle.getParcelableArrayList("need_connect_list");
                    for (BeanBle b : beans) {
                        String address = b.getAddress();
                        Log.i(TAG, b.getName() + "address:" + address);
                        connectBle(address);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 在固定时间内停止扫描
     */
    private void addScanningTimeout() {
        // Posted on mHandler, so it runs on the main thread 5 seconds later. It returns early when
        // no wrapper exists; otherwise it stops the scan and refreshes the options menu.
        Runnable timeout = new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (mBleWrapper == null) {
                    return;
                }
                mScanning = false;
                mBleWrapper.stopScanning();
                invalidateOptionsMenu();
            }
        };
        mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
    }

    /**
     * 弹出框确定按钮
     */
    @Override
    public void onMyClickOK(BleSelectDialog bleDialog) {
        // Only closes the dialog; any scan still running stops at the timeout.
        bleDialog.dismiss();
    }

    /**
     * 弹出框取消按钮
     */
    @Override
    public void onMyClickCancel(BleSelectDialog bleDialog) {
        // Cancel stops the scan immediately instead of waiting for the timeout.
        if (mBleWrapper != null) {
            mBleWrapper.stopScanning();
        }
        bleDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the picker when the screen is no longer visible.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are paired in onResume and onPause under the same page name.
        MobclickAgent.onPageStart("模拟训练、正式分娩页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("模拟训练、正式分娩页面");
        MobclickAgent.onPause(this);
    }
}
