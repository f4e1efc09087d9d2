/*
 * Settings screen that shows the user's nickname, sex, hospital and avatar from SPUtils
 * preferences and routes each row tap to another screen, a sex picker or a photo picker. A stored
 * "password" marks a signed-in user; when it is empty, the account rows are hidden and tapping the
 * photo row offers login instead. Choosing a sex posts a p1030 request and saves the choice only
 * after the server answers status "1". A new avatar goes from the camera or gallery through the
 * system crop activity back into onActivityResult, is written as a JPEG to app storage, and its
 * URI is saved under "photo" and displayed.
 */
package org.dorraren.mamafan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.login.LoginActivity;
import org.dorraren.mamafan.activity.login.ReviseActivity;
import org.dorraren.mamafan.activity.login.UserActivity;
import org.dorraren.mamafan.activity.moudle3.ListCityActivity;
import org.dorraren.mamafan.activity.personcenter.CityActivity;
import org.dorraren.mamafan.activity.personcenter.CopyrightActivity;
import org.dorraren.mamafan.activity.personcenter.NickNameActivity;
import org.dorraren.mamafan.activity.personcenter.UserYcqActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.dorraren.mamafan.widget.ActionSheetDialog.OnSheetItemClickListener;
import org.dorraren.mamafan.widget.ActionSheetDialog.SheetItemColor;

/**
 * The fields context, clientId, gs and stringEntity used below are not declared in this class, so
 * they are inherited from BaseActivity.
 */
