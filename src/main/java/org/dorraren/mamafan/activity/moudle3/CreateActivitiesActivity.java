/*
 * Builds and publishes a new activity listing, with a poster image, type, start and end times,
 * location and details. Picking an image starts a chain of activity results: the gallery pick goes
 * to the crop screen. The crop result is then saved as a compressed file in file1, which is shown
 * in iv_photo. The publish button checks each input in turn and posts a multipart request to the
 * server. The fields timeStamp, path, file1, address and activityType carry state between these
 * callbacks and the final post, so the publish step depends on the earlier picks having run.
 */
package org.dorraren.mamafan.activity.moudle3;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle2.SelectAddressActivity_2;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.utils.CommonUtils;
import org.dorraren.mamafan.utils.ImageUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SDCardUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.imageOptionUtils;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.dorraren.mamafan.widget.DateTimePickDialogUtil;
import org.dorraren.mamafan.widget.DateTimePicker;

public class CreateActivitiesActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "CreateActivitiesActivity";
	private LinearLayout ll_start_time, ll_end_time;
	/**
	 * Both times are read once, when the activity object is built, and are used only as the
	 * starting value shown by the date-time picker dialogs.
	 */
	private String initStartDateTime = MyDateUtils.getCurrentDate3(); // 设定开始时间
	private String initEndDateTime =  MyDateUtils.getCurrentDate3(); // 设定结束时间
	private EditText et_start_time_show;
	private EditText et_end_time_show,activit_did,et_activityName;
	private DateTimePicker dateTimePicker;
	private ImageView iv_photo;
	private TextView tv_select_sort;
	private LinearLayout ll_select_sort,ll_activity_location;
	private TextView tv_activityType,tv_activity_location,tv_activity_location_show;
	/**
	 * Index 0 is the value sent when the user never opens the type sheet; the sheet items switch
	 * it to index 1, 2 or 3.
	 */
	private String activityType = Constant.activityType[0];
	/**
	 * timeStamp is set each time the image picker opens and becomes part of every image file name
	 * for that pick; address is sent to the server, while address_short is only displayed.
	 */
	private String timeStamp,address,address_short;
	
	/* 图片文件名 */
	private static final String IMAGE_FILE_NAME = "activity.jpg";
	/**
	 * These codes connect each startActivityForResult call to its branch in onActivityResult, so
	 * every value must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int GET_ADDRESS_CODE = 3;// 获取地址编号


	/**
	 * path holds the URI last handed to the crop screen, and getImageToView resolves it back to a
	 * file path.
	 */
	private Uri url,path;
	String img_url;
	private File tempFile;
	private String newImg_url;

	/**
	 * Stays null until a crop result has been saved, so publishing before that shows the poster
	 * prompt instead of posting.
	 */
	File file1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_activities);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();// 构建完成
		initView();
	}

	/**
	 * Looks up the views and sends every clickable row, field and button to onClick in this class;
	 * the time fields are EditTexts but are filled only through the picker dialogs.
	 */
	private void initView() {
		ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
		ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);

		Button bt_publish = (Button) findViewById(R.id.bt_publish);
		ImageButton ib_back= (ImageButton) findViewById(R.id.ib_back);

		et_activityName = (EditText) findViewById(R.id.et_activityName);
		TextView message_title = (TextView) findViewById(R.id.message_title);
		activit_did = (EditText) findViewById(R.id.activit_did);
		tv_activity_location_show = (TextView) findViewById(R.id.tv_activity_location_show);


		TextView tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		TextView tv_start_time = (TextView) findViewById(R.id.tv_start_time);

		et_start_time_show = (EditText) findViewById(R.id.et_start_time_show);
		et_end_time_show = (EditText) findViewById(R.id.et_end_time_show);
		tv_select_sort = (TextView) findViewById(R.id.tv_select_sort);
		ll_select_sort = (LinearLayout) findViewById(R.id.ll_select_sort);

		tv_activityType = (TextView) findViewById(R.id.tv_activityType);
		tv_activity_location = (TextView) findViewById(R.id.tv_activity_location);
		ll_activity_location= (LinearLayout) findViewById(R.id.ll_activity_location);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		et_start_time_show.setOnClickListener(this);
		et_end_time_show.setOnClickListener(this);
        bt_publish.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(this);
		message_title.setText("创建活动");
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
		ll_select_sort.setOnClickListener(this);
		ll_start_time.setOnClickListener(this);
		ll_end_time.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		ll_activity_location.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// A single switch on view id handles every click; ids not listed here, such as the time
		// labels and rows that also get this listener, fall through with no action.
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.iv_photo://点击图标
			showDialog();
			break;
		case R.id.ll_select_sort:// 选择分类
			// Each sheet item sets both the shown label and the value sent to the server, so the
			// two stay in step; closing the sheet without a choice leaves the previous type.
			ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
			actionSheetDialog.builder();
			actionSheetDialog.setCancelable(true);
			actionSheetDialog.setCanceledOnTouchOutside(true);
			actionSheetDialog.addSheetItem("讲座",
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							tv_activityType.setText("讲座");
							activityType = Constant.activityType[1];
						}
					});
			actionSheetDialog.addSheetItem("聚会",
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							tv_activityType.setText("聚会");
							activityType = Constant.activityType[2];

						}
					});
			actionSheetDialog.addSheetItem("亲子游",
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							tv_activityType.setText("亲子游");
							activityType = Constant.activityType[3];
						}
					});
			actionSheetDialog.show();
			break;
		case R.id.et_start_time_show://选择开始时间
			Logger.i(TAG, "开始时间");
			// The dialog writes the chosen time straight into the EditText, and postTopicHttp
			// reads it back from there as text.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					CreateActivitiesActivity.this, initStartDateTime);
			dateTimePicKDialog.dateTimePicKDialog(et_start_time_show);
			break;
		case R.id.et_end_time_show:// 选择结束时间
			Logger.i(TAG, "结束时间");
			DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
					CreateActivitiesActivity.this, initEndDateTime);
			dateTimePicKDialog2.dateTimePicKDialog(et_end_time_show);
			break;
		case R.id.ll_activity_location://选择活动地点
			// The picked address comes back through onActivityResult under GET_ADDRESS_CODE.
			Intent intent = new Intent(this, SelectAddressActivity_2.class);
			startActivityForResult(intent, GET_ADDRESS_CODE);
			break;
		case R.id.bt_publish:// 发布活动
			// The network check runs before any validation; the file passed on is null if no crop
			// has been saved yet.
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, R.string.network_isnot_available, 0)
						.show();
				return;
			}
			postTopicHttp(file1);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent result) {
		// Any result code other than RESULT_CANCELED is handled, so a cancelled pick or crop
		// leaves all earlier state unchanged.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE://相册 跳转裁剪
				// A gallery pick does not display anything yet; it opens the crop screen with the
				// picked URI.
				startPhotoZoom(result.getData());
				break;
			case CAMERA_REQUEST_CODE://拍照 调用裁剪
				if (SDCardUtils.isSDCardEnable()) {
					// This name lacks the mamafan folder and the extra "1" that the compressed
					// copy gets in getImageToView.
					tempFile = new File(Environment.getExternalStorageDirectory()
							+ "/"+ timeStamp + IMAGE_FILE_NAME);
					Logger.i(TAG, "地址" + tempFile);
					url = Uri.fromFile(tempFile);
					startPhotoZoom(url);
				} else {
					Toast.makeText(CreateActivitiesActivity.this,
							"未找到存储卡，无法存储照片！", 1).show();
				}
				break;
			case RESULT_REQUEST_CODE:// 裁剪后回调 上传
				// The crop result's extras may hold the cropped bitmap, which getImageToView
				// writes over the compressed copy.
				if (result != null) {
					getImageToView(result);
				}
				break;
			case GET_ADDRESS_CODE:// 选择地址回调
				// Only address_short is shown on screen; the full address is the value that
				// postTopicHttp sends.
				address = result.getStringExtra("address");
				address_short = result.getStringExtra("address_short");
				MyToast.showShort(this, "获取的地址:" + address);
				tv_activity_location_show.setText(address_short);
				break;
			}
		}
		// The superclass is called last for every request code, whether handled here or not.
		super.onActivityResult(requestCode, resultCode, result);
	}

	
	
	
	/**
	 * Turns path into a real file path, writes a compressed copy under the mamafan folder, and
	 * sets file1 to that copy. For timeStamp T the copy is the external storage root plus
	 * /mamafan/T1activity.jpg. Without a network connection it only shows a toast, so file1 stays
	 * as before.
	 */
	private void getImageToView(Intent data) {
		if (!TwitterRestClient.isNetworkConnected(this)) {
			MyToast.showShort(this, "网络无效！");
		} else {
			// 根据图片的uri获取到图片的 地址file 再根据地址去压缩 重新保存 然后返回next
			if (path.toString().contains("content://")) {
				// A content URI has no file path of its own, so the path is read from the
				// MediaStore DATA column of the first row of the query.
				String[] imgs = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(path, imgs, null, null, null);
				int index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				img_url = cursor.getString(index);
				 newImg_url = imageOptionUtils.bitmapToString1(img_url,
						Environment.getExternalStorageDirectory() + "/mamafan/"+ timeStamp + "1"+ IMAGE_FILE_NAME, 40);
				file1 = new File(newImg_url);
			} else {
				img_url = path.toString().substring(7, path.toString().length());
				newImg_url = imageOptionUtils.bitmapToString1(img_url,
						Environment.getExternalStorageDirectory() + "/mamafan/" + timeStamp + "1" + IMAGE_FILE_NAME,
						40);
				file1 = new File(newImg_url);
			}

			// When the crop returns its bitmap, that bitmap is saved into file1 and replaces the
			// compressed copy, so the uploaded file is the cropped image.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ImageUtils.saveBitmapFile(photo, file1);
			}
			// The preview loads from the saved file and not from the crop intent, so it shows
			// exactly what will be uploaded.
			ImageLoader.getInstance().displayImage("file://" + newImg_url, iv_photo);
		}
	}


	/**
	 * Opens the system crop screen for the chosen image. Recording path here, together with file1
	 * from getImageToView, is what later marks a poster as chosen in postTopicHttp.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scaleUpIfNeeded", true);
		path = uri;
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}


    /**
     * Each call makes a fresh 14-digit yyyyMMddHHmmss stamp before the gallery opens, so files
     * from a later pick get new names.
     */
    public void showDialog() {
		SimpleDateFormat   format   =   new   SimpleDateFormat("yyyyMMddHHmmss");
    	Date   date   =   new   Date();
    	timeStamp   =   format.format(date);
    	Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery
					.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentFromGallery.setAction("android.intent.action.PICK");
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);}



	/**
	 * 发布新活动
	 */
	public void postTopicHttp(File file) {
		// Checks run in a fixed order and stop at the first failure with a toast: name of at least
		// 4 characters, poster chosen, start time, end time, order of the times, location,
		// details, and then name again. Fields are read as raw text, and the time strings are sent
		// exactly as the dialogs wrote them.
		String start_time_show = et_start_time_show.getText().toString();
		String end_time_show = et_end_time_show.getText().toString();
		String activity_location_show = tv_activity_location_show.getText().toString();
		String activit_detail = activit_did.getText().toString();
		String activityName = et_activityName.getText().toString();
		// length counts chars, so a 3-character name is rejected even though the later empty-name
		// check would have let it through.
		if(activityName.length()<4){
			MyToast.showShort(context,"活动字数不能少于4个");
		}else {
		// path is set only by startPhotoZoom and file1 only once a crop is saved, so both together
		// mean the user chose a poster.
		if(path!=null&&!path.equals("")&&file1!=null){
		if (TextUtils.isEmpty(start_time_show)) {
			MyToast.showShort(this, "开始时间不能为空!");
		}
		else if (TextUtils.isEmpty(end_time_show)) {
			MyToast.showShort(this, "结束时间不能为空!");
		}
		else {

			try {
				// A negative day count means the end is on an earlier day than the start; times on
				// the same day give 0 and pass.
				int result = MyDateUtils.daysBetween(start_time_show, end_time_show);
				if(result<0){
					MyToast.showShort(this, "开始时间不能大于结束时间!");
					return;
				}
			} catch (ParseException e) {
				// When a time can't be parsed, the order check is skipped and validation goes on
				// to the location.
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(activity_location_show)) {
				MyToast.showShort(this, "地点不能为空!");
			}
			else if(TextUtils.isEmpty(activit_detail)) {
				MyToast.showShort(this, "活动详情不能为空!");
			}
			else if(TextUtils.isEmpty(activityName)) {
				MyToast.showShort(this, "活动名称不能为空!");
			}
			else {
				// The progress dialog is inherited and is dismissed in each response callback.
				progressDialog.show();
			

				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				// username and clientId are inherited fields and are sent as they stand; only
				// activityName is transcoded first.
				params.put("pid", "p1106");
				params.put("activityName", TranscodingUtils.setUtf_8(activityName));
				params.put("userName", username);
				params.put("clientId", clientId);
				params.put("address", address);
				params.put("activityType", activityType);
				params.put("startTime", start_time_show);
				params.put("endTime", end_time_show);
				try {
					 // If the file can't be attached, the error is only logged and the request is
					 // still sent without the file.
					 params.put("file", file);
				} catch (Exception e) {
					Logger.i("CreateActivitiesActivity","文件找不到！");
					e.printStackTrace();
				}
				params.put("details", activit_detail);

				// The response arrives later on the handler, so this method returns while the
				// dialog is still showing.
				client.post(MyApplication.getServer() + "/taijiao/p1/up", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String json = new String(responseBody);
								Logger.i(TAG, "创建活动返回数据：" + json);
								LoginREntity sResultEntity = gs.fromJson(json,
										LoginREntity.class);
								// Only status "1" counts as success. The double back() runs on
								// that branch alone; the dismiss runs on both.
								if (sResultEntity.getStatus().equals("1")) {
									MyToast.showShort(CreateActivitiesActivity.this,
											"创建活动成功！");
									back();
									progressDialog.dismiss();
									back();
								} else {
									progressDialog.dismiss();
									MyToast.showShort(CreateActivitiesActivity.this,
											"创建活动失败！");
								}
								
							}

							// A failed request only logs and closes the dialog, so the form stays
							// open with its input for another try.
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Logger.i(TAG, "失败");
								progressDialog.dismiss();
							}
						});
			}
		}
		}else{
			// Reached when no crop has been saved yet, after the name has passed its length check.
			MyToast.showShort(context,"请上传一张海报图片");
		}
	}
	}
}
