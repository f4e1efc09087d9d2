/*
 * Shows one web page, whose address comes from the "url" intent extra, in a WebView under the
 * fixed title 知识详情. onCreate sets up the view and starts the load. The nested client shows the
 * inherited progressDialog while a page loads and keeps the WebView disabled until the load
 * finishes. The back button closes the activity.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 分娩知识详情
 */
public class DeliveryDetailUrlActivity extends BaseActivity implements View.OnClickListener {
    private TextView message_title;//标题
    private ImageButton ib_back;//返回
    private WebView wv_webview;
    private String url;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_deliver_know_url);
        // getStringExtra gives null when the starting intent has no "url" extra;
        // DeliveryFragment's banner click passes the banner entry's url here.
        url = getIntent().getStringExtra("url");
        message_title = (TextView) findViewById(R.id.message_title);
        wv_webview = (WebView) findViewById(R.id.wv_webview);
        message_title.setText("知识详情");
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        WebSettings webSettings = wv_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own width and then
        // zooms out so the whole width fits on screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pages cannot read local files through file: URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        wv_webview.loadUrl(url);
        wv_webview.setWebViewClient(new MyWebViewClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 在当前WebView中打开链接，加载期间显示进度框并禁用WebView。
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressDialog.show();
            wv_webview.setEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView is enabled again only while the dialog is still showing, so a second
            // finish callback for the same load changes nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                wv_webview.setEnabled(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }
}
