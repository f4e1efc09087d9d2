/*
 * Shows a delivery intro screen with a preview image and a tappable video area, both built from
 * the "videoimg" and "video_Url" intent extras. Tapping the video hands a video/mp4 URI to
 * whichever app handles ACTION_VIEW. On Wi-Fi this happens at once; on any other network it
 * happens after a confirm dialog that warns about data use.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

public class DeliveryIntroActivity extends BaseActivity {
	private static final String TAG = "DeliveryIntroActivity";
	private String videoimg, video_Url;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_delivery_intro);
		// initData must run before initView, because initView builds URLs from the extras and
		// displays the image with options1.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		videoimg = intent.getStringExtra("videoimg");
		video_Url = intent.getStringExtra("video_Url");
		// options1 is an inherited field; a radius of 0 gives square corners, and memory and disk
		// caching keep the preview from being fetched again.
		options1 = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(0))
				.build();
	}

	private void initView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		TextView message_title = (TextView) findViewById(R.id.message_title);
		ImageView iv_video = (ImageView) findViewById(R.id.iv_video);
		RelativeLayout rl_video = (RelativeLayout) findViewById(R.id.rl_video);
		message_title.setText("分娩");
		rl_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isWifi(context)) {
					Log.i(TAG, MainActivity.getVideo()+video_Url);
					// The video URI is MainActivity.getVideo() with video_Url appended, just as
					// the preview uses MainActivity.getPicture() with videoimg appended.
					Uri uri =Uri.parse(MainActivity.getVideo()+video_Url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					startActivity(intent);
				} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage("当前网络非WIFI,观看此视频需要花费较多流量");
					// A null listener means Cancel only dismisses the dialog.
					builder.setNegativeButton("取消",null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri =Uri.parse(MainActivity.getVideo()+video_Url);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "video/mp4");
							startActivity(intent);
						}
					});
					builder.show();
				}
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(MainActivity.getPicture()+videoimg, iv_video, options1);
		ImageLoader.getInstance().displayImage(MainActivity.getPicture()+videoimg, iv_video, options1);
	} 
	/**
	 * Returns true only when an active network exists and its type is Wi-Fi; with no active
	 * network it returns false, so the data-use dialog appears.
	 */
	private static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
}
