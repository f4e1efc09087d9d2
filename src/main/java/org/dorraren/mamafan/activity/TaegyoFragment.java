/*
 * Shows a pregnancy-education home screen. It reads the stored due date, derives the current
 * pregnancy day and posts that day to the server. The returned daily knowledge reminder is shown
 * in a text view inside an opened sliding drawer. On creation it also starts an animated character
 * and, when the stored "mybtn" setting is empty or "1", plays a greeting clip followed by the
 * day's knowledge audio; each clip is read from external storage or first downloaded there through
 * httpDown. A RefreshHandler redraws a CircleView every 100 ms once layout has placed it, while
 * taps on the character and calls to onSleep swap in other animations and clips on player1 before
 * returning to the default animation after a fixed delay.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.KnowledgeremindEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.CircleView;

public class TaegyoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TaegyoFragment";
    /**
     * The hosting activity, captured in onAttach; it is used for preference reads, the HTTP post
     * and starting other activities.
     */
    private Activity context;
    private Button mButton1, mButton2, mButton3;
    /**
     * Once update() kicks it, this handler keeps invalidating circleView every 100 ms until
     * onDestroyView removes its pending message.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();
    private int[] mDrawableIds = {
            R.drawable.point_03,
            R.drawable.point_02,
            R.drawable.point_01
    };
    private CircleView circleView;
    private TextView tv;
    private SlidingDrawer slidingdrawer;
    private ImageView iv_anim;
    private AnimationDrawable animationDrawable, animationDrawable2, animationDrawable3, animationDrawable4;
    /**
     * player only plays the greeting and is released when that finishes; player1 is shared by the
     * day audio, the tap clip and both onSleep clips, so each of those paths resets it before
     * setting a new source.
     */
    private MediaPlayer player, player1;
    /**
     * Holds whichever audio file was checked last; every playback path overwrites it before
     * calling exists().
     */
    private File file;
    /**
     * Audio plays only when this is empty or "1". It is read in initDate and re-read in onSleep,
     * and onClick uses whichever value was read last.
     */
    private String mybtn;
    /**
     * Result of daysBetween_fromtoday on the due date. 280 - daysBetween is used as the pregnancy
     * day for the request, the day-audio file name and the KnowledgeActivity extra, and it stays 0
     * if parsing never succeeded.
     */
    private int daysBetween;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initDate has to run before the request, because the response callback writes into tv,
        // which initDate looks up.
        final View convertView = inflater.inflate(R.layout.text, container, false);// 绑定fragment对应的布局
        initDate(convertView);
        String ycq = (String) SPUtils.get(context, "ycq", "");// 获取预产期
        try {
            // Example: with daysBetween 40 the request is sent for day "240". On a ParseException
            // no request is sent at all.
            daysBetween = MyDateUtils.daysBetween_fromtoday(ycq);
            // 孕期按280天计算，280 - daysBetween 即当前孕期天数
            cutHttp("" + (280 - daysBetween));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    //请求服务器 显示不同的知识提醒
    private void cutHttp(String days) {
        CommonQEntity entity = new CommonQEntity();
        entity.setPid("p1044");
        entity.setClientId(clientId);
        // A day above 280, which happens when daysBetween is negative, is clamped to "280"; lower
        // values, including negative ones, are sent unchanged.
        if (Integer.valueOf(days) > 280) {
            entity.setDay("280");
        } else {
            entity.setDay(days);
        }
        // Kept in a field so the response callback parses the reply with the same Gson instance.
        gs = new Gson();
        String jsonstr = gs.toJson(entity);
        Logger.i(TAG, "胎教首页关爱提醒发送的json" + jsonstr);
        try {
            // On UnsupportedEncodingException the exception is only printed, and the post below
            // still goes ahead with the current stringEntity.
            stringEntity = new StringEntity(jsonstr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
            private String showText;

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                // An empty body does nothing, and the text view keeps its layout text.
                if (arg2 != null) {
                    String result = new String(arg2);
                    Logger.i(TAG, "胎教首页关爱提醒" + result);
                    // A reply without the day's knowledge entry is ignored; an entry is assumed
                    // to hold knowDesc.
                    CommonReEntity fromJson = gs.fromJson(result, CommonReEntity.class);

                    RetEntity ret = fromJson.getRet();
                    if (ret == null || ret.getKnowledgeremind() == null) {
                        return;
                    }
                    KnowledgeremindEntity knowledgeremind = ret.getKnowledgeremind();
                    showText = knowledgeremind.getKnowDesc();
                    // Splits the description on CRLF and rebuilds it with tab indents into text,
                    // while the view below is given showText itself.
                    String[] texts = showText.split("\r\n");
                    String text = "\t\t\t\t";
                    for (int i = 0; i < texts.length; i++) {
                        if (!TextUtils.isEmpty(texts[i])) {
                            String knowDesc = (texts[i]);
                            text += (knowDesc.replaceAll(" ", " ") + "\n" + "\t\t\t\t");
                        }
                    }
                    // The description is prefixed with a coloured label and passed through
                    // Html.fromHtml, so any markup inside the description is rendered rather than
                    // shown literally.
                    tv.setText(Html.fromHtml("<font color='#FB677B'>" + "关爱提醒  " + "</font>" + showText));
                }
            }


            // Failures are ignored; no retry is made and tv is left unchanged.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }
        });
    }

    public void update() {
        // The first redraw comes 600 ms after this call; from then on handleMessage reschedules
        // itself every 100 ms.
        mRedrawHandler.sleep(600);
    }

    private void initDate(final View convertView) {
        mButton1 = (Button) convertView.findViewById(R.id.taegyo_btn_left);
        mButton2 = (Button) convertView.findViewById(R.id.taegyo_btn_center);
        mButton3 = (Button) convertView.findViewById(R.id.taegyo_btn_right);
        iv_anim = (ImageView) convertView.findViewById(R.id.iv_anim);
        final ImageView kids = (ImageView) convertView.findViewById(R.id.kids);//小孩
        final RelativeLayout rl_flag = (RelativeLayout) convertView.findViewById(R.id.rl_flag);//环绕大布局
        final ImageView taegyo_imageView1 = (ImageView) convertView.findViewById(R.id.taegyo_imageView1);

        circleView = new CircleView(context);
        final View area_move = convertView.findViewById(R.id.area_move);
        circleView.setDrawableIds(mDrawableIds);
        // circleView needs area_move laid out before setView, so it is added to rl_flag only after
        // the first global layout pass, and the redraw loop starts at that point too.
        ViewTreeObserver observer = area_move.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so circleView is added and update() is called
                    // only once per view creation.
                    kids.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    circleView.setView(area_move, iv_anim);
                    rl_flag.addView(circleView);
                    update();
                }
            });
        }

        mybtn = (String) SPUtils.get(context, "mybtn", "");
        player = new MediaPlayer();
        player1 = new MediaPlayer();
        // If the file is missing, httpDown plays it on player after the download finishes, so the
        // completion listener set below still applies in both cases.
        if (TextUtils.isEmpty(mybtn) || mybtn.equals("1")) {
            file = new File(Environment.getExternalStorageDirectory(), "my_smileurl.mp3");
            player.reset();
            try {
                if (file.exists()) {//如果文件存在
                    player.setDataSource(file.getAbsolutePath());
                    player.prepare();
                    player.start();
                } else {
                    httpDown("http://203.0.113.10:8089/app-resource/resources/music/TJrecord/smile.mp3", Environment.getExternalStorageDirectory() + "/my_smileurl.mp3", player);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 播放完毕后接着播放当天的知识音频
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // 停止播放
                    player.stop();
                    player.release();
                    player1.reset();
                    file = new File(Environment.getExternalStorageDirectory(), (280 - daysBetween) + "Knowday.mp3");
                    try {
                        if (file.exists()) {
                            player1.setDataSource(file.getAbsolutePath());
                            player1.prepare();
                            player1.start();
                        } else {
                            httpDown("http://203.0.113.10:8089/app-resource/resources/music/TJrecord/" + (280 - daysBetween) + ".mp3", Environment.getExternalStorageDirectory() + "/" + (280 - daysBetween) + "Knowday.mp3", player1);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

        slidingdrawer = (SlidingDrawer) convertView.findViewById(R.id.slidingdrawer);
        tv = (TextView) convertView.findViewById(R.id.tv);
        // The drawer is opened on creation so the reminder text is visible without any user
        // action.
        slidingdrawer.animateOpen();
        tv.setOnClickListener(this);
        iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
        iv_anim.setOnClickListener(this);
        taegyo_imageView1.setVisibility(View.GONE);
        animationDrawable = (AnimationDrawable) iv_anim.getBackground();
        // start() is posted to the view's message queue so it runs after the view is attached,
        // rather than inside onCreateView.
        iv_anim.post(new Runnable() {
            public void run() {
                animationDrawable.start();
            }
        });

    }

    /**
     * Downloads urlstr to path with resume enabled, then plays path on the given player, which
     * must already be reset because setDataSource is called on it. The player parameter hides the
     * field of the same name, so the player passed in is the one that plays.
     */
    private void httpDown(String urlstr, String path, final MediaPlayer player) {
        HttpUtils http = new HttpUtils();
        http.download(urlstr,
                path,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // On every successful download, including greeting and tap clips, the
                        // previous day's clip is deleted; with daysBetween 40 that is
                        // 239Knowday.mp3.
                        File file1 = new File(Environment.getExternalStorageDirectory(), (280 - daysBetween - 1) + "Knowday.mp3");
                        if (file1.exists()) {//如果文件存在，则删除当前天数的前一天,注意daysBetween的天数更新问题
                            file1.delete();
                        }
                        try {
                            player.setDataSource(path);
                            player.prepare();// 准备播放
                            player.start();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed download deletes the target, so a partial file is not taken as
                        // complete by a later exists() check and is fetched again.
                        File file1 = new File(path);
                        if (file1.exists()) {
                            file1.delete();
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The buttons were found in onCreateView, which runs before this callback, so the fields
        // are set by the time the listeners are attached.
        mButton1.setOnClickListener(new ButtonOnClickListener());
        mButton2.setOnClickListener(new ButtonOnClickListener());
        mButton3.setOnClickListener(new ButtonOnClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_anim:
                // A tap switches to the second animation, and the postDelayed below restores the
                // first one after 4800 ms regardless of how long the clip lasts.
                iv_anim.setBackgroundResource(R.drawable.animation_tae_amg2);
                animationDrawable2 = (AnimationDrawable) iv_anim.getBackground();
                animationDrawable2.start();
                if (TextUtils.isEmpty(mybtn) || mybtn.equals("1")) {//无音乐或者音乐开播放音频文件
                    // Reset lets player1 take a new source even while it is playing the day audio.
                    player1.reset();
                    file = new File(Environment.getExternalStorageDirectory(), "my_henghengurl.mp3");
                    try {
                        if (file.exists()) {
                            player1.setDataSource(file.getAbsolutePath());
                            player1.prepare();
                            player1.start();
                        } else {
                            httpDown("http://203.0.113.10:8089/app-resource/resources/music/TJrecord/hengheng.mp3", Environment.getExternalStorageDirectory() + "/my_henghengurl.mp3", player1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                iv_anim.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
                        // 通过ImageView对象拿到背景显示的AnimationDrawable
                        animationDrawable = (AnimationDrawable) iv_anim.getBackground();
                        animationDrawable.start();
                    }
                }, 4800);
                break;
            case R.id.tv:
                // The pregnancy day is passed as the "taeg_day" string extra and also as the
                // intent's flags value.
                Intent intent = new Intent(context, KnowledgeActivity.class);
                intent.putExtra("taeg_day", (280 - daysBetween) + "");
                intent.setFlags(280 - daysBetween);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void onSleep() {
        // mybtn is re-read here so that a change to the stored setting takes effect.
        // MainActivity.animtype chooses the branch: 1 plays the third animation and the sleep clip
        // for 2800 ms, 2 plays the fourth animation and the eng clip for 6800 ms, and any other
        // value does nothing.
        mybtn = (String) SPUtils.get(context, "mybtn", "");
        if (MainActivity.animtype == 1) {
            iv_anim.setBackgroundResource(R.drawable.animation_tae_amg3);
            animationDrawable3 = (AnimationDrawable) iv_anim.getBackground();
            animationDrawable3.start();
            if (TextUtils.isEmpty(mybtn) || mybtn.equals("1")) {
                file = new File(Environment.getExternalStorageDirectory(), "my_sleepurl.mp3");
                player1.reset();
                try {
                    if (file.exists()) {//如果文件存在
                        player1.setDataSource(file.getAbsolutePath());
                        player1.prepare();
                        player1.start();
                    } else {
                        httpDown("http://203.0.113.10:8089/app-resource/resources/music/TJrecord/sleep.mp3", Environment.getExternalStorageDirectory() + "/my_sleepurl.mp3", player1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            iv_anim.postDelayed(new Runnable() {

                @Override
                public void run() {
                    iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
                    // 通过ImageView对象拿到背景显示的AnimationDrawable
                    animationDrawable = (AnimationDrawable) iv_anim.getBackground();
                    animationDrawable.start();
                }
            }, 2800);
        }
        // Nothing in between changes animtype, so at most one of the two branches runs per call.
        if (MainActivity.animtype == 2) {
            iv_anim.setBackgroundResource(R.drawable.animation_tae_amg4);
            animationDrawable4 = (AnimationDrawable) iv_anim.getBackground();
            animationDrawable4.start();
            if (TextUtils.isEmpty(mybtn) || mybtn.equals("1")) {
                player1.reset();

                file = new File(Environment.getExternalStorageDirectory(), "my_eng.mp3");
                try {
                    if (file.exists()) {//如果文件存在
                        player1.setDataSource(file.getAbsolutePath());
                        player1.prepare();
                        player1.start();
                    } else {
                        httpDown("http://203.0.113.10:8089/app-resource/resources/music/TJrecord/eng.mp3", Environment.getExternalStorageDirectory() + "/my_eng.mp3", player1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            iv_anim.postDelayed(new Runnable() {

                @Override
                public void run() {
                    iv_anim.setBackgroundResource(R.drawable.animation_tae_amg1);
                    // 通过ImageView对象拿到背景显示的AnimationDrawable
                    animationDrawable = (AnimationDrawable) iv_anim.getBackground();

                    animationDrawable.start();
                }
            }, 6800);
        }
    }

    /**
     * The left button always opens NewKnowActivity, while the centre and right buttons act only
     * when isLoginStatus() is true. The left and centre buttons start through the activity, so
     * their results go to the activity; the right button starts through the fragment, so request
     * code 3 comes back to this fragment.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.taegyo_btn_left:
                    Intent intent = new Intent(context, NewKnowActivity.class);
                    TaegyoFragment.this.context.startActivityForResult(intent, 1);
                    break;
                case R.id.taegyo_btn_center:
                    if (isLoginStatus()) {
                        Intent intent1 = new Intent(TaegyoFragment.this.context, TodayTaegyoActivity.class);
                        TaegyoFragment.this.context.startActivityForResult(intent1, 2);
                    }
                    break;
                case R.id.taegyo_btn_right:
                    if (isLoginStatus()) {
                        Intent intent2 = new Intent(getActivity(), CuttingActivity.class);
                        startActivityForResult(intent2, 3);
                    }
                    break;
            }
        }
    }

    /**
     * Uses message what=0 as a self-rescheduling tick, so each delivered message invalidates
     * circleView and posts the next one.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            circleView.invalidate();
            sleep(100);
        }

        public void sleep(long delayMillis) {
            // Removing any pending tick first keeps at most one tick queued, even when sleep is
            // called again from update().
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Removing the pending tick ends the loop, so circleView is not invalidated after its view
        // has been destroyed.
        mRedrawHandler.removeMessages(0);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // animtype is put back to 1, so a later onSleep takes the sleep branch unless animtype is
        // changed again.
        MainActivity.animtype = 1;
        if (player1 != null) {
            // player1 is only stopped here, not released; every playback path resets it before
            // use, so it can play again after the fragment resumes.
            player1.stop();
        }
    }
}
