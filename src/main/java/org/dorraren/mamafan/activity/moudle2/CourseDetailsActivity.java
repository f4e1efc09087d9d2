/*
 * Shows the details of one training course, passed in as a serialized RetEntity under "ret". It
 * fills the text fields and loads the background image. The start button checks, in order, that
 * the user is logged in, the account is activated and the pregnancy is at least 18 weeks. Only
 * then does it play the course video through an ACTION_VIEW intent for video/mp4. On Wi-Fi the
 * video opens at once; on any other network a dialog asks first. The uri1 field carries the video
 * address from onClick to the dialog's confirm button.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.ToActivityUtil;

/**
 * 放松训练课程详情
 *
 */
public class CourseDetailsActivity extends BaseActivity implements View.OnClickListener {
	private DisplayImageOptions option;
	private Intent intent;
	private RetEntity ret;
	private TextView tv_method;
	private TextView tv_application;
	private TextView tv_remark;
	private TextView tv_name;
	private TextView tv_mess;
	private TextView tv_info;
	private Button btn_start;
	private ImageView iv_bg;
	private ImageButton ib_back;
	private TextView message_title;
	private String ImgUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_details);
		// The no_pic drawable shows while loading, when the URI is empty and when loading fails.
		// Images are cached in memory and on disk and stretched to fill the view exactly.
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)

				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		initView();

	}

	private void initView() {
		intent=getIntent();
		// The "ret" extra must be present, since every field below is read from it without a null
		// check.
		ret=(RetEntity) intent.getSerializableExtra("ret");
		message_title=(TextView) findViewById(R.id.message_title);
		btn_start=(Button)findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		message_title.setText("课程详情");
		tv_method=(TextView)findViewById(R.id.tv_method);
		tv_application=(TextView)findViewById(R.id.tv_application);
		tv_remark=(TextView)findViewById(R.id.tv_remark);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_mess=(TextView)findViewById(R.id.tv_mess);
		tv_info=(TextView)findViewById(R.id.tv_info);
		iv_bg=(ImageView)findViewById(R.id.iv_bg);
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		tv_method.setText(ret.getMethod());
		tv_application.setText(ret.getApplication());
		tv_remark.setText(ret.getRemark());
		tv_name.setText(ret.getName());
		tv_mess.setText(ret.getRelaxinfo());
		tv_info.setText(ret.getTraininfo());
		// The image URL is the picture base from MainActivity followed by the course's relative
		// image path.
		ImgUrl = MainActivity.getPicture()+ ret.getImage();
		ImageLoader.getInstance().displayImage(ImgUrl, iv_bg,option);

		
	}
	/**
	 * Set in onClick before showVideoDialog runs, because the dialog's confirm listener reads it.
	 */
	private Uri uri1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_start:
			// The checks run in a fixed order and each one returns early. A logged-out user gets
			// the login dialog, and an inactive account goes to PayCodeActivity. In both cases the
			// pregnancy week is never checked.
			if (!isLogin()){
				showLoginDialog();
				return;
			}
			if (!isActivited()){
				ToActivityUtil.toNextActivity(context,PayCodeActivity.class);
				return;
			}
			// The video address is the video base from MainActivity joined with the course's video
			// path.
			uri1 = Uri.parse(MainActivity.getVideo()+ret.getVideo());
			int weeks = PregnancyCalculation.getWeeks(context);
			// Week 18 and above may train. For example, a result of 17 shows the toast and plays
			// nothing.
			if (weeks< 18){
				MyToast.showShort(context, "18周以下不能训练!");
				return;
			}
			if (isWifi(this)) {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setDataAndType(uri1, "video/mp4");
				startActivity(intent1);
			} else {
				showVideoDialog();
			}
			break;

		default:
			break;
		}
	}

	private void showVideoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("当前网络非WIFI,观看此视频需要花费较多流量");
		// A null listener means Cancel just dismisses the dialog without playing.
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri1, "video/mp4");
						startActivity(intent);

					}
				}).show();
	}
	
	/**
	 * Returns true only when there is an active network whose type is TYPE_WIFI. With no active
	 * network it returns false, so the mobile-data warning dialog appears.
	 */
	private static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;}
	

	@Override
	public void onResume() {
		super.onResume();
		// Page timing and session tracking start here and end in onPause with the same page name,
		// so the two names must stay identical.
		MobclickAgent.onPageStart("放松训练中的课程详情页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("放松训练中的课程详情页面");
		MobclickAgent.onPause(this);
	}


}
