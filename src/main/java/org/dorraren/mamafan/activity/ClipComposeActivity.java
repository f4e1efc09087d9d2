/*
 * Shows the detail page of one clip. It reads an EditPagerBean and a page URL from the launching
 * Intent, fills the author header and the praise counter from the bean, and loads the URL in a
 * WebView. The praise icon posts a JSON request (pid p1212 to praise, p1214 to withdraw); only a
 * non-empty "ret" in the reply updates collect_count, the label, the icon and collect_statue
 * together. The share button opens a popup whose two buttons send the same URL to WeChat, as a
 * chat message or a timeline post, through the IWXAPI registered in initView. onCreate parses the
 * bean first, then builds the views, then loads the page, which is what sets mWebView for
 * onDestroy.
 */
package org.dorraren.mamafan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.EditTalkDetailActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.EditPagerBean;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;

/**
 * 
 * 我创作的剪辑详情页面
 * 
 */
public class ClipComposeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to Logger for the URL and praise-response log lines.
     */
    protected static final String TAG = "ClipComposeActivity";

    private WebView mWebView; // mWebView是用来解析HTML网页的

    private ImageView iv_cancel_collect;

    private PopupWindow popupWindow;// 分享的popupwindow弹框

    private TranslateAnimation translateAnim1_in; // 弹出动画

    private TranslateAnimation translateAnim1_out; // 收缩动画

    /**
     * True when the current user has praised this clip; it decides which pid the next icon click
     * sends, and changes only after the server confirms.
     */
    private boolean collect_statue = false; // 是否收藏设置默认为未收藏

    /**
     * Local praise count parsed from ptotal; it is the source of the label text after each
     * confirmed toggle.
     */
    private int collect_count;

    private RelativeLayout rl_bottom; // 当前的布局

    private TextView tv_ptotal;

    private RelativeLayout pop_layout;

    /**
     * Null when the Intent has no "editPagerBean" extra; initView then hides pop_layout instead of
     * filling the header.
     */
    private EditPagerBean bean;

    private String ptotal;

    /**
     * Read from the "URL" extra; the same string is loaded in the WebView and sent as the shared
     * webpage link.
     */
    private String url;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    // App_ID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 是发送出去的信息被哪些获取到，0微信好友，1朋友圈
    private static final int WXSceneSession = 0;
    /**
     * sendWxUrl maps scene 0 to WXSceneSession and any other value to WXSceneTimeline.
     */
    private static final int WXSceneTimeline = 1;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_compose_clip);

        bean = (EditPagerBean) getIntent().getSerializableExtra("editPagerBean");

        if (null != bean) {// 没有传入剪辑条目时bean为null
            // An empty ptotal is replaced by "0" so Integer.valueOf gets a number: "" becomes 0
            // and "12" becomes 12; any other non-numeric text would still throw
            // NumberFormatException.
            ptotal = bean.ptotal;
            if (TextUtils.isEmpty(ptotal)) {
                ptotal = "0";
            }
            collect_count = Integer.valueOf(ptotal);

            // Any non-zero isPraise counts as praised.
            if (bean.isPraise == 0) { // 1为点赞,0为未点赞
                collect_statue = false;
            } else {
                collect_statue = true;
            }
        }
        // initView must run after the bean is parsed because it reads the bean; initData then
        // loads the page.
        initView();
        init();
        initData();
    }

    private void init() {
        stertTranslateAnimationXml();
    }

    // 加载动画样式
    private void stertTranslateAnimationXml() {
        // The casts assume the in_bottom and out_bottom resources each have a translate element at
        // their root.
        translateAnim1_in = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.in_bottom);
        translateAnim1_out = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.out_bottom);
    }

    private void initView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        pop_layout = (RelativeLayout) findViewById(R.id.pop_layout); // 选择列表
        Button bt_create = (Button) findViewById(R.id.bt_create);

        ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo); // 头像
        iv_cancel_collect = (ImageView) findViewById(R.id.iv_cancel_collect);
        ImageView iv_men = (ImageView) findViewById(R.id.iv_men); // 性别-男
        ImageView iv_women = (ImageView) findViewById(R.id.iv_women); // 性别-女
        ImageView iv_comments = (ImageView) findViewById(R.id.iv_comments);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_ctotal = (TextView) findViewById(R.id.tv_ctotal); // 跟帖数
        tv_ptotal = (TextView) findViewById(R.id.tv_ptotal); // 赞的人数
        TextView tv_city = (TextView) findViewById(R.id.tv_city); // 城市

        if (bean != null) {
            // "0" shows the male icon; every other value, "1" included, shows the female icon.
            if (bean.sex.equals("0")) { // 性别-判断(男:0,女:1)
                iv_men.setVisibility(View.VISIBLE);
            } else {
                iv_women.setVisibility(View.VISIBLE);
            }
            if (bean.isPraise == 0) { // 1为点赞,0为未点赞
                // The icon is chosen by the same isPraise test as collect_statue in onCreate, so
                // the icon and the state start out matching.
                iv_cancel_collect.setImageDrawable(getResources()
                        .getDrawable(R.drawable.actbar_collect));
            } else {
                iv_cancel_collect.setImageDrawable(getResources().getDrawable(
                        R.drawable.actbar_collect1));
            }
            // Shows the raw ptotal string, so an empty ptotal leaves the label empty while
            // collect_count is 0; after the first confirmed praise the label reads 1.
            tv_ptotal.setText(bean.ptotal);
            tv_ctotal.setText(bean.ctotal);
            tv_city.setText(bean.cityName);

            // An empty nickName falls back to userName; either name goes through
            // TranscodingUtils.getUtf_8 before display.
            if (TextUtils.isEmpty(bean.nickName)) { // 如果nickName为null就显示用户名
                String user_name = TranscodingUtils.getUtf_8(bean.userName);
                tv_name.setText(user_name);
            } else {
                String nick_name = TranscodingUtils.getUtf_8(bean.nickName);
                tv_name.setText(nick_name);
            }

            // The avatar URL is MainActivity.getPicture() followed by bean.image.
            ImageLoader.getInstance().displayImage(MainActivity.getPicture() + bean.image, iv_photo,
                    options);
        } else {
            pop_layout.setVisibility(View.GONE);
        }

        iv_photo.setOnClickListener(this);
        iv_comments.setOnClickListener(this); // 跟帖
        // The shared title-bar button is reused here as the share button.
        bt_create.setVisibility(View.VISIBLE);
        bt_create.setText("分享");
        bt_create.setOnClickListener(this);
        iv_cancel_collect.setOnClickListener(this);
        ((TextView) findViewById(R.id.message_title)).setText("剪辑详情");
        ib_back.setOnClickListener(this);

        // Registers the app with WeChat up front, because sendWxUrl uses api as soon as a popup
        // button is pressed.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);

    }

    private void initData() {
        // 获取到传递过来的URL地址
        url = getIntent().getExtras().getString("URL");
        Logger.i(TAG, url);
        showWebView(url);
    }

    @Override
    protected void onDestroy() {
        // 停止网页加载并清空内容
        mWebView.pauseTimers();
        mWebView.stopLoading();
        mWebView.loadData("<a></a>", "text/html", "utf-8");
        super.onDestroy();
    }

    private void showWebView(String url) {
        mWebView = (WebView) findViewById(R.id.clip_compose_webview);
        mWebView.setOnClickListener(this);
        WebSettings setting = mWebView.getSettings();
        // JavaScript is on so the page's scripts run; the wide viewport makes the page follow its
        // own viewport meta width.
        setting.setJavaScriptEnabled(true); // 设置支持javascript脚本
        setting.setBuiltInZoomControls(false); // 不使用内置缩放控件
        setting.setUseWideViewPort(true); // 使用宽视口

        mWebView.loadUrl(url); // 加载需要显示的网页
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the shared progressDialog each time a page finishes loading.
                progressDialog.dismiss(); // webview加载网页完
            }
        });
    }

    @Override
    public void onClick(View view) {

        // One Intent per click; only the avatar branch uses it, while the comments branch builds
        // its own.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_photo: // 头像
            {
                intent.setClass(this, NearbyPeopleDetailActivity.class);
                // The user page is located by the clip author's userName.
                intent.putExtra("userName", bean.userName);
                startActivity(intent);
            }
                break;
            case R.id.iv_cancel_collect:

                // If the clip is already praised, p1214 is sent to withdraw the praise; otherwise
                // p1212 is sent to add it.
                if (collect_statue) {
                    // 如果已收藏的话就取消收藏
                    // 通过请求网络使取消
                    loadPraiseData(bean.id, "p1214");

                } else {
                    loadPraiseData(bean.id, "p1212");
                }
                break;
            case R.id.iv_comments: { // 跟帖
                intent = new Intent(context, EditTalkDetailActivity.class);
                // The whole bean is passed on so the thread page has the clip's data.
                intent.putExtra("editPagerBean", bean);
                context.startActivity(intent);
            }

                break;
            case R.id.bt_create: // 分享（弹框）
                showPopupWindow(view);
                break;
            // These two ids belong to the popup buttons, which reach this method because
            // showPopupWindow sets this activity as their listener.
            case R.id.item_share_but1:
                // 微信分享链接给好友
                sendWxUrl(WXSceneSession);
                break;
            case R.id.item_share_but2:
                // 微信分享链接给朋友圈
                sendWxUrl(WXSceneTimeline);
                break;
            default:
                break;
        }

    }

    /**
     * 点赞/取消点赞的网络请求
     */
    private void loadPraiseData(String id, final String pid) {
        // Builds a CommonQEntity (pid, clientId, relationId = the clip id, stype "1", and the
        // stored "username", which defaults to empty), serialises it with gs, and posts it as JSON
        // to the server path "/taijiao/p1".
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Shown here; the failure callback and each successful branch dismiss it.
        progressDialog.show(); // 正在刷新中

        CommonQEntity entity = new CommonQEntity();
        String userName = (String) SPUtils.get(context, "username", "");
        entity.setPid(pid);
        entity.setClientId(clientId);
        entity.setRelationId(id); // 关联id
        entity.setStype("1");
        entity.setUserName(userName);
        String json = gs.toJson(entity);

        StringEntity stringEntity = null;
        // The StringEntity constructor declares UnsupportedEncodingException, so it must be
        // caught.
        try {
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure the counter, icon and collect_statue stay as they were.
                MyToast.showShort(context, "点赞请求失败");
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String args = arg0.result;
                Logger.i(TAG, "点赞返回:" + args);
                try {
                    JSONObject json = new JSONObject(args);
                    String response = json.optString("ret");
                    // optString gives "" for a missing key and "null" for a JSON null, so both
                    // count as failure.
                    if (response.equals("null") || response.isEmpty()) { // 没有返回ret,即返回的是null,没有成功
                        MyToast.showShort(context, "点赞失败");
                        progressDialog.dismiss();
                    } else { // 点赞成功
                        // The pid that was sent decides the direction: with a count of 5, a
                        // confirmed p1212 makes it 6 and sets the filled icon and collect_statue
                        // true, while a confirmed p1214 makes it 4 and sets the plain icon and
                        // collect_statue false.
                        if (pid.equals("p1212")) {
                            MyToast.showShort(context, "点赞成功");
                            collect_count++;
                            tv_ptotal.setText(collect_count + ""); // 成功后数字加1
                            iv_cancel_collect.setImageDrawable(getResources().getDrawable(
                                    R.drawable.actbar_collect1));
                            collect_statue = true; // 点赞后设置为true
                            progressDialog.dismiss();
                        }
                        if (pid.equals("p1214")) {
                            MyToast.showShort(context, "取消成功");
                            collect_count--;
                            tv_ptotal.setText(collect_count + ""); // 成功后数字减1
                            iv_cancel_collect.setImageDrawable(getResources().getDrawable(
                                    R.drawable.actbar_collect));
                            collect_statue = false; // 取消收藏后设置为false
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPopupWindow(View view) {
        View popupView = View.inflate(this, R.layout.share_popup, null);
        Button btn1 = (Button) popupView.findViewById(R.id.item_share_but1);
        Button btn2 = (Button) popupView.findViewById(R.id.item_share_but2);
        popupWindow = new PopupWindow();
        popupWindow = new PopupWindow(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Half the screen width, used both as the popup width and as its horizontal offset.
        int xPos = wm.getDefaultDisplay().getWidth() / 2;

        // popWindow状态属性
        popupWindow.setWidth(xPos);
        // The height is a fixed 200 pixels, whatever the screen density.
        popupWindow.setHeight(200);

        // 设置背景、焦点与外部点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(-1));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);

        // Drops the popup below the share button, shifted right by half the screen width.
        popupWindow.showAsDropDown(view, xPos, 0);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
    }

    public void sendWxUrl(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Shares the same URL the WebView loaded.
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "妈妈范·胎教剪辑";
        msg.description = "妈妈范·胎教是著名胎教专家林书雅亲手为孕妈妈量身定制的一款孕期亲子工具";
        // 分享缩略图
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
        msg.setThumbImage(thumb);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // transaction字段用于唯一标识一个请求（必传）
        req.message = msg;
        // The same mapping as WXSceneSession and WXSceneTimeline: 0 sends to a chat, anything else
        // to the timeline.
        req.scene = scene == 0 ? WXSceneSession : WXSceneTimeline;
        // 调用api接口发送数据到微信
        api.sendReq(req);
        // The shown code calls this only from the popup buttons, so popupWindow is already set
        // when it is dismissed here.
        popupWindow.dismiss();
    }

    /**
     * Returns the type followed by the current milliseconds, or only the milliseconds when type is
     * null; for example "webpage" becomes "webpage" followed by the digits of the time.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

}