public class InstallActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "InstallActivity";
	private ImageButton ib_back;
	private LinearLayout ll_install_nick;
	private TextView tv_install_nick;
	private LinearLayout ll_install_sex;
	private TextView tv_install_sex;
	private LinearLayout ll_install_password;
	private LinearLayout ll_install_ycq;
	private TextView tv_install_ycq;
	private LinearLayout ll_install_photo;
	private ImageView iv_install_photo;
	private LinearLayout ll_install_hospital;
	private TextView tv_install_hospital;
	private LinearLayout ll_install_city;
	private LinearLayout ll_install_copr;
	private LinearLayout ll_install_user;
	private LinearLayout ll_install_quit;

	private String userName;
	/**
	 * Holds the label most recently chosen in the sex picker; it is shown and stored only once the
	 * server confirms.
	 */
	private String sexual;
	/**
	 * Server code for sexual: "1" for "男" and "2" for anything else.
	 */
	private String num;
	/**
	 * Index 0 is passed by the first picker item and index 1 by the second, so the order must
	 * match showDialog.
	 */
	private final String[] sex = new String[] { "男", "女" };
	private Dialog builder;
	private TextView tv_shdl;
	private TextView tv_ljdl;
	// 裁剪头像的绝对路径
	private Uri url;
	/**
	 * The file name is always prefixed with str, so each photo session writes a new file rather
	 * than reusing one.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * The crop result is the second step after either the camera request or the gallery request.
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	private DisplayImageOptions options;
	private String image;
	/**
	 * Timestamp in yyyyMMddHHmmss form, giving fourteen digits, set each time the photo dialog
	 * opens. The camera output path and the saved crop file both use it, so it must stay unchanged
	 * until the crop result arrives.
	 */
	private String str;
	private TextView tv_cancel;
	private String nickname;
	private String userpass;
	private TextView tv_install_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_install);

		// The same placeholder covers loading, an empty URI and failure, so an empty "photo"
		// preference shows the default picture.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		
		// Read only once here, not on resume. Both initView and onClick use it to choose between
		// guest mode and signed-in mode.
		userpass = (String) SPUtils.get(this, "password", "");

		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ll_install_nick = (LinearLayout) findViewById(R.id.ll_install_nick);
		tv_install_nick = (TextView) findViewById(R.id.tv_install_nick);
		ll_install_sex = (LinearLayout) findViewById(R.id.ll_install_sex);
		tv_install_sex = (TextView) findViewById(R.id.tv_install_sex);
		ll_install_password = (LinearLayout) findViewById(R.id.ll_install_password);
		ll_install_ycq = (LinearLayout) findViewById(R.id.ll_install_ycq);
		tv_install_ycq = (TextView) findViewById(R.id.tv_install_ycq);
		ll_install_photo = (LinearLayout) findViewById(R.id.ll_install_photo);
		iv_install_photo = (ImageView) findViewById(R.id.iv_install_photo);
		ll_install_hospital = (LinearLayout) findViewById(R.id.ll_install_hospital);
		tv_install_hospital = (TextView) findViewById(R.id.tv_install_hospital);
		ll_install_city = (LinearLayout) findViewById(R.id.ll_install_city);
		tv_install_city = (TextView) findViewById(R.id.tv_install_city);
		ll_install_copr = (LinearLayout) findViewById(R.id.ll_install_copr);
		ll_install_user = (LinearLayout) findViewById(R.id.ll_install_user);
		ll_install_quit = (LinearLayout) findViewById(R.id.ll_install_quit);
		
		if(TextUtils.isEmpty(userpass)){
			ll_install_nick.setVisibility(View.GONE);
			ll_install_sex.setVisibility(View.GONE);
			ll_install_password.setVisibility(View.GONE);
			ll_install_hospital.setVisibility(View.GONE);
			ll_install_city.setVisibility(View.GONE);
		}
		
		ib_back.setOnClickListener(this);
		ll_install_nick.setOnClickListener(this);
		ll_install_sex.setOnClickListener(this);
		ll_install_password.setOnClickListener(this);
		ll_install_ycq.setOnClickListener(this);
		ll_install_photo.setOnClickListener(this);
		ll_install_hospital.setOnClickListener(this);
		ll_install_city.setOnClickListener(this);
		ll_install_copr.setOnClickListener(this);
		ll_install_user.setOnClickListener(this);
		ll_install_quit.setOnClickListener(this);
		// An empty string falls through to the showImageForEmptyUri placeholder.
		image = (String) SPUtils.get(this, "photo", "");
		ImageLoader.getInstance().displayImage(image, iv_install_photo, options);
		sexual = (String) SPUtils.get(context, "sex", "");
		tv_install_sex.setText(sexual);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// A guest's photo tap opens a login prompt instead of the photo picker. A guest's other
		// taps fall through to the switch below.
		if (TextUtils.isEmpty(userpass) && v.getId() == R.id.ll_install_photo) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog, null);
			final Dialog builder = new Dialog(this,
					R.style.ActionSheetDialogStyle);
			builder.setCanceledOnTouchOutside(true);
			builder.setContentView(view);
			builder.show();
			tv_shdl = (TextView) view.findViewById(R.id.tv_shdl);
			// The first dialog button only closes the prompt.
			tv_shdl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			tv_ljdl = (TextView) view.findViewById(R.id.tv_ljdl);
			tv_ljdl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The second button opens the login screen and finishes this one.
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.ll_install_nick:
				intent.setClass(this, NickNameActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_install_sex:
				showDialog();
				break;
			case R.id.ll_install_password:
				intent.setClass(this, ReviseActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_install_ycq:
				intent.setClass(this, UserYcqActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_install_photo:
				showPhotoDialog();
				break;
			case R.id.ll_install_hospital:
				intent.setClass(this, ListCityActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_install_city:
				intent.setClass(this, CityActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_install_copr:
				intent.setClass(this, CopyrightActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_install_user:
				intent.setClass(this, UserActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_install_quit:
				// Removing the password returns the app to guest mode the next time this screen is
				// created.
				SPUtils.remove(this, "password");
				Intent intent2 = new Intent(this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK clears the back stack, so Back from the login
				// screen cannot return to screens that belong to the signed-in session.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent2);
				break;
			case R.id.tv_cancel:
				builder.dismiss();
				break;
			}
		}
		
	}

	/**
	 * Builds a CommonQEntity with pid p1030, the stored client id ("ret"), the username and the
	 * sex code, posts it as JSON, and updates the screen only from the response. Example: "女"
	 * gives num "2".
	 */
	private void mineHttp(String s) {
		sexual = s;
		if (sexual.equals("男")) {
			num = "1";
		} else {
			num = "2";
		}
		clientId = (String) SPUtils.get(this, "ret", "");
		userName = (String) SPUtils.get(this, "username", "");
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1030");
		entity.setClientId(clientId);
		entity.setUserName(userName);
		entity.setSex(num);
		// The shared Gson instance serialises the entity; the raw JSON string becomes the POST
		// body.
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "修改性别成功后返回的数据：" + json);
						String status = "";
						try {
							JSONObject jsonObject = new JSONObject(json);
							// If parsing fails, status stays "", neither branch below matches, and
							// no message is shown.
							status = (String) jsonObject.get("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Status "0" means an error, "1" means success, and any other value is
						// ignored.
						if (status.equals("0")) {
							MyToast.showShort(context, "未知错误！");
						}
						if (status.equals("1")) {
							MyToast.showShort(context, "修改性别成功！");
							// The label and the "sex" preference change only here, so they stay in
							// step with the server.
							tv_install_sex.setText(sexual);
							SPUtils.put(context, "sex", sexual);
						}
					}

					// Failures are ignored, and the label keeps its previous value.
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}
				});
	}

	/**
	 * Two-item action sheet. Each item passes its label from the sex array to mineHttp.
	 */
	private void showDialog() {
		new ActionSheetDialog(context)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("男", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mineHttp(sex[0]);
							}
						})
				.addSheetItem("女", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mineHttp(sex[1]);
							}
						}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These values are re-read on every resume, so changes saved while another screen was in
		// front appear here. An empty value leaves the label as it was.
		nickname = (String) SPUtils.get(this, "nickname", "");
		if (!nickname.equals("")) {
			tv_install_nick.setText(nickname);
		}
		String hospital = (String) SPUtils.get(this, "hospital", "");
		if(!TextUtils.isEmpty(hospital)){
			tv_install_hospital.setText(hospital);
		}
	}

	public void showPhotoDialog() {
		// The timestamp is fixed before either option runs, so the camera path and the later crop
		// file share one name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");  
        Date date =new Date();  
        str=format.format(date);
		new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
		.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// 调用系统的拍照功能
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				if (hasSdcard()) {
					// Without a mounted card no output URI is set, and the CAMERA_REQUEST_CODE
					// branch then shows a toast instead of cropping.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
									str + IMAGE_FILE_NAME)));
				}
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			}
		})
		.addSheetItem("从手机相册选取", SheetItemColor.Blue, new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {

				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				// Using PICK on the external images collection opens a gallery chooser, and the
				// chosen content URI comes back in the result's data.
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				intent.setAction("android.intent.action.PICK");
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// This returns true only for MEDIA_MOUNTED; read-only or missing storage returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * 点击取消按钮时不处理
		 */
		if (resultCode != RESULT_CANCELED) {
			// Each request code moves the flow one step: gallery or camera leads to crop, and crop
			// leads to saving and display.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The picked image's URI is sent straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {
					// This rebuilds the same path given to the camera, because the capture intent
					// supplied the output location and the result carries no URI for it.
					File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + str + IMAGE_FILE_NAME);
					url = Uri.fromFile(tempFile);
					startPhotoZoom(url);
				} else {
					// The literal 1 is the value of Toast.LENGTH_LONG.
					Toast.makeText(this, "未找到存储卡，无法存储照片！", 1).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop may return no intent, and in that case the avatar is left unchanged.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		
		// The source URI is stored under "photo" first. getImageToView replaces it with the saved
		// file's URI string once a cropped bitmap arrives.
		SPUtils.put(this, "photo", uri);
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 aspect ratio forces a square selection.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		// The cropped output is scaled to 320 by 320 pixels.
		intent.putExtra("outputY", 320);
		// The cropped bitmap comes back inline in the result extras under "data", which
		// getImageToView reads.
		intent.putExtra("return-data", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	/**
	 * 显示保存的头像
	 */
	private void getImageToView(Intent data) {
		// The cropped bitmap is taken from the "data" extra, or null when the result has no
		// extras.
		Bundle extras = data.getExtras();
		Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
		if (photo != null) {
			// The file is written to app-private storage using the same timestamped name as the
			// camera file.
			File file = new File(getFilesDir(), str + IMAGE_FILE_NAME);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// JPEG at quality 100, the least lossy setting.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// This is saved only after compress returns without an exception, so a failed
				// write keeps the earlier preference value.
				SPUtils.put(this, "photo", Uri.fromFile(file).toString());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The preference is re-read even when no bitmap arrived, so in that case the view shows
		// whatever startPhotoZoom stored.
		image = (String) SPUtils.get(this, "photo", "");
		ImageLoader.getInstance().displayImage(image, iv_install_photo, options);
	}
}
