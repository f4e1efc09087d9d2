/*
 * Runs the second registration step: it collects a nickname, an optional cropped avatar and the
 * details for one of three stages, then passes them to LoginController.regist. The phone, code and
 * password come in as intent extras, read once in data(). The stage field decides which rows are
 * shown and which fields the finish button checks. Pickers and dialogs save their results into
 * shared string fields, which the finish handler reads later. The avatar goes from the camera or
 * gallery through a crop activity into onActivityResult, which compresses it into file1 for
 * upload.
 */
package org.dorraren.mamafan.activity.login;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.controller.LoginController;
import org.dorraren.mamafan.utils.ImageUtils;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.imageOptionUtils;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.dorraren.mamafan.widget.ChangeBirthDialog;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog;

public class NewRegisterActivity2 extends BaseActivity implements View.OnClickListener{

	private ImageButton ib_back;
	private Button bt_finish;
	private EditText et_nick;
	private TextView et_stage;
	private ImageView  photo;
	/**
	 * These three codes tell onActivityResult which launched activity is returning: the gallery
	 * pick, the camera capture or the crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Always prefixed with timeStamp, so the camera output file and the compressed copy can both
	 * be rebuilt from the same stamp later.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Labels indexed by num minus one, so num "1" shows sex[0] and num "2" shows sex[1].
	 */
	private final String[] sex = {"男孩","女孩"};
	/**
	 * Set each time the photo dialog opens and read again in onActivityResult and getImageToView.
	 * It must not change between the capture and the crop result, or the rebuilt file paths would
	 * not match.
	 */
	private String timeStamp;
	private LoginController controller;
	/**
	 * Taken from the launching intent and forwarded unchanged to regist.
	 */
	private String pwd,codeM,tel;
	/**
	 * Holds "0", "1" or "2", set by the stage sheet. Its default "1" means finish asks for a due
	 * date unless another stage was picked.
	 */
	private String stage="1";
	private RelativeLayout rl_birthday;
	/**
	 * Due date as yyyy-MM-dd for stage "1"; null means none chosen. Every stage sheet item clears
	 * it, so a date picked under one stage is not sent under another.
	 */
	private String textString;
	/**
	 * Baby birthday as yyyy-MM-dd, required when stage is "2".
	 */
	private String textString1;
	private RelativeLayout rl_beiyun1;
	private RelativeLayout rl_beiyun2;
	private TextView tv_by1_sele;
	private TextView tv_jingqi_sele;
	private TextView tv_zhouqi_sele;
	private String by1String;
	private String jingQiString;
	private String zhouQiString;
	/**
	 * Digit-only forms of jingQiString and zhouQiString, made by subString and sent to regist for
	 * stage "0".
	 */
	private String jqDay;
	private String zqDay;
	/**
	 * Compressed avatar file; it stays null when no photo was processed and is passed to regist
	 * either way.
	 */
	private File file1;
	private String img_url;
	private String newImg_url;
	/**
	 * Uri last handed to the crop activity. The crop result carries only a bitmap, so
	 * getImageToView uses this to find the source image.
	 */
	private Uri path;
	private Uri url;
	private RelativeLayout rl_sex;
	private TextView tv_sex_sele;
	private TextView tv_birthday_sele;
	private TextView tv_count_ycq;
	private RelativeLayout	rl_ycq;
	private TextView	tv_ycq_sele;
	/**
	 * Sex code "1" or "2" from the sex sheet; null until chosen, and finish rejects stage "2"
	 * without it.
	 */
	private String	num;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉app名称
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_register2);
		// Placeholder photo drawable shown while loading, for an empty uri and on failure, with
		// disk caching off, for avatars shown through ImageLoader.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.photo)
		.showImageForEmptyUri(R.drawable.photo)
		.showImageOnFail(R.drawable.photo)
		.cacheOnDisk(false)
		.considerExifParams(false)
		.build();
		controller = new LoginController(this);
		initView();
		data();
		
		long currentDate = MyDateUtils.getStringToDate(MyDateUtils.getCurrentDate());
		currentDate+=24019200000l;
		String dateToString = MyDateUtils.getDateToString(currentDate);
		
	}
	private void data() {
		intent = getIntent();
		tel = intent.getStringExtra("tel");
		codeM = intent.getStringExtra("codeM");
		pwd = intent.getStringExtra("pwd");
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		ib_back.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
		photo = (ImageView) findViewById(R.id.photo);
		et_nick = (EditText) findViewById(R.id.et_nick);
		et_stage = (TextView) findViewById(R.id.et_stage);
		et_stage.setOnClickListener(this);
		tv_count_ycq = (TextView) findViewById(R.id.tv_count_ycq);
		tv_count_ycq.setOnClickListener(this);
		rl_ycq = (RelativeLayout) findViewById(R.id.rl_ycq);
		tv_ycq_sele = (TextView) findViewById(R.id.tv_ycq_sele);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_birthday_sele = (TextView) findViewById(R.id.tv_birthday_sele);
		rl_ycq.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		photo.setOnClickListener(this);
		rl_beiyun1 = (RelativeLayout) findViewById(R.id.rl_beiyun1);
		tv_by1_sele = (TextView) findViewById(R.id.tv_by1_sele);
		rl_beiyun2 = (RelativeLayout) findViewById(R.id.rl_beiyun2);
		tv_jingqi_sele = (TextView) findViewById(R.id.tv_jingqi_sele);
		tv_zhouqi_sele = (TextView) findViewById(R.id.tv_zhouqi_sele);
		rl_beiyun1.setOnClickListener(this);
		rl_beiyun2.setOnClickListener(this);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_sex.setOnClickListener(this);
		tv_sex_sele = (TextView) findViewById(R.id.tv_sex_sele);
	}

	@Override
	public void onClick(View v) {
		// Read on every click but used only by the finish case.
		String nick = et_nick.getText().toString().trim();
		switch (v.getId()) {
		//返回
		case R.id.ib_back:
			finish();
			break;
		//头像
		case R.id.photo:
			showPhotoDialog();
			break;
		//阶段
		case R.id.et_stage:
			showStageDialog();
			break;
		//预产期
		case R.id.rl_ycq:
			// Each date picker here opens on today's date, taken from a fresh Calendar.
			Calendar c11 = Calendar.getInstance();
			DoubleDatePickerDialog mDoubleDatePickerDialog11 = new DoubleDatePickerDialog(this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {
				private int day;

				@Override
					public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
							int startDayOfMonth) {
						// DatePicker months are zero-based, so month index 0 is written as "01".
						// Zero padding keeps the yyyy-MM-dd shape that MyDateUtils parses.
						textString = String.format("%04d-%02d-%02d", startYear, startMonthOfYear + 1,
								startDayOfMonth);
						try {
							day = MyDateUtils.daysBetween_fromtoday(textString);
							if(stage.equals("1")){
								// In the pregnant stage a due date must fall from today up to 279
								// days ahead; otherwise a toast is shown and both textString and
								// the label are cleared.
								if(day>=0&&day<280){
								tv_ycq_sele.setText(textString);
							}else{
								textString = null;
								tv_ycq_sele.setText("请选择");
								MyToast.showShort(context, "请输入正确预产期");
							}
						}else{
							// Outside stage "1", the label shows the picked date, but textString
							// is replaced by today plus 278 days from gettime.
							tv_ycq_sele.setText(textString);
							textString = gettime();
						}
						} catch (ParseException e) {
							e.printStackTrace();
						}
							
					}
			}, c11.get(Calendar.YEAR), c11.get(Calendar.MONTH), c11.get(Calendar.DAY_OF_MONTH), true);
			mDoubleDatePickerDialog11.show();
			break;
		//最后一次月经开始时间
		case R.id.rl_beiyun1:
			Calendar c3 = Calendar.getInstance();
			DoubleDatePickerDialog mDoubleDatePickerDialog3 = new DoubleDatePickerDialog(this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
								int startDayOfMonth) {
							// Stored without any range check; finish only tests that it is
							// non-null.
							by1String = String.format("%04d-%02d-%02d", startYear, startMonthOfYear + 1,
									startDayOfMonth);
							tv_by1_sele.setText(by1String);
						}
					}, c3.get(Calendar.YEAR), c3.get(Calendar.MONTH), c3.get(Calendar.DAY_OF_MONTH), true, "最近一次月经开始日",
					1);
			mDoubleDatePickerDialog3.show();
			break;	
		//经期
		case R.id.rl_beiyun2:
			showHYDialog();
			break;
		//宝宝生日
		case R.id.rl_birthday:
			Calendar c1 = Calendar.getInstance();
			DoubleDatePickerDialog mDoubleDatePickerDialog = new DoubleDatePickerDialog(this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
								int startDayOfMonth) {
							textString1 = String.format("%04d-%02d-%02d", startYear, startMonthOfYear + 1,
									startDayOfMonth);
							tv_birthday_sele.setText(textString1);
			
						}
					}, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), true, "宝宝生日",
					1);
			mDoubleDatePickerDialog.show();
			break;
		//宝宝性别
		case R.id.rl_sex:
			showSexDialog();
			break;
		//产检末次月经
		case R.id.tv_count_ycq:
			Calendar c = Calendar.getInstance();
			DoubleDatePickerDialog mDoubleDatePickerDialog1 = new DoubleDatePickerDialog(this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
								int startDayOfMonth) {
							textString = String.format("%04d-%02d-%02d", startYear, startMonthOfYear + 1,
									startDayOfMonth);
							// The picked date is taken as the last period start. Adding 280 days
							// gives the due date, 280 × 86,400,000 = 24,192,000,000 ms. The range
							// check in the rl_ycq case is skipped on this path.
							long date = MyDateUtils.getStringToDate1(textString);
							//末次月经加280天
							date+=24192000000l;
							textString = MyDateUtils.getDateToString(date);
							// Writes into the same label and field as the direct due date picker,
							// so whichever was used last wins.
							tv_ycq_sele.setText(textString);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true, "请选择末次月经时间",
					1);
			mDoubleDatePickerDialog1.show();
			break;
		//完成
		case R.id.bt_finish:
			try { 
				// Encoded as UTF-8 before sending. UTF-8 is always supported, so the catch is not
				// expected to run; if it did, the raw nick would be sent.
				nick = URLEncoder.encode(nick, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//备孕的情况
			if(stage.equals("0")){
				if(by1String==null){
					MyToast.showShort(this, "最后一次月经开始日不能为空!");
				}else if(jingQiString==null||zhouQiString==null){
					MyToast.showShort(this, "经期和周期天数不能为空!");
				}else{
					// Stage "0" sends codeM, by1String and the digit-only period and cycle
					// lengths, with an empty due date.
					controller.regist( tel, "",pwd,"", tel, longitude+"", latitude+"", codeM, progressDialog, nick,
							 "", "", stage, file1, "", by1String, jqDay, zqDay,"");
				}
			}
			//怀孕的情况
			if(stage.equals("1")){
				if(textString==null){
					MyToast.showShort(this, "预产期不能为空!");
				}else{
					// Stage "1" sends textString in the due date position and an empty string
					// where the other stages send codeM.
					controller.regist( tel, "",pwd,textString,tel, longitude+"", latitude+"", "", progressDialog, nick,
							 "", "", stage, file1, "", "", "", "","");
				}
			}
			//育儿的情况
			if(stage.equals("2")){
				if(textString1==null){
					MyToast.showShort(this, "宝宝生日不能为空!");
				}else if(num==null){
					MyToast.showShort(this, "宝宝性别不能为空!");
				}else {
					// Stage "2" sends the birthday and sex code along with codeM.
					controller.regist( tel, "",pwd,"",tel, longitude+"", latitude+"", codeM, progressDialog, nick,
							 "", "", stage, file1, textString1, "", "", "",num);
				}
			}
			if(stage.equals("3")){
				controller.regist( tel, "",pwd,"",tel, longitude+"", latitude+"", "", progressDialog, nick,
						 "", "", "0", file1, "", "", "", "","");
			}
			break;
		default:
			break;
		}

	}
	private void showHYDialog() {
		// The dialog is shown before its width is set, so getWindow() returns a window whose
		// attributes can be changed. The width then matches the screen.
		ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
		mChangeBirthDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = mChangeBirthDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = d.getWidth();    //宽度设置为屏幕宽度
		mChangeBirthDialog.getWindow().setAttributes(p);     //设置生效
		mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				// The listener's year and month parameters carry the period and cycle text here.
				// Each is kept for display and also stripped to digits for sending.
				jingQiString = year;
				zhouQiString = month;
				jqDay = subString(jingQiString);//分离出String中的数字
				zqDay = subString(zhouQiString);//分离出String中的数字
				tv_jingqi_sele.setText(jingQiString);
				tv_zhouqi_sele.setText(zhouQiString);
			}
		});
	}
	//截取数字
	private String subString(String str){
		// Removes every non-digit and keeps the digits in order, so "5天" becomes "5"; text with no
		// digits becomes "".
		String regEx="[^0-9]"; 
		Pattern p = Pattern.compile(regEx); 
		return p.matcher(str).replaceAll("").trim();
	}
	/**
	 * 选择阶段
	 */
	private void showStageDialog() {
		// Each item sets stage and shows only that stage's rows. textString and the due date label
		// are reset, but by1String, textString1 and num keep earlier values.
		new ActionSheetDialog(this)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("备孕", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						textString = null;
						tv_ycq_sele.setText("请选择");
						stage="0";
						rl_ycq.setVisibility(View.GONE);
						rl_birthday.setVisibility(View.GONE);
						tv_count_ycq.setVisibility(View.GONE);
						et_stage.setText("备孕");
						rl_beiyun1.setVisibility(View.VISIBLE);
						rl_beiyun2.setVisibility(View.VISIBLE);
						rl_sex.setVisibility(View.GONE);
					}
				}).addSheetItem("怀孕中", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								textString = null;
								tv_ycq_sele.setText("请选择");
								stage="1";
								tv_count_ycq.setVisibility(View.VISIBLE);
								rl_birthday.setVisibility(View.GONE);
								rl_ycq.setVisibility(View.VISIBLE);
								et_stage.setText("怀孕中");
								rl_beiyun1.setVisibility(View.GONE);
								rl_beiyun2.setVisibility(View.GONE);
								rl_sex.setVisibility(View.GONE);
							}
						}).addSheetItem("育儿", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								textString = null;
								tv_ycq_sele.setText("请选择");
								stage="2";
								rl_ycq.setVisibility(View.GONE);
								rl_birthday.setVisibility(View.VISIBLE);
								tv_count_ycq.setVisibility(View.GONE);
								et_stage.setText("育儿");
								rl_beiyun1.setVisibility(View.GONE);
								rl_beiyun2.setVisibility(View.GONE);
								rl_sex.setVisibility(View.VISIBLE);
							}
						}).show();	
	}
	/**
	 * 选择宝宝性别
	 */
	private void showSexDialog() {
		// Sets num and the label together, so the label always matches the code sent.
		new ActionSheetDialog(this)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("男孩", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						num="1";
						tv_sex_sele.setText(sex[0]);
					}
				}).addSheetItem("女孩", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								num="2";
								tv_sex_sele.setText(sex[1]);
							}
						}).show();	
	}


	/**
	 * 拍照获取/从手机相册中选取对话框
	 */
	private void showPhotoDialog() {
		// A new stamp per dialog opening; it names the camera output file at the external storage
		// root.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		timeStamp = timeStampFormat.format(date);
		new ActionSheetDialog(this)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断存储卡是否可用，存储照片文件
						if (hasSdcard()) {
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											timeStamp+IMAGE_FILE_NAME)));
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
								intentFromGallery
										.setType("image/*");
								// Picks from MediaStore external images; the chosen uri comes back
								// through data.getData() under IMAGE_REQUEST_CODE.
								intentFromGallery
										.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intentFromGallery
										.setAction(Intent.ACTION_PICK);
								startActivityForResult(intentFromGallery,
										IMAGE_REQUEST_CODE);
							}
						}).show();

	}
	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts; read-only or any other state returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	//当前日期加278天
	private String gettime() {
		// Today plus 278 days, 278 × 86,400,000 = 24,019,200,000 ms, formatted back to a date
		// string.
		long currentDate = MyDateUtils.getStringToDate(MyDateUtils.getCurrentDate());
		currentDate+=24019200000l;
		return MyDateUtils.getDateToString(currentDate);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Canceled results are ignored entirely, so leaving the camera, gallery or crop changes
		// nothing; super is still called.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// For a gallery pick, the intent's data uri is the chosen image and goes straight
				// to cropping.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					//SD卡根目录下以时间戳命名的照片
					File tempFile = new File(Environment.getExternalStorageDirectory()+"/"+timeStamp+IMAGE_FILE_NAME);
					url = Uri.fromFile(tempFile);
					startPhotoZoom(url);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// Without data there are no crop extras, so the avatar is left as it was.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Records the uri in path first, because the crop result does not say which image was cropped.
	 * It asks for a square 320×320 crop and return-data, so the bitmap comes back in the extras
	 * under "data".
	 */
	public void startPhotoZoom(Uri uri) {
		path = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scaleUpIfNeeded", true); //黑边
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	private void getImageToView(Intent data) {
		// With no network nothing is saved or shown, and file1 keeps any earlier value.
		if (!TwitterRestClient.isNetworkConnected(this)) {
			MyToast.showShort(this, "网络无效！");
		} else{
			if(path.toString().contains("content://")){
				String[] imgs={MediaStore.Images.Media.DATA};
				Cursor cursor = managedQuery(path, imgs, null, null, null);
				int coloum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				img_url = cursor.getString(coloum_index);
				//图片压缩
				newImg_url = imageOptionUtils.bitmapToString1(
						img_url,
						Environment.getExternalStorageDirectory()+"/mamafan/"+timeStamp+"1"+IMAGE_FILE_NAME, 40);
				file1 = new File(newImg_url);
			}else{
				img_url = path.toString().substring(7, path.toString().length());
				newImg_url = imageOptionUtils.bitmapToString1(
						img_url, 
						Environment.getExternalStorageDirectory()+"/mamafan/"+timeStamp+"1"+IMAGE_FILE_NAME, 40);
				file1 = new File(newImg_url);
			}
			// The cropped bitmap from the extras is then saved into file1 by
			// ImageUtils.saveBitmapFile.
			Bundle extras = data.getExtras();
			if (extras != null) {
				// This local photo shadows the ImageView field only inside the if block; the
				// display call below uses the field.
				Bitmap photo = extras.getParcelable("data");
				//保存到SD卡
				ImageUtils.saveBitmapFile(photo, file1);
			}
			ImageLoader.getInstance().displayImage("file://"+newImg_url, photo);
		}
	}

}
