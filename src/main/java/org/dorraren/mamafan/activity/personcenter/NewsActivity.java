/*
 * Lets the user view and edit their profile: nickname, sex, due date, avatar, hospital, city and
 * signature, plus the pregnancy-stage fields for menstruation, period and cycle, and for the
 * baby's birthday and sex. On creation, values stored through SPUtils fill the views, and the
 * stored "stage" decides which stage rows are visible and clickable. onClick either opens another
 * activity or a picker dialog; the stage fields go through http(), which writes a field to SPUtils
 * and its view only after the server answers status "1". The avatar takes a chain of activity
 * results: showPhotoDialog, onActivityResult, startPhotoZoom, onActivityResult again,
 * getImageToView, then postTopicHttp; the fields str and path carry state between those steps.
 * onStart re-reads the simple fields each time the screen becomes visible.
 */
package org.dorraren.mamafan.activity.personcenter;

import org.dorraren.mamafan.MyApplication;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.ListCityActivity;
import org.dorraren.mamafan.activity.moudle3.SignActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.photoReEntity;
import org.dorraren.mamafan.utils.ImageUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.imageOptionUtils;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.dorraren.mamafan.widget.ActionSheetDialog.OnSheetItemClickListener;
import org.dorraren.mamafan.widget.ActionSheetDialog.SheetItemColor;
import org.dorraren.mamafan.widget.ChangeBirthDialog;
import org.dorraren.mamafan.widget.ChangeBirthDialog.OnBirthListener;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog.OnDateSetListener;

/**
 * 我的资料修改
 */
