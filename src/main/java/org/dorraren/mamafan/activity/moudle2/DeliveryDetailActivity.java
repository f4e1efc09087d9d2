/*
 * Shows one delivery-knowledge article. The title, author and summary come from the launching
 * Intent. The HTML body and the related lessons come from a pknowledgeInfo request sent during
 * onCreate. The reply fills the web view and three fixed course slots, and it stores the lesson
 * list that the slot click handlers read, so slot taps do nothing until a reply with at least
 * three lessons has arrived. The share button opens a bottom popup whose four icons route through
 * onClick to QQ, Qzone or WeChat sharing. Each share path dismisses the popup, and the popup's
 * dismiss listener restores the dimmed window.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ArticleWebView;

/**
 * 文章内容 加载
 * 
 */
public class DeliveryDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeliveryDetailActivity";
    private ArticleWebView webview;
    private TextView tv_content;
    /**
     * Created in initData, but attached to the web view only after the HTML body has been loaded
     * in the request callback.
     */
    private MyWebViewClient myWebViewClient;// 为webview设置的客户端
    private String name;
    private String content;
    private String knowledgeId;
    private String publishInfo; // 作者    
    private TextView tv_title;
    private TextView tv_name;
    private ImageButton ib_collect;
    /**
     * Passed as the image URL for QQ sharing only; the Qzone and WeChat paths use their own
     * images.
     */
    private String total_img_url;
    private ImageButton ib_back;
    private TextView message_title;


    // 知识分娩里的课程数据
    private ArrayList<RetEntity> lessons;

    private ImageView iv_course1;
    private ImageView iv_course2;
    private ImageView iv_course3;
    private LinearLayout ll_course1;
    private LinearLayout ll_course2;
    private LinearLayout ll_course3;
    private TextView tv_name1;
    private TextView tv_name2;
    private TextView tv_name3;


    /**
     * A new popup is built on every tap of the share button, and each share method dismisses the
     * current one.
     */
    private PopupWindow popupWindow;

    private String mAppid;
    private final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;

    private IWXAPI api;
    /**
     * The same target link is shared by all four routes: QQ, Qzone, WeChat chat and WeChat
     * timeline.
     */
    private String url = "http://www.share-page.example/landing/index.jsp?from=singlemessage&isappinstalled=1";
    /**
     * These are local scene codes for sendWxUrl, which maps 0 to a chat and any other value to the
     * timeline.
     */
    private static final int WXSceneSession = 0; // 聊天界面
    private static final int WXSceneTimeline = 1; // 朋友圈
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_detail);
        // initData starts the request before the views are found. The request handler reports back
        // later through the main thread's message queue, so initView still runs before the
        // callback can touch the views. init copies the Intent values into the views, so it must
        // come after both.
        initData();
        initView();
        init();
    }

    /**
     * Puts the Intent values read in initData into the views found in initView, and turns the
     * collect button into the share button.
     */
    private void init() {
        message_title.setText("分娩知识");
        tv_content.setText(content);
        ib_collect.setVisibility(View.VISIBLE); // 点击之后，弹出框
        ib_collect.setImageResource(R.drawable.bg_share);
        tv_title.setText(name);
        tv_name.setText(publishInfo);

    }


    @SuppressWarnings("deprecation")
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ib_collect = (ImageButton) findViewById(R.id.ib_collect);
        webview = (ArticleWebView) findViewById(R.id.webview);
        // The HTML itself is loaded from a string, so this setting affects the resources that the
        // HTML references.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不缓存
        tv_content = (TextView) findViewById(R.id.tv_content);

        iv_course1 = (ImageView) findViewById(R.id.iv_course1);
        iv_course2 = (ImageView) findViewById(R.id.iv_course2);
        iv_course3 = (ImageView) findViewById(R.id.iv_course3);
        ll_course1 = (LinearLayout) findViewById(R.id.ll_course1);
        ll_course2 = (LinearLayout) findViewById(R.id.ll_course2);
        ll_course3 = (LinearLayout) findViewById(R.id.ll_course3);
        tv_name1 = (TextView) findViewById(R.id.tv_name1);
        tv_name2 = (TextView) findViewById(R.id.tv_name2);
        tv_name3 = (TextView) findViewById(R.id.tv_name3);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        message_title = (TextView) findViewById(R.id.message_title);
        ib_back.setOnClickListener(this);

        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        ib_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);// 显示分享
            }
        });

        /**
         * 知识分娩里的前三个课程
         */
        ll_course1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the three slots requires at least three lessons, not just enough for its
                // own index; this matches setDataForCour, which fills no slot when there are fewer
                // than three.
                if (lessons != null && lessons.size() >= 3) {
                    RetEntity lesson = lessons.get(0);
                    lookCourse(lesson);
                }
            }

        });

        ll_course2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lessons != null && lessons.size() >= 3) {
                    RetEntity lesson = lessons.get(1);
                    lookCourse(lesson);
                }
            }

        });

        ll_course3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lessons != null && lessons.size() >= 3) {
                    RetEntity lesson = lessons.get(2);
                    lookCourse(lesson);
                }
            }

        });

    }

    /**
     * A pay state of "1" counts as not purchased: a guest gets the login dialog, and a logged-in
     * user who is not activated is sent to PayCodeActivity. Any other pay state opens
     * DeliveryCourseDetail with the same lessonId and lessonType extras that DeliveryCourse
     * passes.
     */
    private void lookCourse(RetEntity lesson) {
        String lessonId = lesson.getLessonId();
        String lessonType = lesson.getLessonType();
        if (lesson.getPayState().equals("1")) { // 未购买时执行，
            if (!isLogin()) { // 未登陆
                showLoginDialog(); // 显示登录dialog
            } else { // 已登录
                if (!isActivited()) { // 未激活
                    ToActivityUtil.toNextActivity(context, PayCodeActivity.class); // 跳转激活页
                }
            }
        } else {
            Intent intent = new Intent(this, DeliveryCourseDetail.class);
            intent.putExtra("lessonId", lessonId);
            intent.putExtra("lessonType", lessonType);
            startActivity(intent);
        }
    }

    private void initData() {
        // 在app中与微信通信
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        // The QQ instance is created here, before any share call, because both QQ paths call
        // shareToQQ on it.
        mAppid = QQ_APP_ID;
        // 创建腾讯实例
        mTencent = Tencent.createInstance(mAppid, this);

        myWebViewClient = new MyWebViewClient();
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        content = intent.getStringExtra("content");
        knowledgeId = intent.getStringExtra("knowledgeId");
        publishInfo = intent.getStringExtra("publishInfo");
        total_img_url = intent.getStringExtra("total_img_url"); // 分享时用图片
        // The request is sent last because it needs knowledgeId, which is read from the Intent
        // just above.
        http();
    }

    /**
     * 分享至QQ
     */
    private void onClickShare() {
        // Builds a default-type QQ share: a fixed title and summary, the shared url, and the
        // article image passed in through the Intent.
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "妈妈范·分娩知识");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "妈妈范·胎教是一款给孕妈妈量身定制亲子胎教和镇痛分娩的APP");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, total_img_url);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "妈妈范·胎教");
        mTencent.shareToQQ(this, params, new ShareListener());
        // Dismissing the popup triggers poponDismissListener, which brings the window alpha back
        // to 1.
        popupWindow.dismiss(); // 分享过后popupWindow消失
    }

    /**
     * 分享至qq空间
     */
    private void shareToQzone() {
        final Bundle params = new Bundle();
        // The Qzone share also goes through shareToQQ, using raw string keys together with the
        // QZONE_AUTO_OPEN flag added below.
        params.putInt("req_type", 1);
        params.putString("title", "妈妈范·分娩知识");// 标题
        params.putString("summary", "妈妈范·胎教是一款给孕妈妈量身定制亲子胎教和镇痛分娩的APP");// 摘要
        params.putString("targetUrl", url); // 内容地址
        params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
        params.putString("appName", "妈妈范·胎教"); // 应用名称
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        mTencent.shareToQQ(this, params, new ShareListener());
        popupWindow.dismiss(); // 分享过后popupWindow消失
    }

    /**
     * Shows a toast for each possible outcome of a QQ or Qzone share: completed, failed or
     * cancelled.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            MyToast.showShort(DeliveryDetailActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            MyToast.showShort(DeliveryDetailActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            MyToast.showShort(DeliveryDetailActivity.this, "取消分享");
        }

    }


    @Override
    public void onClick(View v) {
        // The back button's listener is replaced by the anonymous one in initView, so only the
        // four popup icons reach this switch.
        switch (v.getId()) {
        case R.id.iv_qq_share: // 腾讯qq
            onClickShare();
            break;
        case R.id.iv_qq_kj_share: // qq空间
            shareToQzone();
            break;
        case R.id.iv_wx_share:
            sendWxUrl(WXSceneSession);
            break;
        case R.id.iv_wx_pyq_share:
            sendWxUrl(WXSceneTimeline);
            break;
        }
    }


    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            webview.setOnLoadFinishListener(new ArticleWebView.OnLoadFinishListener() {

                @Override
                public void onLoadFinish() {
                }

            });
        }
    }


    /**
     * 获取服务器数据
     */
    public void http() {
        // The body carries the pid "pknowledgeInfo", the article's knowledgeId from the Intent,
        // and the current user id.
        RetEntity entity = new RetEntity();
        entity.setPid("pknowledgeInfo");
        entity.setKnowledgeId(knowledgeId);
        entity.setUserId(userId);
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
                // The response bytes are decoded with the platform default charset.
                String json = new String(responseBody);
                Logger.i(TAG, "知识分娩详情返回数据：" + json);
                CommonReEntity entity = gs.fromJson(json, CommonReEntity.class);
                // A status of "0" shows an error toast and leaves the web view, the slots and
                // lessons unchanged.
                if (entity.getStatus().equals("0")) {
                    MyToast.showShort(context, "error");
                } else {
                    RetEntity ret = entity.getRet();
                    String htmlContent = ret.getContent();
                    // The lessons are stored here for the click handlers, and setDataForCour
                    // fills the three course slots with their names and images.
                    lessons = ret.getLessons();
                    setDataForCour(lessons);
                    // With a null base URL, the HTML is rendered as utf-8 text/html straight from
                    // the string returned by the server.
                    webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                    webview.setWebViewClient(myWebViewClient);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyToast.showShort(context, context.getString(R.string.unable_to_connect));
            }
        });
    }

    /**
     * Each slot image URL is the MainActivity.getPicture() prefix joined to the lesson's listImg;
     * for example, prefix P and listImg a.jpg give Pa.jpg. With fewer than three lessons, every
     * slot keeps what the layout defines.
     */
    private void setDataForCour(ArrayList<RetEntity> lessons) {
        if (lessons != null && lessons.size() >= 3) {
            RetEntity less1 = lessons.get(0);
            RetEntity less2 = lessons.get(1);
            RetEntity less3 = lessons.get(2);
            String name1 = less1.getName();
            String name2 = less2.getName();
            String name3 = less3.getName();
            String listImg1 = less1.getListImg();
            String listImg2 = less2.getListImg();
            String listImg3 = less3.getListImg();
            ImageLoader.getInstance().displayImage(MainActivity.getPicture() + listImg1, iv_course1, options);
            ImageLoader.getInstance().displayImage(MainActivity.getPicture() + listImg2, iv_course2, options);
            ImageLoader.getInstance().displayImage(MainActivity.getPicture() + listImg3, iv_course3, options);
            tv_name1.setText(name1);
            tv_name2.setText(name2);
            tv_name3.setText(name3);
        }
    }

    private void showPopupWindow(View view) {
        // Lowers the window to 0.4 opacity while the popup is shown; the dismiss listener set
        // below brings it back to 1.
        backgroundAlpha(0.4f);// 设置背景透明度
        View popupView = View.inflate(this, R.layout.pupupwindow_share, null);
        ImageView iv_qq_share = (ImageView) popupView.findViewById(R.id.iv_qq_share);
        ImageView iv_qq_kj_share = (ImageView) popupView.findViewById(R.id.iv_qq_kj_share);
        ImageView iv_wx_share = (ImageView) popupView.findViewById(R.id.iv_wx_share);
        ImageView iv_wx_pyq_share = (ImageView) popupView.findViewById(R.id.iv_wx_pyq_share);
        iv_qq_share.setOnClickListener(this);
        iv_qq_kj_share.setOnClickListener(this);
        iv_wx_share.setOnClickListener(this);
        iv_wx_pyq_share.setOnClickListener(this);
        popupWindow = new PopupWindow(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The popup spans the full display width and a quarter of the display height; for example,
        // a 1080x1920 display gives a 1080x480 popup.
        int xPos = windowManager.getDefaultDisplay().getWidth();
        int ypos = windowManager.getDefaultDisplay().getHeight() / 4;
        popupWindow.setWidth(xPos);
        popupWindow.setHeight(ypos);
        // A background drawable, even a transparent one, together with focusable and
        // outside-touchable, lets a tap outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setOnDismissListener(new poponDismissListener());// 设置popupWindow消失监听事件
        // The anchor view only supplies the window token; the popup is placed at the bottom center
        // with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 微信第三方分享
     */
    private void sendWxUrl(int scene) {
        // Shares the url as a WeChat web page, with a fixed title and description and a thumbnail
        // decoded from the app's ic_share drawable.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "妈妈范·分娩知识";
        msg.description = "妈妈范·胎教是一款给孕妈妈量身定制亲子胎教和镇痛分娩的APP";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 selects a chat; any other value, including WXSceneTimeline, selects the timeline.
        req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        popupWindow.dismiss();
    }

    /**
     * popupWindow已消失时，设置背景透明度为初始
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }



    /**
     * 设置添加屏幕的背景透明度
     * 
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity's own window attributes, so all of its content fades
        // while the popup is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one passed to onPageEnd in onPause for the page
        // statistics to pair up.
        MobclickAgent.onPageStart("分娩知识详情页面"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分娩知识详情页面");
        MobclickAgent.onPause(this);
    }
}
