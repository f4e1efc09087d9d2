/*
 * Lets the user write a post with a title and content, attach up to four images from the camera or
 * the gallery, preview them, and upload everything to the server as one multipart request. Tapping
 * the image button opens an action sheet that starts the camera or the gallery for a result.
 * onActivityResult then records the picked file in selectedFiles and previews it in the next child
 * slot of ll, advancing num. The post button checks the network, title and content in that order,
 * then sends a copy of selectedFiles. A reply with status "1" leads to back(), which clears the
 * image caches and finishes.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.ActionSheetDialog;

/***
 * @param tv_title
 *            帖子标题
 * @param et_content
 *            帖子内容
 * @param ib_posts0
 *            添加图片按钮
 * @param ib_posts
 *            发表帖子按钮
 * @param ib_back
 *            返回按钮
 * @param context
 *            上下文
 * @param et_content
 *            帖子内容
 * @param file1
 *            帖子的第一张图片
 * @param file2
 *            帖子的第二张图片
 * @param file3
 *            帖子的第三张图片
 * @param file4
 *            帖子的第四张图片
 * @param ll
 *            帖子图片的容器
 * @param id
 *            将上一个圈子的id传过来
 * @param num
 *            图片的张数
 * @param url
 *            图片的路径
 * @param str
 *            时间戳，记录照片拍摄的时间
 * @param instanceLoader
 *            图片加载类
 * 
 * @param IMAGE_FILE_NAME
 *            图片文件名
 * 
 * */