public class NewsActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "NewsActivity";
	private TextView tv_install_nick;// 昵称
	private TextView tv_install_sex;// 性别
	private TextView tv_install_ycq;// 预产期
	private ImageView iv_install_photo;// 头像
	private TextView tv_install_hospital;// 医院
	private TextView tv_install_city;// 城市
	private TextView tv_install_sign;
	private ImageButton ib_back;
	private LinearLayout ll_install_nick;// 昵称布局
	private LinearLayout ll_install_sex;// 性别布局
	private LinearLayout ll_install_ycq;// 预产期布局
	private LinearLayout ll_install_photo;// 头像布局
	private LinearLayout ll_install_hospital;// 医院布局
	private LinearLayout ll_install_city;// 城市布局
	private LinearLayout ll_install_sign;
	private TextView tv_install_id;
	private TextView tv_birthday_sele;//宝宝生日
	private TextView tv_sex_sele;//宝宝性别
	private TextView tv_jingqi_sele;//经期
	private TextView tv_zhouqi_sele;//周期
	private TextView tv_by1_sele;//末次月经开始日期
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_sex;
	
	private RelativeLayout rl_beiyun1;
	private RelativeLayout rl_beiyun2;

	private String img_url;
	private String newImg_url;
	private File file1;
	/**
	 * Stage code read from SPUtils: "0" shows the menstruation rows, "1" the due-date row, "2" the
	 * baby rows.
	 */
	private String stage;
	private String userName;
	// 拍照、相册选取和裁剪的请求码
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private Uri url;
	//当前时间作为照片文件名
	private String str;
	//要裁剪的图片路径
	private Uri path;

	private String lastMenstruationDate;//孕妈用户末次月经开始日期
	private String period;//经期
	private String cycle;//周期
	private String babySex;//宝宝性别
	private String babyBirthday;//宝宝生日
	private String ycq;
	private String by1String;
	private String jingQiString;
	private String zhouQiString;
	/**
	 * Baby sex code (1 or 2) from showSexDialog; the success callback in http reads it again to
	 * pick the label from babySexs.
	 */
	private int Sexnum;
	private String sexnum;
	private String nickname;
	private String newnick;
	private String hospital;
	private String image;
	private String cityname;
	private String sign;
	private String newsign;
	/**
	 * Indexed by stored code minus one: stored "1" gives "男" and "2" gives "女".
	 */
	private final String[] sex = { "男", "女" };
	/**
	 * Indexed the same way as sex: code 1 gives "男孩" and code 2 gives "女孩".
	 */
	private final String[] babySexs = {"男孩","女孩"};
	private String sexual;
	private String num;
	private String textString1;
	private String zqDay;
	private String jqDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		// Placeholder photo for loading, empty URI and failure; disk caching is off, so a new
		// avatar file written under the same name is read from disk again.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.photo) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.photo)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.photo)       // 设置图片加载或解码过程中发生错误显示的图片
		.cacheOnDisk(false)  // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(false)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
		initView();
	}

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
		tv_install_id = (TextView) findViewById(R.id.tv_install_id);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_beiyun1 = (RelativeLayout) findViewById(R.id.rl_beiyun1);
		rl_beiyun2 = (RelativeLayout) findViewById(R.id.rl_beiyun2);


		// Each branch looks up only the views its stage uses, so tv_by1_sele and its related views
		// stay null outside stage "0". The click listeners that lead to http with the matching
		// state are registered only in the same branch.
		stage = (String) SPUtils.get(context, "stage", "");
		if (stage.equals("0")) {
			lastMenstruationDate = (String) SPUtils.get(context, "lastMenstruationDate", "");
			period = (String) SPUtils.get(context, "period", "");
			cycle = (String) SPUtils.get(context, "cycle", "");
			ll_install_ycq.setVisibility(View.GONE);
			rl_birthday.setVisibility(View.GONE);
			rl_sex.setVisibility(View.GONE);
			rl_beiyun1.setVisibility(View.VISIBLE);
			rl_beiyun2.setVisibility(View.VISIBLE);
			rl_beiyun1.setOnClickListener(this);
			rl_beiyun2.setOnClickListener(this);
			
			tv_by1_sele = (TextView) findViewById(R.id.tv_by1_sele);
			tv_jingqi_sele = (TextView) findViewById(R.id.tv_jingqi_sele);
			tv_zhouqi_sele = (TextView) findViewById(R.id.tv_zhouqi_sele);
			tv_by1_sele.setText(lastMenstruationDate);
			// Shows the number wrapped in a label, for example period "5" is shown as "经期5天";
			// showHYDialog strips the label back to digits.
			tv_jingqi_sele.setText("经期"+period+"天");
			tv_zhouqi_sele.setText("周期"+cycle+"天");
		}else if (stage.equals("1")){
			ll_install_ycq.setVisibility(View.VISIBLE);
		
			rl_birthday.setVisibility(View.GONE);
			rl_sex.setVisibility(View.GONE);
			rl_beiyun1.setVisibility(View.GONE);
			rl_beiyun2.setVisibility(View.GONE);
			
		}else if (stage.equals("2")) {
			babySex = (String) SPUtils.get(context, "babySex", "");
			babyBirthday = (String) SPUtils.get(context, "babyBirthday", "");
			tv_sex_sele = (TextView) findViewById(R.id.tv_sex_sele);
			tv_birthday_sele = (TextView) findViewById(R.id.tv_birthday_sele);
			tv_birthday_sele.setText(babyBirthday);
			// Expects babySex to be "1" or "2": "1" gives index 0 ("男孩") and "2" gives index 1
			// ("女孩").
			tv_sex_sele.setText(babySexs[Integer.parseInt(babySex)-1]+"");
			ll_install_ycq.setVisibility(View.GONE);
			rl_birthday.setVisibility(View.VISIBLE);
			rl_sex.setVisibility(View.VISIBLE);
			rl_beiyun1.setVisibility(View.GONE);
			rl_beiyun2.setVisibility(View.GONE);
			rl_birthday.setOnClickListener(this);
			rl_sex.setOnClickListener(this);
		}
		// Displayed as stored; an empty string is used if no id was saved.
		String userId = (String) SPUtils.get(this, "id", "");
		tv_install_id.setText(userId);
		ib_back.setOnClickListener(this);
		ll_install_nick.setOnClickListener(this);
		ll_install_sex.setOnClickListener(this);
		ll_install_ycq.setOnClickListener(this);
		ll_install_photo.setOnClickListener(this);
		ll_install_hospital.setOnClickListener(this);
		ll_install_city.setOnClickListener(this);
		ll_install_sign.setOnClickListener(this);
		sexnum = (String) SPUtils.get(context, "sex", "");
		// Sex is optional here; the label is set only when a code was stored. A stored code
		// outside "1" or "2" would index past the array.
		if (!TextUtils.isEmpty(sexnum)) {
			tv_install_sex.setText(sex[Integer.parseInt(sexnum) - 1] + "");
		}

	}

	@Override
	public void onClick(View v) {
		// Built once and given a target class only in the cases that start an activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_beiyun1://末次月经开始日期
			Calendar c3 = Calendar.getInstance();
			DoubleDatePickerDialog dialog3 = new DoubleDatePickerDialog(NewsActivity.this, 0,
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
							// DatePicker months start at zero, so one is added. Month 0 and day 5
							// format as "01" and "05" in the yyyy-MM-dd string sent as state "0".
							by1String = String.format("%04d-%02d-%02d",startYear, startMonthOfYear+1, startDayOfMonth);
							http(by1String,"0","");
						}
					},c3.get(Calendar.YEAR), c3.get(Calendar.MONTH),c3.get(Calendar.DAY_OF_MONTH), true,"最近一次月经开始日",1);
			dialog3.show();
			break;
		case R.id.rl_beiyun2://经期、周期
			showHYDialog();
			break;
		case R.id.rl_birthday://宝宝生日
			Calendar c1 = Calendar.getInstance();
			DoubleDatePickerDialog dialog1 = new DoubleDatePickerDialog(NewsActivity.this, 0,
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
							// Same yyyy-MM-dd formatting as above; state "2" makes http store the
							// value as the baby's birthday.
							textString1 = String.format("%04d-%02d-%02d",startYear, startMonthOfYear+1, startDayOfMonth);
							http(textString1,"2","");
						}
					},c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),c1.get(Calendar.DAY_OF_MONTH), true,"",1);
			dialog1.show();
			break;
		case R.id.rl_sex://宝宝性别
			showSexDialog();
			break;
		case R.id.ll_install_photo:// 头像
			showPhotoDialog();
			break;
		case R.id.ll_install_nick:// 昵称
			intent.setClass(this, NickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_sign:
			intent.setClass(this, SignActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_ycq:
			intent.setClass(this, UserYcqActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_hospital:// 医院
			intent.setClass(this, ListCityActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_install_sex:// 性别
			showDialog();
			break;
		case R.id.ll_install_city:// 所在城市
			intent.setClass(this, CityActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void showSexDialog() {
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("男孩", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The code is kept in a field as well as sent, because the success
						// callback needs it to show the matching label from babySexs.
						Sexnum = 1;
						http(Sexnum+"","3","");
					}
				}).addSheetItem("女孩", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Sexnum = 2;
						http(Sexnum+"","3","");
					}
				}).show();
	}

	// 经期、周期选择
	private void showHYDialog() {
		final ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
		mChangeBirthDialog.show();
		// Stretches the dialog to the full display width; the attributes are applied after show(),
		// once the dialog window exists.
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p =  mChangeBirthDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		mChangeBirthDialog.getWindow().setAttributes(p); // 设置生效
		mChangeBirthDialog.setBirthdayListener(new OnBirthListener() {

			@Override
			public void onClick(String year, String month, String day) {
				// The listener's year and month parameters carry the period and cycle labels here.
				// The full labels are kept for display, and only their digits are sent.
				jingQiString = year;
				zhouQiString = month;
				jqDay = subString(year);
				zqDay = subString(month);
				http(jqDay,"1",zqDay);
			}

		});
	}

	/**
	 * Deletes every character that is not an ASCII digit, for example "周期28天" becomes "28". Text
	 * with no digits becomes an empty string.
	 */
	private String subString(String text){
		String regEx = "[^0-9]"; 
		Pattern p = Pattern.compile(regEx);
		return p.matcher(text).replaceAll("").trim();
	}
	
	// 修改用户资料
	private void http(final String value,final String state,String cycleValue) {
		// Both response callbacks dismiss this dialog, so every request sent here closes it.
		progressDialog.show();
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("peditUserinfo");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		if (state.equals("0")) {
			entity.setLastMenstruationDate(value);
		}else if (state.equals("1")) {
			entity.setPeriod(value);
			entity.setCycle(cycleValue);
		}else if (state.equals("2")) {
			entity.setBabyBirthday(value);
		}else if (state.equals("3")) {
			entity.setBabySex(value);
		}
		String json = gs.toJson(entity);
		Logger.i(TAG, "我的消息:" + json.toString());
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(NewsActivity.this, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						progressDialog.dismiss();
						String json1 = new String(arg2);
						Logger.i(TAG, "上传成功" + json1);
						try {
							JSONObject jsonObject = new JSONObject(json1);
							String status = (String) jsonObject.get("status");
							// Status "0" shows the server's own "error" text. Only status "1"
							// changes local state, so views and stored values stay unchanged on
							// any other reply.
							if (status.equals("0")) {
								MyToast.showShort(context, jsonObject.getString("error"));
							} else if (status.equals("1")) {
								// Raises the MainActivity flag before saving the new value
								// locally.
								MainActivity.isRefurbish = true;
								if (state.equals("0")) {
									tv_by1_sele.setText(value);
									SPUtils.put(context, "lastMenstruationDate", value);
								}else if (state.equals("1")) {
									// The views get the full labels, but SPUtils keeps only the
									// digits, matching how initView rebuilds the labels from
									// stored numbers.
									tv_jingqi_sele.setText(jingQiString);
									tv_zhouqi_sele.setText(zhouQiString);
									SPUtils.put(context, "period", value);
									SPUtils.put(context, "cycle", cycleValue);
								}else if (state.equals("2")) {
									tv_birthday_sele.setText(value);
									SPUtils.put(context, "babyBirthday", value);
								}else if (state.equals("3")) {
									tv_sex_sele.setText(babySexs[Sexnum-1]);
									SPUtils.put(context, "babySex", value);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						progressDialog.dismiss();
						MyToast.showShort(context, "服务器连接失败");
					}

				});
	}

	private void showPhotoDialog() {
		// A fresh timestamp on every opening of the sheet gives each photo its own file name, for
		// example "<yyyyMMddHHmmss>faceImage.jpg" in external storage.
		SimpleDateFormat dateformat1=new   SimpleDateFormat("yyyyMMddHHmmss");
		Date date=new   Date();
		str=dateformat1.format(date);
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// 调用系统的拍照功能
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定调用相机拍照后存储的路径
						if (hasSdcard()) {
							// Without mounted storage no output path is given, and the camera
							// result is then refused in onActivityResult.
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), str + IMAGE_FILE_NAME)));
						}
						startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
					}
				}).addSheetItem("从手机相册选取", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*"); // 设置文件类型
						intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intentFromGallery.setAction(Intent.ACTION_PICK);
						startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
					}
				}).show();
	}
	//判断内存卡是否存在
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result does nothing at any step. Any other result code continues the chain.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns the chosen image URI in the intent data, and that URI goes
				// straight to cropping.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					// Rebuilds the same path given as EXTRA_OUTPUT from the current str, because
					// the camera writes the photo there and the result intent does not carry the
					// path.
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/"+str
									+ IMAGE_FILE_NAME);
					url = Uri.fromFile(tempFile);
					startPhotoZoom(url);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// 有可能点击舍弃
				if (data != null) {
					// Cropping can return a result with no data, so the upload only starts when
					// data is present.
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 拖动修改图片
	public void startPhotoZoom(Uri uri) {
		// Stored for getImageToView, which needs the original file behind the cropped image.
		path = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a square crop scaled to 320 by 320. return-data makes the crop activity put the
		// cropped bitmap into the result's "data" extra.
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	//拖动修改返回图片
	private void getImageToView(Intent data) {
		// Checks the network before any file work, so nothing is written when the upload could not
		// be sent.
		if (!TwitterRestClient.isNetworkConnected(this)) {
			MyToast.showShort(this, "网络无效！");
		} else {
			if (path.toString().contains("content://")) {
				String[] imgs = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(path, imgs, null, null, null);
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				img_url = cursor.getString(index);
				
				// Writes the processed image under external storage in "mamafan", named from str
				// plus "1" plus the base name; the returned path becomes file1.
				newImg_url = imageOptionUtils.bitmapToString1(img_url,Environment.getExternalStorageDirectory()+"/mamafan/"+str+"1"+IMAGE_FILE_NAME,40);
				file1 = new File(newImg_url);
			}else {
				img_url = path.toString().substring(7,path.toString().length());
				newImg_url = imageOptionUtils.bitmapToString1(img_url,Environment.getExternalStorageDirectory()+"/mamafan/"+str+"1"+IMAGE_FILE_NAME,40);
				file1 = new File(newImg_url);
			}
			// If the crop returned a bitmap, it is passed to ImageUtils.saveBitmapFile with file1
			// before the upload, so the file sent is the one written here.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ImageUtils.saveBitmapFile(photo,file1);
			}
			postTopicHttp(file1);
		}
	}

	 /**
	  * Sends a multipart upload with pid "p1007", clientId, the username inherited from the base
	  * class, and the image file. An extra part "e" comes from a classpath resource.
	  */
	 private void postTopicHttp(File files) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("pid", "p1007");
			params.put("clientId", clientId);
			params.put("userName", username);
			params.put("file",files);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		InputStream resourceAsStream = getClass().getResourceAsStream("/assets/attachment.jpg");
		params.put("e", resourceAsStream, "attachment.jpg", "img/jpeg");
		client.post(MyApplication.getServer() + "/taijiao/p1/up", params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
				String json = new String(arg2);
				Logger.i(TAG, "上传成功" + json);
				photoReEntity entity = gs.fromJson(json, photoReEntity.class);
				// On status "1" the new local file URI is stored under "photo", so onStart shows
				// the same image later. The view is updated right away as well.
				if (entity.status.equals("1")) {
					MyToast.showShort(context, "头像上传成功！");
					SPUtils.put(context,"photo","file://"+newImg_url);
					ImageLoader.getInstance().displayImage("file://"+newImg_url, iv_install_photo);
					Logger.i(TAG, "上传成功" + String.valueOf(path));
					}
				}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				// Any failure only shows a toast; the stored "photo" value stays as it was.
				MyToast.showShort(context, "头像上传失败！");
			}
		});
	}

	// 性别
	private void showDialog() {
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(sex[0], SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mineHttp(sex[0]);
					}
				}).addSheetItem(sex[1], SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mineHttp(sex[1]);
							}
		}).show();
	}

	/**
	 * Maps the chosen label to a code: "男" gives "1", anything else "2". clientId and userName are
	 * re-read from SPUtils for the request with pid "p1030".
	 */
	private void mineHttp(String sex1) {
		sexual = sex1;
			if (sexual.equals("男")) {
				num = "1";
			}else {
				num = "2";
			}
			clientId = (String) SPUtils.get(this,"ret","");
			userName = (String) SPUtils.get(this,"username","");
			CommonQEntity entity = new CommonQEntity();
			entity.setPid("p1030");
			entity.setClientId(clientId);
			entity.setUserName(userName);
			entity.setSex(num);
			String json = gs.toJson(entity);
			try {
				stringEntity = new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TwitterRestClient.post(this,stringEntity,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String str = new String(arg2);
					Logger.i("NewsActivity","修改性别成功后返回的数据："+str);
					// Stays empty if the reply is not valid JSON, and then neither branch runs and
					// no toast appears.
					String status = "";
					try {
						JSONObject json = new JSONObject(str);
						status = (String) json.get("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status.equals("0")) {
						MyToast.showShort(context, "未知错误！");
					}
					if (status.equals("1")) {
						MyToast.showShort(context, "修改性别成功！");
						// The code is stored in SPUtils so initView can show the label again
						// through the sex array.
						tv_install_sex.setText(sexual);
						SPUtils.put(context,"sex",num);
					}
				}
	
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();
		image = (String) SPUtils.get(context, "photo", "");
			if (!TextUtils.isEmpty(image)) {
				ImageLoader.getInstance().displayImage(image, iv_install_photo);
		}

		nickname = (String) SPUtils.get(this, "nickname", "");
		if (!TextUtils.isEmpty(nickname)) {

			try {
				// Nickname and signature are stored URL-encoded and are decoded as UTF-8 for
				// display.
				newnick = URLDecoder.decode(nickname, "utf-8");
				tv_install_nick.setText(newnick);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}
		ycq = (String) SPUtils.get(this, "ycq", "");
		// Set even when empty, unlike the other fields, so a cleared due date also clears the
		// view.
		tv_install_ycq.setText(ycq);

		hospital = (String) SPUtils.get(this, "hospital", "");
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
