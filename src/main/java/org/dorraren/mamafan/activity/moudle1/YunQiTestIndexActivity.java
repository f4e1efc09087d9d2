/*
 * Shows a test-index page: a WebView loads a URL carried in a serialized bean from the launching
 * intent, with a progress dialog over it, and a course card below shows the bean's lesson image
 * and text. onCreate inflates the layout, then initView binds the views and the dialog, then
 * initData sets up the WebView, starts the load and fills the card. Tapping the card opens
 * customActivity with the lesson id, the lesson text and the "day" extra passed through from this
 * screen's intent.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.model.YunQiTestIndexBean;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.SPUtils;

public class YunQiTestIndexActivity extends BaseActivity {

	private WebView webView;
	private TextView title;
	private LinearLayout iv_back;
	private ProgressDialogUtils dialogUtils;
	private YunQiTestIndexBean yunQiTestIndexBean;
	private RelativeLayout yun_qu_index_course;
	private ImageView yun_qi_index_course_img;
	private TextView yun_qi_index_course_text;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.yun_qi_test_index_activity);
		initView();
		// initView must run first, because initData uses webView, dialogUtils and the card views
		// that initView assigns.
		initData();
	};

	private void initData() {
		// Settings are applied before loadUrl so the first load already uses them; wide viewport
		// plus built-in zoom controls let the user zoom the page.
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setInitialScale(57);
		webView.getSettings().setBuiltInZoomControls(true);
		// Passing true also clears cached files on disk, so the page is fetched again instead of
		// coming from an earlier visit's cache.
		webView.clearCache(true);

		// The dialog is shown before the load starts; onPageFinished in MyWebChromeClient is the
		// only place that dismisses it.
		dialogUtils.showDialog();
		webView.setWebViewClient(new MyWebChromeClient());

		String yun_qi_test_index_html_url = Constant.yun_qi_test_index_html_url;
		String user_id = (String) SPUtils.get(this, "id", "");
		// Final so the card's click listener can read the "day" extra from it later.
		final Intent intent = getIntent();
		yunQiTestIndexBean = (YunQiTestIndexBean) intent
				.getSerializableExtra("yunQiTestIndexBean");

		// The launcher must supply the "yunQiTestIndexBean" extra; its ret.retUrl,
		// ret.retLesson.imgUrl, illustrate and id are all read from here on.
		webView.loadUrl(yunQiTestIndexBean.ret.retUrl);// 加载请求数据
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 设置图片 Options ， 默认加载的图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.top_detail_default)
				.showImageForEmptyUri(R.drawable.top_detail_default)
				.showImageOnFail(R.drawable.top_detail_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// The full image URL is MainActivity.getPicture() followed by the lesson's imgUrl; the
		// default drawable shows while loading, for an empty URI and on failure.
		imageLoader.displayImage(MainActivity.getPicture()
				+ yunQiTestIndexBean.ret.retLesson.imgUrl,
				yun_qi_index_course_img, options);
		yun_qi_index_course_text.setText(yunQiTestIndexBean.ret
				.retLesson.illustrate);

		yun_qu_index_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String day = intent.getStringExtra("day");
				Intent intent1 = new Intent(getApplicationContext(),
						customActivity.class);
				intent1.putExtra("day", day);
				// customActivity sends knowId to the server as the order type of its course
				// request.
				intent1.putExtra("knowId",
						yunQiTestIndexBean.ret.retLesson.id);
				intent1.putExtra("name",
						yunQiTestIndexBean.ret.retLesson
								.illustrate);
				startActivity(intent1);
			}
		});
	}

	private void initView() {

		iv_back = (LinearLayout) findViewById(R.id.comment_title_2_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.comment_title_2_text);
		title.setText("测试指数");
		webView = (WebView) findViewById(R.id.yunqi_test_index_img);

		yun_qu_index_course = (RelativeLayout) findViewById(R.id.yun_qi_index_course);
		yun_qi_index_course_img = (ImageView) findViewById(R.id.yun_qi_index_course_img);
		yun_qi_index_course_text = (TextView) findViewById(R.id.yun_qi_index_course_text);
		dialogUtils = new ProgressDialogUtils(this);
	}

	/**
	 * A WebViewClient whose only work is hiding the progress dialog once a page finishes loading.
	 */
	final class MyWebChromeClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dialogUtils.dissDialog();
		}
	}
}
