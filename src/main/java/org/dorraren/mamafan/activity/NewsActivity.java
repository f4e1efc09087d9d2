/*
 * Edits the user's profile: each row opens an editor activity or an action sheet, and onStart
 * reloads every stored value through SPUtils so edits saved by those editors show on return. The
 * avatar path runs showPhotoDialog, then the camera or gallery result in onActivityResult, then
 * startPhotoZoom's crop request, then getImageToView, then postTopicHttp's multipart upload. The
 * str timestamp and the path Uri are shared across those steps, so they must stay unchanged
 * between dialog and upload. Sex changes run showDialog, then mineHttp, and save the numeric code
 * only after the server answers with status "1".
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.UserYcqActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.photoReEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.imageOptionUtils;
import org.dorraren.mamafan.widget.ActionSheetDialog;

public class NewsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These request codes let onActivityResult tell camera, gallery and crop results apart, so
	 * they must stay distinct.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	private ImageButton ib_back;
	private LinearLayout ll_install_nick, ll_install_sex,
			ll_install_hospital, ll_install_city, ll_install_sign,
			ll_install_ycq, ll_install_photo;
	private TextView tv_install_nick, tv_install_sex, tv_install_hospital,
			tv_install_city, tv_install_sign, tv_install_ycq;
	private ImageView iv_install_photo;
	/**
	 * The stored sex code is one-based: "1" maps to sex[0] and "2" maps to sex[1]. mineHttp writes
	 * codes in that form.
	 */
	private final String[] sex = { "男", "女" };
	private String nickname, sexual, ycq, image, sign, newnick,
			cityname, newsign, num, sexnum, hospital;
	private String str;
	private static final String TAG = "NewsActivity";
	private File file1;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * path holds the image currently moving through the crop-and-upload chain; it is later stored
	 * as the avatar once the upload succeeds.
	 */
	private Uri url, path;
	private String userName, img_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		// All three placeholder states use the same default photo drawable, so the avatar view
		// never shows blank while loading or after a failed load.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.photo)
				.cacheOnDisk(false).considerExifParams(false).build();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ll_install_nick = (LinearLayout) findViewById(R.id.ll_install_nick);
		tv_install_nick = (TextView) findViewById(R.id.tv_install_nick);
		ll_install_sex = (LinearLayout) findViewById(R.id.ll_install_sex);
		tv_install_sex = (TextView) findViewById(R.id.tv_install_sex);
		ll_install_ycq = (LinearLayout) findViewById(R.id.ll_install_ycq);
		tv_install_ycq = (TextView) findViewById(R.id.tv_install_ycq);
		ll_install_photo = (LinearLayout) findViewById(R.id.ll_install_photo);
		iv_install_photo = (ImageView) findViewById(R.id.iv_install_photo);
		ll_install_hospital = (LinearLayout) findViewById(R.id.ll_install_hospital);
		tv_install_hospital = (TextView) findViewById(R.id.tv_install_hospital);
		ll_install_city = (LinearLayout) findViewById(R.id.ll_install_city);
		tv_install_city = (TextView) findViewById(R.id.tv_install_city);
		ll_install_sign = (LinearLayout) findViewById(R.id.ll_install_sign);
		tv_install_sign = (TextView) findViewById(R.id.tv_install_sign);
		ib_back.setOnClickListener(this);
		ll_install_nick.setOnClickListener(this);
		ll_install_sex.setOnClickListener(this);
		ll_install_ycq.setOnClickListener(this);
		ll_install_photo.setOnClickListener(this);
		ll_install_hospital.setOnClickListener(this);
		ll_install_city.setOnClickListener(this);
		ll_install_sign.setOnClickListener(this);
		// An empty value means no sex has been saved yet, so the label keeps its layout default. A
		// stored "2" displays sex[1].
		sexnum = (String) SPUtils.get(context, "sex", "");
		if (!TextUtils.isEmpty(sexnum)) {
			tv_install_sex.setText(sex[Integer.parseInt(sexnum) - 1] + "");
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all rows; only the cases that start an activity give it a target
		// class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_install_nick:
			intent.setClass(NewsActivity.this, NickNameActivity.class);

			startActivity(intent);
			break;
		case R.id.ll_install_sex:
			showDialog();
			break;
		case R.id.ll_install_ycq:
			intent.setClass(NewsActivity.this, UserYcqActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_photo:
			showPhotoDialog();
			break;
		case R.id.ll_install_hospital:
			intent.setClass(NewsActivity.this, ListCityActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_city:
			intent.setClass(NewsActivity.this, CityActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_sign:
			intent.setClass(NewsActivity.this, SignActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出个人图像选择框
	 */
	private void showPhotoDialog() {
		// A fourteen-digit timestamp prefix gives each dialog opening its own file name. The same
		// str is reused later to find the camera file and to name the cropped file, so it must not
		// change before the upload.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		str = sdf.format(date);

		new ActionSheetDialog(context)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储
								if (hasSdcard()) {
									// The capture output is set only when storage is mounted. The
									// file is the external storage root plus str plus
									// IMAGE_FILE_NAME, which the CAMERA_REQUEST_CODE branch
									// rebuilds.
									intentFromCapture
											.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															str
																	+ IMAGE_FILE_NAME)));
								}

								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							}
						})
				.addSheetItem("从手机相册选取", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intentFromGallery = new Intent();
								// 设置文件类型
								intentFromGallery.setType("image/*");
								intentFromGallery
										.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intentFromGallery
										.setAction(Intent.ACTION_PICK);
								startActivityForResult(intentFromGallery,
										IMAGE_REQUEST_CODE);
							}
						}).show();
	}

	// 判断sdcard是否被挂载
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The super call still runs for every result.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			// 如果是调用相机拍照时
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {
					// The camera result carries no Uri when EXTRA_OUTPUT was set, so the file path
					// is rebuilt from the same str and file name used at capture time.
					File tempFile = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ str
							+ IMAGE_FILE_NAME);
					url = Uri.fromFile(tempFile);
					startPhotoZoom(url);
				} else {
					Toast.makeText(NewsActivity.this,
							"未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The crop result is handled only when it carries an Intent, since getImageToView
				// reads the bitmap extra from it.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// path remembers the source image. getImageToView replaces it only if the crop returns a
		// bitmap.
		path = uri;
		// The crop extras ask for a 1:1 square scaled to 320 by 320. With return-data true, the
		// cropped bitmap comes back in the "data" extra read by getImageToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	/**
	 * 上传裁剪所用的图片文件
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Without a network connection nothing is saved or uploaded, and a short toast is the only
		// result.
		if (!TwitterRestClient.isNetworkConnected(NewsActivity.this)) {
			MyToast.showShort(NewsActivity.this, "网络无效！");
		} else {
			Bitmap photo = data.getParcelableExtra("data");
			if (photo != null) {
				// The cropped bitmap is written into the app cache directory under the
				// str-prefixed name, at JPEG quality 100.
				File cropFile = new File(getCacheDir(), str + IMAGE_FILE_NAME);
				try {
					FileOutputStream fos = new FileOutputStream(cropFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					path = Uri.fromFile(cropFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (path.toString().contains("content://")) {
				String[] imgs = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(path, imgs, null, null, null);
				int index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				img_url = cursor.getString(index);
				imageOptionUtils.bitmapToString(img_url);
				file1 = new File(img_url);
			} else {
				img_url = path.toString().substring(7, path.toString().length());
				imageOptionUtils.bitmapToString(img_url);
				file1 = new File(img_url);
			}
			postTopicHttp(file1);
		}
	}

	/**
	 * Builds a multipart request with pid p1007, the inherited clientId and username fields, and
	 * the image file. An extra "e" part is streamed from a classpath resource.
	 */
	private void postTopicHttp(File file) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("pid", "p1007");
			params.put("clientId", clientId);
			params.put("userName", username);
			// RequestParams.put throws FileNotFoundException for a missing file; here that is only
			// printed, and the request is still sent.
			params.put("file", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		InputStream is = getClass().getResourceAsStream(
				"/assets/attachment.jpg");
		params.put("e", is, "attachment.jpg", "img/jpeg");
		client.post("http://203.0.113.10:8089/taijiao/p1/up", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] arg2) {
						String st = new String(arg2);
						Logger.i(TAG, "上传成功" + st);
						// The reply is parsed with the shared gs instance, and only status "1" is
						// acted on.
						photoReEntity regEntity = gs.fromJson(st,
								photoReEntity.class);
						if (regEntity.status.equals("1")) {
							MyToast.showShort(context, "头像上传成功！");
							// Only after a confirmed upload is path saved under "photo" and shown
							// in the avatar view. onStart reads that key back.
							SPUtils.put(context, "photo", path);
							ImageLoader.getInstance().displayImage("" + path,
									iv_install_photo);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] b,
							Throwable throwable) {
						// A transport failure shows a toast and leaves the stored avatar
						// unchanged.
						MyToast.showShort(context, "头像上传失败！");
					}
				});
	}

	/**
	 * 弹出dialog
	 */
	private void showDialog() {
		// Each sheet item passes its display string, which mineHttp turns back into the numeric
		// code.
		new ActionSheetDialog(context).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mineHttp(sex[0]);
					}
				}).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mineHttp(sex[1]);
					}
				}).show();
	}

	/**
	 * 修改性别
	 */
	private void mineHttp(String sexs) {
		// The chosen label is kept in a field so the success callback can display it. Any value
		// other than the first label is sent as "2".
		sexual = sexs;
		if (sexual.equals("男")) {
			num = "1";
		} else {
			num = "2";
		}

		// clientId and userName are read from preferences right before building the request, so
		// the values are current at send time.
		clientId = (String) SPUtils.get(NewsActivity.this, "ret", "");
		userName = (String) SPUtils.get(NewsActivity.this, "username", "");

		CommonQEntity cq = new CommonQEntity();
		cq.setPid("p1030");
		cq.setClientId(clientId);
		cq.setUserName(userName);
		cq.setSex(num);
		// The request object is serialised to JSON with pid p1030, and that JSON is wrapped as the
		// HTTP entity for TwitterRestClient.post.
		String jsonstring = gs.toJson(cq);
		try {
			stringEntity = new StringEntity(jsonstring);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(NewsActivity.this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String string = new String(arg2);
						Logger.i(TAG, "修改性别成功后返回的数据：" + string);
						// status starts empty, so if the reply is not valid JSON neither branch
						// below runs and nothing changes.
						String status = "";// 状态：1：成功；0：失败
						try {
							JSONObject jsonObject = new JSONObject(string);
							status = (String) jsonObject.get("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status.equals("0")) {
							MyToast.showShort(context, "未知错误！");
						}
						if (status.equals("1")) {
							MyToast.showShort(context, "修改性别成功！");
							// The label and the stored code change only on status "1", so the
							// screen and preferences stay in step with the server.
							tv_install_sex.setText(sexual);
							SPUtils.put(context, "sex", num);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time this screen becomes visible again, so values saved by
		// NickNameActivity, SignActivity and the other editors appear without a restart.
		image = (String) SPUtils.get(context, "photo", "");
		if (!TextUtils.isEmpty(image)) {
			ImageLoader.getInstance().displayImage(image, iv_install_photo);
		}
		
		nickname = (String) SPUtils.get(NewsActivity.this, "nickname", "");
		if (!TextUtils.isEmpty(nickname)) {
			try {
				// NickNameActivity saves the nickname URL-encoded, so it is decoded as UTF-8
				// before display, e.g. "a+b" shows as "a b".
				newnick = URLDecoder.decode(nickname, "utf-8");
				tv_install_nick.setText(newnick);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		ycq = (String) SPUtils.get(NewsActivity.this, "ycq", "");
		// The ycq value is set even when empty, which clears the label.
		tv_install_ycq.setText(ycq);
		hospital = (String) SPUtils.get(NewsActivity.this, "hospital", "");
		if (!TextUtils.isEmpty(hospital)) {
			tv_install_hospital.setText(hospital);
		}
		cityname = (String) SPUtils.get(context, "city", "");
		if (!TextUtils.isEmpty(cityname)) {
			tv_install_city.setText(cityname);
		}
		sign = (String) SPUtils.get(context, "sign", "");
		if (!TextUtils.isEmpty(sign)) {
			try {
				// The signature is decoded as UTF-8 before display, the same way as the nickname.
				newsign = URLDecoder.decode(sign, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tv_install_sign.setText(newsign);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