public class PostTopicActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PostTopicActivity";
	private ImageButton ib_posts0;
	private Button ib_posts;
	private ImageButton ib_back;
	private EditText tv_title;
	private EditText et_content;
	private ImageView file1;
	private ImageView file2;
	private ImageView file3;
	private ImageView file4;
	private LinearLayout ll;
	private String id;
	/**
	 * Request codes tell onActivityResult whether the result came from the camera or the gallery.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String POST_TOPIC_PID = "p1076";
	/**
	 * Static, so it is shared by every instance of this activity; initData resets it to 0 on each
	 * create. It counts previewed images and is also the index of the next preview slot in ll.
	 */
	private static int num = 0;
	private Uri url;
	/**
	 * Files to upload, in the order they were picked; each entry matches one preview slot.
	 */
	private List<File> selectedFiles = new ArrayList<File>();
	/**
	 * Timestamp in yyyyMMddHHmmss form that is put in front of IMAGE_FILE_NAME to name a camera
	 * photo. It is set on each image-button tap and read again in onActivityResult, so it must not
	 * change between starting the camera and receiving its result.
	 */
	private String str;
	private ImageLoader instanceLoader;

	/** 保存图片的文件名 */
	private static final String IMAGE_FILE_NAME = "titleImage.jpg";
	/** 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_topic);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Clears any count left by an earlier instance through the static field.
		num = 0;
		instanceLoader = ImageLoader.getInstance();
		// 获取数据，传圈子的id
		id = getIntent().getStringExtra("id");
	}

	/**
	 * 控价对象的实例化，按钮的点击监听
	 */
	private void initView() {
		ll = (LinearLayout) findViewById(R.id.ll);
		ib_posts0 = (ImageButton) findViewById(R.id.ib_posts0);
		ib_posts = (Button) findViewById(R.id.ib_posts);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (EditText) findViewById(R.id.tv_title);
		et_content = (EditText) findViewById(R.id.et_content);
		file1 = (ImageView) findViewById(R.id.file1);
		file2 = (ImageView) findViewById(R.id.file1);
		file3 = (ImageView) findViewById(R.id.file1);
		file4 = (ImageView) findViewById(R.id.file1);

		ib_back.setOnClickListener(this);
		ib_posts.setOnClickListener(this);
		ib_posts0.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_back:
			// 返回
			back();
			break;
		case R.id.ib_posts:
			// 发表帖子
			String title = tv_title.getText().toString();
			String content = et_content.getText().toString();
			if (!TwitterRestClient.isNetworkConnected(PostTopicActivity.this)) {// 网络的判断
				MyToast.showShort(this, "网络无效！");
			} else if (TextUtils.isEmpty(title)) {
				MyToast.showShort(this, "标题不能为空!");
			} else if (TextUtils.isEmpty(content)) {
				MyToast.showShort(this, "内容不能为空!");
			} else {
				progressDialog.show();
				// The upload files are the images picked on this screen.
				List<File> ls = new ArrayList<File>(selectedFiles);
				postTopicHttp(title, content, ls);
			}
			break;
		case R.id.ib_posts0:
			// 选择图片
			if (num > 3) {// 图片最多添加4张
				Toast.makeText(context, "最多添加4张图片", Toast.LENGTH_SHORT).show();
			} else {
				// 用当前时间给取得的图片命名，防止出现同名的图片，图片被覆盖
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date();
				str = sdf.format(date);
				ActionSheetDialog actionSheetDialog = new ActionSheetDialog(
						context);
				actionSheetDialog.builder();
				actionSheetDialog.setCancelable(true);
				actionSheetDialog.setCanceledOnTouchOutside(true);
				actionSheetDialog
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
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															str
																	+ IMAGE_FILE_NAME)));
										}
										startActivityForResult(
												intentFromCapture,
												CAMERA_REQUEST_CODE);
									}
								});
				actionSheetDialog
						.addSheetItem("从手机相册选取", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										Intent intentFromGallery = new Intent();
										intentFromGallery.setType("image/*"); // 设置文件类型
										intentFromGallery
												.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										intentFromGallery
												.setAction(Intent.ACTION_PICK);
										startActivityForResult(
												intentFromGallery,
												IMAGE_REQUEST_CODE);
									}
								});
				actionSheetDialog.show();
			}
			break;
		}
	}

	// 判断sdcard是否被挂载
	private boolean hasSdcard() {
		// Only the fully mounted state counts; a read-only mount returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 结果的返回
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The file is recorded before the preview is drawn, so selectedFiles and the slots
				// in ll grow together.
				selectedFiles.add(getFileFromUri(data.getData()));
				getImageToView(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					// Rebuilds the same path the camera was told to write to, from the external
					// storage root plus str and IMAGE_FILE_NAME.
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
							+"/"+ str + IMAGE_FILE_NAME);
					url = Uri.fromFile(tempFile);
					selectedFiles.add(tempFile);
					getImageToView(url);
				} else {
					Toast.makeText(PostTopicActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns a gallery content URI into a file by reading the DATA column of the media store. It
	 * falls back to the URI's own path when the query returns no cursor or no row, and the cursor
	 * is closed in every case that reaches the try block.
	 */
	private File getFileFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return new File(uri.getPath());
		}
		try {
			if (cursor.moveToFirst()) {
				return new File(cursor.getString(cursor.getColumnIndexOrThrow(proj[0])));
			}
			return new File(uri.getPath());
		} finally {
			cursor.close();
		}
	}

	private void getImageToView(Uri url) {
		// 用UIL显示选取的图片
		instanceLoader.displayImage(
				url.toString(),
				(ImageView) ll.getChildAt(num));
		num++;
	}

	/**
	 * 返回
	 */
	@Override
	public void back() {
		file1.destroyDrawingCache();
		file2.destroyDrawingCache();
		file3.destroyDrawingCache();
		file4.destroyDrawingCache();
		// The singleton ImageLoader's memory and disk caches are cleared for the whole app, not
		// just for this screen.
		instanceLoader.clearMemoryCache();
		instanceLoader.clearDiskCache();
		finish();
	}


	/**
	 * 描述：发布帖子
	 */
	public void postTopicHttp(String title, String content, List<File> files) {
		// Uses its own AsyncHttpClient and a fixed address rather than TwitterRestClient, and
		// sends the fields as multipart form parts instead of a JSON body.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.put("pid", POST_TOPIC_PID);
			requestParams.put("clientId", clientId);
			requestParams.put("cardType", "1");
			requestParams.put("userName", username);
			requestParams.put("attType", Constant.attType[1]);
			requestParams.put("circleId", id);
			// Title and content are URL-encoded as UTF-8 before sending, e.g. "a b" becomes "a+b".
			requestParams.put("cardTitle", URLEncoder.encode(title, "UTF-8"));
			requestParams.put("cardDesc", URLEncoder.encode(content, "UTF-8"));
			// The file part is added only when at least one image was picked.
			if (files != null && files.size() > 0) {
				requestParams.put("file", files);
			}
			// The extra part is read as a classpath resource from the bundled assets path.
			InputStream in = getClass().getResourceAsStream(
					"/assets/" + "attachment.jpg");
			requestParams.put("e", in, "attachment.jpg", "img/jpeg");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post("http://203.0.113.10:8089/taijiao/p1/up",
				requestParams, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String json = new String(arg2);
						Logger.i(TAG, "上传成功" + json);
						LoginREntity fromJson = gs.fromJson(json,
								LoginREntity.class);
						// The progress dialog is dismissed for every status and on failure.
						if (fromJson.getStatus().equals("1")) {
							MyToast.showShort(PostTopicActivity.this, "发帖成功！");
							progressDialog.dismiss();
							back();
						} else {
							progressDialog.dismiss();
							MyToast.showShort(PostTopicActivity.this, "发帖失败！");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Logger.i(TAG, "失败");
						progressDialog.dismiss();
						MyToast.showShort(PostTopicActivity.this, "发帖失败！");
					}
				});
	}
}
