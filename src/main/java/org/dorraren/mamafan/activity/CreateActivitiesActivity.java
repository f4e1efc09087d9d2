/*
 * Lets the user compose an event and publish it to a server as a multipart form. The user picks a
 * type from an action sheet, start and end times from a DateTimePicker, a place from
 * SelectAddressActivity, and a poster from the gallery that is then cropped. Results come back
 * through onActivityResult and are kept in fields (path, timeStamp, file1, address) or only in the
 * TextViews that display them. showDialog must run before a crop result arrives, because timeStamp
 * names the cropped file. postTopicHttp reads all of this state back, validates it, and sends it.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.utils.CommonUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SDCardUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.dorraren.mamafan.widget.DateTimePicker;

/**
 * 讲座活动发布
 *
 */
public class CreateActivitiesActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Shared by the start and end time rows; each click creates a new picker and replaces the
     * previous one.
     */
    private DateTimePicker dateTimePicker;
    private TextView tv_start_time_show;
    private TextView tv_end_time_show;
    private LinearLayout ll_start_time;
    private LinearLayout ll_end_time;
    private static final String TAG = "CreateActivitiesActivity";
    private TextView tv_select_sort;
    private TextView tv_activityType;
    /**
     * Index 0 stays the value sent to the server until an action sheet item sets index 1, 2 or 3.
     */
    private String activityType = Constant.activityType[0];
    private TextView activit_did;
    /**
     * Set in showDialog as a 14-digit yyyyMMddHHmmss string and used as the prefix of the image
     * file names.
     */
    private String timeStamp;
    private Uri url;
    /**
     * Last Uri handed to the cropper. postTopicHttp checks it to decide whether a poster was
     * chosen, and getImageToView falls back to it when no cropped bitmap comes back.
     */
    private Uri path;
    private ImageView iv_photo;
    private File tempFile;
    /**
     * The full address is sent in the request; address_short is only displayed.
     */
    private String address;
    private String address_short;
    private EditText et_activityName;
    private TextView tv_activity_location;
    private TextView tv_activity_location_show;
    /**
     * File that gets uploaded; it stays null until getImageToView resolves an image.
     */
    File file1;


    /**
     * 使用照相机拍照获取图片
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * 使用相册中的图片
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * 获取到的图片路径
     */
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Appended after timeStamp, so each pick writes a differently named file.
     */
    private static final String IMAGE_FILE_NAME = "activity.jpg";
    /**
     * 选择活动地点
     */
    private static final int GET_ADDRESS_CODE = 3;

    /**
     * Requests a title-less window, inflates the layout, builds the shared image options, then
     * binds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_activities);
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                // 设置图片下载期间显示的图片
                .showImageOnLoading(R.drawable.no_picture)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.no_picture)
                        // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.drawable.no_picture)
                        // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        // 保留Exif信息
                .considerExifParams(true)
                        // 是否设置为圆角，弧度为多少
                .displayer(new RoundedBitmapDisplayer(0))
                        // 构建完成
                .build();
        // Runs after setContentView, so every findViewById lookup resolves against the inflated
        // layout.
        initView();
    }

    /**
     * Looks up the views, keeps in fields the ones read later, and routes every clickable view to
     * this activity's onClick.
     */
    private void initView() {
        ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
        ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);
        Button bt_publish = (Button) findViewById(R.id.bt_publish);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_activityName = (EditText) findViewById(R.id.et_activityName);
        TextView message_title = (TextView) findViewById(R.id.message_title);
        // 活动详情
        activit_did = (TextView) findViewById(R.id.activit_did);
        tv_activity_location_show = (TextView) findViewById(R.id.tv_activity_location_show);
        TextView tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        TextView tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_start_time_show = (TextView) findViewById(R.id.tv_start_time_show);
        tv_end_time_show = (TextView) findViewById(R.id.tv_end_time_show);
        // 选择类型
        tv_select_sort = (TextView) findViewById(R.id.tv_select_sort);
        // 显示类型
        tv_activityType = (TextView) findViewById(R.id.tv_activityType);
        // 选择地点
        tv_activity_location = (TextView) findViewById(R.id.tv_activity_location);
        // 上传图片
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        // The publish button is shown on this screen and triggers postTopicHttp through onClick.
        bt_publish.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(this);
        message_title.setText("创建活动");
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        bt_publish.setOnClickListener(this);
        tv_select_sort.setOnClickListener(this);
        ll_start_time.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        tv_activity_location.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; ids without a case fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.ib_back:
                // 退出当前activity
                back();
                break;
            case R.id.iv_photo:
                // 上传图片
                showDialog();
                break;
            case R.id.tv_select_sort:
                // 选择活动类型
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(
                        context);
                // builder() is called before any item is added, and the items are added before
                // show().
                actionSheetDialog.builder();
                actionSheetDialog.setCancelable(true);
                actionSheetDialog.setCanceledOnTouchOutside(true);
                actionSheetDialog.addSheetItem("讲座",
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_activityType.setText("讲座");
                                // Each sheet item updates both the visible label and the value
                                // sent on publish; a cancelled sheet leaves both as they were.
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
            case R.id.ll_start_time:
                // 起始时间
                Logger.i(TAG, "开始时间");
                dateTimePicker = new DateTimePicker(this,
                        new DateTimePicker.ICustomDateTimeListener() {
                            @Override
                            public void onSet(Calendar calendarSelected,
                                              Date dateSelected, int year, String monthFullName,
                                              String monthShortName, int monthNumber, int date,
                                              String weekDayFullName, String weekDayShortName,
                                              int hour24, int hour12, int min, int sec,
                                              String AM_PM) {
                                //需要格式化传参数
                                long time = dateSelected.getTime();
                                // The formatted text is kept only in the TextView; postTopicHttp
                                // later reads the start time back from it.
                                String startTime = MyDateUtils.getDateToString4(time);
                                tv_start_time_show.setText(startTime);
                            }

                            @Override
                            public void onCancel() {
                                // Do nothing
                            }
                        });

                // 24-hour mode is set before the dialog is shown, so the first display already
                // uses it.
                dateTimePicker.set24HourFormat(true);
                dateTimePicker.showDialog();
                break;
            case R.id.ll_end_time:
                // 结束时间
                Logger.i(TAG, "结束时间");
                dateTimePicker = new DateTimePicker(this,
                        new DateTimePicker.ICustomDateTimeListener() {
                            @Override
                            public void onSet(Calendar calendarSelected,
                                              Date dateSelected, int year, String monthFullName,
                                              String monthShortName, int monthNumber, int date,
                                              String weekDayFullName, String weekDayShortName,
                                              int hour24, int hour12, int min, int sec,
                                              String AM_PM) {
                                long time = dateSelected.getTime();
                                String endTime = MyDateUtils.getDateToString4(time);
                                // Like the start time, the end time is stored only as displayed
                                // text and compared with the start time when publishing.
                                tv_end_time_show.setText(endTime);
                            }

                            @Override
                            public void onCancel() {
                                // Do nothing
                            }
                        });
                dateTimePicker.set24HourFormat(true);
                dateTimePicker.showDialog();
                break;
            case R.id.tv_activity_location:
                // The chosen address returns through onActivityResult under GET_ADDRESS_CODE.
                Intent intent = new Intent(this, SelectAddressActivity.class);
                startActivityForResult(intent, GET_ADDRESS_CODE);
                break;
            case R.id.bt_publish:
                // 发布活动的网络请求
                if (!CommonUtils.isNetWorkConnected(this)) {
                    Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                } else {
                    // file1 may still be null here if no crop result has been handled yet.
                    postTopicHttp(file1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result from any request is ignored, so earlier values such as path and
        // address stay as they were.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == IMAGE_REQUEST_CODE) {
                // A gallery pick goes straight to the cropper, and the crop result returns as
                // RESULT_REQUEST_CODE.
                startPhotoZoom(data.getData());
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                if (SDCardUtils.isSDCardEnable()) {
                    // Rebuilds the photo location from the current timeStamp plus IMAGE_FILE_NAME
                    // at the root of external storage, then crops it.
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/" + timeStamp + IMAGE_FILE_NAME);
                    Logger.i(TAG, "地址" + tempFile);
                    url = Uri.fromFile(tempFile);
                    startPhotoZoom(url);
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == RESULT_REQUEST_CODE) {
                // The crop result is only processed when the cropper returned an Intent.
                if (data != null) {
                    getImageToView(data);
                }
            } else if (requestCode == GET_ADDRESS_CODE) {
                // Reads the two extras set by SelectAddressActivity. Only the short form is shown;
                // the full form is kept for the request.
                address = data.getStringExtra("address");
                address_short = data.getStringExtra("address_short");
                MyToast.showShort(this, "获取的地址:" + address);
                tv_activity_location_show.setText(address_short);
            }
        }
        // Passes every result on to the superclass after handling it here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    String img_url;

    /**
     * Resolves the cropped image into file1 and shows it. First it tries the bitmap in the "data"
     * extra and writes it to a file. If that bitmap is missing or cannot be written, it falls back
     * to the original Uri in path. It does nothing but show a toast when the network is down.
     */
    private void getImageToView(Intent data) {
        if (!TwitterRestClient.isNetworkConnected(this)) {
            MyToast.showShort(this, "网络无效！");
        } else {
            Bundle extras = data.getExtras();
            Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
            if (photo != null) {
                // Written to the app's cache directory under timeStamp + IMAGE_FILE_NAME, so
                // repeated crops in one pick overwrite the same file.
                File cropFile = new File(getCacheDir(), timeStamp + IMAGE_FILE_NAME);
                try {
                    FileOutputStream fos = new FileOutputStream(cropFile);
                    // JPEG at quality 100 keeps the 320×320 crop with as little loss as possible.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // file1 is set only after the stream is closed without error, so the upload
                    // never gets a partly written file from this branch.
                    file1 = cropFile;
                    iv_photo.setImageBitmap(photo);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Content Uris must be mapped to a filesystem path through MediaStore; any other
            // scheme is treated as a file Uri.
            if (path.toString().contains("content://")) {
                String[] imgs = {MediaStore.Images.Media.DATA};
                // managedQuery ties the cursor's lifetime to this activity. The first row's DATA
                // column holds the image's file path.
                Cursor cursor = managedQuery(path, imgs, null, null, null);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                img_url = cursor.getString(index);
                file1 = new File(img_url);
            } else {
                file1 = new File(path.toString().substring(7, path.toString().length()));
            }
            Logger.i(TAG, "图片路径：" + path.toString().substring(7, path.toString().length()) + "/a.jpg是否存在：");
            // The preview here shows the original image through ImageLoader, not a cropped copy.
            ImageLoader.getInstance().displayImage(path + "", iv_photo);

        }
    }

    /**
     * Launches the system crop action with a 1:1 aspect ratio and a 320×320 output. Because
     * "return-data" is true, the cropped bitmap comes back in the result extras under "data",
     * which getImageToView reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Recorded before the crop starts, so path already holds this Uri whether the crop returns
        // a bitmap or not.
        path = uri;
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Generates a fresh timeStamp for each pick, then opens the gallery with ACTION_PICK limited
     * to image types.
     */
    public void showDialog() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        timeStamp = format.format(date);
        //从相册取照片
        Intent intentFromGallery = new Intent();
        // 激活系统图库，选择一张图片
        intentFromGallery.setType("image/*");
        intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentFromGallery.setAction(Intent.ACTION_PICK);
        startActivityForResult(intentFromGallery,
                IMAGE_REQUEST_CODE);

    }

    /**
     * Validates the form in a fixed order and stops at the first failing check with a toast. When
     * every check passes, it posts the fields and the image file. The name length is checked
     * first, then the poster (path), the start and end times, their order, the place and the
     * details.
     */
    public void postTopicHttp(File file) {
        String start_time_show = tv_start_time_show.getText().toString();
        String end_time_show = tv_end_time_show.getText().toString();
        String activity_location_show = tv_activity_location_show.getText().toString();
        String activit_detail = activit_did.getText().toString();
        String activityName = et_activityName.getText().toString();
        // A name of 0 to 3 characters is rejected here; for example "abc" has length 3 and is
        // rejected.
        if (activityName.length() < 4) {
            MyToast.showShort(context, "活动字数不能少于4个");
        } else if (path == null || path.equals("")) {
            MyToast.showShort(context, "请上传一张海报图片");
        } else if (TextUtils.isEmpty(start_time_show)) {
            MyToast.showShort(this, "开始时间不能为空!");
        } else if (TextUtils.isEmpty(end_time_show)) {
            MyToast.showShort(this, "结束时间不能为空!");
        } else {
            try {
                // A negative day count means the end is on an earlier day than the start, and
                // publishing stops. A ParseException is only printed, and the remaining checks
                // still run.
                int daysBetween = MyDateUtils.daysBetween(start_time_show, end_time_show);
                if (daysBetween < 0) {
                    MyToast.showShort(this, "开始时间不能大于结束时间!");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(activity_location_show)) {
                MyToast.showShort(this, "地点不能为空!");
            } else if (TextUtils.isEmpty(activit_detail)) {
                MyToast.showShort(this, "活动详情不能为空!");
            } else if (TextUtils.isEmpty(activityName)) {
                MyToast.showShort(this, "活动名称不能为空!");
            }else {
                // The inherited progress dialog stays up until one of the response callbacks
                // dismisses it.
                progressDialog.show();
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("pid", "p1106");
                params.put("activityName", activityName);
                // username and clientId are inherited from BaseActivity and identify the sender to
                // the server.
                params.put("userName", username);
                params.put("clientId", clientId);
                params.put("address", address);
                params.put("activityType", activityType);
                params.put("startTime", start_time_show);
                params.put("endTime", end_time_show);
                // Adding the file can throw; the exception is logged and the request is still sent
                // without the file part.
                try {
                    params.put("file", file);
                } catch (Exception e) {
                    Logger.i(TAG, "文件找不到！");
                    e.printStackTrace();
                }
                params.put("details", activit_detail);
                // Posts the form as multipart. The handler callbacks run asynchronously once the
                // server answers.
                client.post("http://203.0.113.10:8089/taijiao/p1/up", params,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The response body is decoded with the platform default charset
                                // before it is logged and parsed.
                                String json = new String(responseBody);
                                Logger.i(TAG, "创建活动返回数据：" + json);
                                // Parsed with the inherited Gson instance; status "1" counts as
                                // success, and any other status only closes the progress dialog.
                                LoginREntity loginResultEntity = gs.fromJson(json, LoginREntity.class);
                                // 创建成功
                                if (loginResultEntity.getStatus().equals("1")) {
                                    MyToast.showShort(CreateActivitiesActivity.this, "创建活动成功！");
                                    back();
                                    progressDialog.dismiss();
                                    back();
                                } else {
                                    progressDialog.dismiss();
                                }
                            }

                            // On a network or HTTP error, the dialog is dismissed and the form
                            // stays filled in, so the user can publish again.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Logger.i(TAG, "失败");
                                progressDialog.dismiss();
                            }
                        });
            }


        }

    }
}
