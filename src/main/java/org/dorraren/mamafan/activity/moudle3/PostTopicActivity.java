/*
 * Lets a signed-in user write a new post with text, an optional stage tag and up to four photos
 * from the camera or the gallery, then uploads it all as one multipart request. To pick a photo,
 * the flow runs onClick, then ActionSheetDialog, then startActivityForResult, then
 * onActivityResult, then getImageToView. That last step shows the photo in the next preview slot
 * of ll and adds a processed file path to urls. The static counter num and list urls are shared
 * state: num chooses the preview slot and caps the count, and urls feeds the upload in the order
 * photos were added. Posting checks login, network, text and that each file exists, then
 * postTopicHttp sends the form and closes the page on success.
 */
package org.dorraren.mamafan.activity.moudle3;

import org.dorraren.mamafan.MyApplication;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyAsyncHttpResponseHandler;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.utils.imageOptionUtils;
import org.dorraren.mamafan.widget.ActionSheetDialog;

/**
 * 发布新帖子页面
 * 
 * @ClassName: PostTopicActivity.java
 */
public class PostTopicActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "PostTopicActivity";
	/* 图片文件名 */
	private static final String IMAGE_FILE_NAME = "titleImage.jpg";

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String POST_TOPIC_PID="p1076";
	/**
	 * 各阶段标签对应的类型
	 */
	private static int[] TYPE_TIMES = {0, 1, 2, 3};
	/**
	 * 发布按钮
	 */
	private Button ib_posts;
	/**
	 * 备孕
	 */
	private Button bt_beiyun;
	/**
	 * 怀孕
	 */
	private Button bt_huaiyun;
	/**
	 * 育儿
	 */
	private Button bt_yuer;
	/**
	 * 本地
	 */
	private Button bt_local;
	
	/**
	 * 发图片
	 */
	private ImageButton ib_posts0;
    /**
     * 返回
     */
    private Button bt_back;
	/**
	 * 文本框内容
	 */
	private EditText et_content;
	/**
	 * 选择的类型
	 */
	private int current_type = 0;
	/**
	 * Stored stage string, parsed in initData to give current_type its starting value before any
	 * tag button is pressed.
	 */
	private String stage;
	private ImageLoader instanceLoader;
	
	/**
	 * Static, so it outlives an instance and initData must reset it. It is both the index of the
	 * next preview slot in ll and the count of photos added; onClick refuses once it is above 3,
	 * so only slots 0 to 3 get filled.
	 */
	private static int num = 0;
	private String sayType;
	private ImageView file1,file2,file3,file4;
	/**
	 * Static and recreated in initData. It holds the processed image paths in the order they were
	 * added, and postTopicHttp names upload parts by this order.
	 */
	private static ArrayList<String> urls;
	private TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Trimming means text of only spaces keeps the post button disabled. The null check
			// always passes because toString never returns null.
			String content=et_content.getText().toString().trim();
			if (content!=null&&!content.equals("")) {
				ib_posts.setEnabled(true);
			}else {
				ib_posts.setEnabled(false);
			}
		}
	};
	private Uri cameraUri;
	private Uri imageUri;
	private String img_url;
	private String newImg_url;
	/**
	 * Set each time the photo sheet opens. It names both the camera output file and the processed
	 * copy, so the camera path rebuilt in onActivityResult matches the one given to the camera
	 * only if no other sheet was opened in between.
	 */
	private String timeStamp;
	private LinearLayout ll;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);
		initData();
		initView();

	}

	private void initData() {
		// 获取阶段
		stage = (String) SPUtils.get(this, "stage", "");
		current_type=Integer.parseInt(stage);
		urls=new ArrayList<String>();
		// Needed because num is static and may still hold the count from an earlier page.
		num=0;
		instanceLoader=ImageLoader.getInstance();
		sayType=getIntent().getStringExtra("sayType");
	}
	
	private void initView() {
		ll=(LinearLayout) findViewById(R.id.ll);
		ib_posts0 = (ImageButton) findViewById(R.id.ib_posts0);
		ib_posts=(Button) findViewById(R.id.ib_posts);
		bt_beiyun=(Button) findViewById(R.id.bt_beiyun);
		bt_huaiyun=(Button) findViewById(R.id.bt_huaiyun);
		bt_yuer=(Button) findViewById(R.id.bt_yuer);
		bt_local=(Button) findViewById(R.id.bt_local);
		bt_back=(Button) findViewById(R.id.bt_back);
		
		et_content=(EditText) findViewById(R.id.et_content);
		file1=(ImageView) findViewById(R.id.file1);
		file2=(ImageView) findViewById(R.id.file2);
		file3=(ImageView) findViewById(R.id.file3);
		file4=(ImageView) findViewById(R.id.file4);
		
		// Starts disabled; only textWatcher turns it on once there is non-blank text.
		ib_posts.setEnabled(false);
		

		et_content.addTextChangedListener(textWatcher);
		
		setButtonListener();
	}

	private void setButtonListener() {
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		ib_posts.setOnClickListener(this);
		ib_posts0.setOnClickListener(this);
		// Each tag button stores its TYPE_TIMES entry in current_type, which is sent as sayStage:
		// bt_beiyun gives 0, bt_huaiyun 1, bt_yuer 2 and bt_local 3.
		bt_beiyun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_type=TYPE_TIMES[0];
				toChangeTag(bt_beiyun);
			}
		});
		bt_local.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_type=TYPE_TIMES[3];
				toChangeTag(bt_local);
			}
		});
		bt_huaiyun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_type=TYPE_TIMES[1];
				toChangeTag(bt_huaiyun);
			}
		});
		bt_yuer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_type=TYPE_TIMES[2];
				toChangeTag(bt_yuer);
			}
		});
	}
	
	/**
	 * Greys all four tags first, then highlights btn, so exactly one tag looks selected after any
	 * press.
	 */
	private void toChangeTag(Button btn) {
		resetTag();
		btn.setBackgroundResource(R.drawable.bg_biaoqian);
		btn.setTextColor(getResources().getColor(R.color.m_biaoqian_press));
	}
	
	private void resetTag() {
		bt_beiyun.setBackgroundResource(R.drawable.bg_biaoqian_gray);
		bt_beiyun.setTextColor(getResources().getColor(R.color.cube_mints_999999));
		bt_local.setBackgroundResource(R.drawable.bg_biaoqian_gray);
		bt_local.setTextColor(getResources().getColor(R.color.cube_mints_999999));
		bt_huaiyun.setBackgroundResource(R.drawable.bg_biaoqian_gray);
		bt_huaiyun.setTextColor(getResources().getColor(R.color.cube_mints_999999));
		bt_yuer.setBackgroundResource(R.drawable.bg_biaoqian_gray);
		bt_yuer.setTextColor(getResources().getColor(R.color.cube_mints_999999));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 发表按钮
		case R.id.ib_posts:
			// 判断是否登录成功
			if (!isLogin()) {
				showLoginDialog();
				return;
			}
			// Taken untrimmed here, while the button's enabled state is based on the trimmed text.
			String content=et_content.getText().toString();//内容
			if (!TwitterRestClient.isNetworkConnected(this)) {
				MyToast.showShort(this, "网络无效！");
				return;
			}else if (TextUtils.isEmpty(content)) {
				MyToast.showShort(this,"内容不能为空!");
				return;
			}
			// The dialog opens before the file checks, so each early return below must dismiss it.
			progressDialog.show();
			List<File> files=new ArrayList<File>();
			// Each stored path must still exist on disk; a single missing file cancels the whole
			// post.
			for (int i = 0; i < urls.size(); i++) {
				Logger.i(TAG,"地址："+urls.get(i));
				File file=new File(urls.get(i));
				if (!file.exists()) {
					MyToast.showShort(this, "文件找不到");
					progressDialog.dismiss();
					return;
				}
				files.add(file);
			}
			postTopicHttp(content,files);
			
			break;

		case R.id.ib_posts0:
			// A num above 3 means four photos are already in place.
			if (num>3) {
				Toast.makeText(context, "最多添加4张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// A timestamp to the second keeps file names from separate pick sessions apart.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
			Date date=new Date();
			timeStamp=sdf.format(date);
			
			ActionSheetDialog actionSheetDialog=new ActionSheetDialog(context);
			actionSheetDialog.builder();
			actionSheetDialog.setCancelable(true);
			actionSheetDialog.setCanceledOnTouchOutside(true);
			actionSheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				
				@Override
				public void onClick(int which) {
					//开启相机拍照返回图片
					Intent intentFromCapture=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					//判断SD卡是否存在
					if (hasSdcard()) {
						// If storage is mounted, the camera writes the full image to the
						// timestamped file in the external storage root; otherwise no output
						// location is passed.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, 
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
										timeStamp+IMAGE_FILE_NAME)));
					}
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				}
			});
			actionSheetDialog.addSheetItem("从手机相册选取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				
				@Override
				public void onClick(int which) {
					Intent intentFromGallery=new Intent();
					intentFromGallery.setType("image/*");//设置文件类型
					intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							
					intentFromGallery.setAction(Intent.ACTION_PICK);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
				}
			});
			actionSheetDialog.show();
			break;
		default:
			break;
		}

	}
	
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result other than a cancel is handled, and only the two request codes do anything.
		if (resultCode != RESULT_CANCELED) {
			switch(requestCode){
			case IMAGE_REQUEST_CODE:
				// A gallery pick returns its image location in the result Intent.
				getImageToView(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					// Rebuilds the same path that was given to the camera as EXTRA_OUTPUT, using
					// the timeStamp from when the sheet opened.
					File tempFile=new File(Environment.getExternalStorageDirectory()+"/"+timeStamp+IMAGE_FILE_NAME);
					
					cameraUri=Uri.fromFile(tempFile);
					getImageToView(cameraUri);
				}else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the image in preview slot num, finds its file path, hands it to imageOptionUtils, and
	 * records the returned path in urls.
	 */
	private void getImageToView(final Uri image) {
		((ImageView)ll.getChildAt(num)).setVisibility(View.VISIBLE);
		instanceLoader.displayImage(image.toString(), (ImageView)ll.getChildAt(num));
		
		imageUri=image;
		// Content URIs from the gallery are resolved to a file path through MediaStore's DATA
		// column.
		if (imageUri.toString().contains("content://")) {
			String[] proj={MediaStore.Images.Media.DATA};
			Cursor actualimagecursor = managedQuery(imageUri,proj,null,null,null);  
			int actual_image_column_index=actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			actualimagecursor.moveToFirst();  
			img_url = actualimagecursor.getString(actual_image_column_index);  
			// The processed copy goes to the mamafan folder under the name timeStamp + "1" +
			// IMAGE_FILE_NAME, and the path this returns is what gets uploaded.
			newImg_url=imageOptionUtils.bitmapToString1(img_url, Environment.getExternalStorageDirectory()+"/mamafan/"+timeStamp+"1"+IMAGE_FILE_NAME,40);
	        Logger.i(TAG, "选择图地址："+newImg_url);

	        urls.add(newImg_url);
		}else {
			img_url=imageUri.toString().substring(7, imageUri.toString().length());
			newImg_url=imageOptionUtils.bitmapToString1(img_url, Environment.getExternalStorageDirectory()+"/mamafan/"+timeStamp+"1"+IMAGE_FILE_NAME,40);
	        Logger.i(TAG, "选择图地址："+newImg_url);

	        urls.add(newImg_url);
		}
		// Incremented after a path is added, so num and urls.size() move together on both
		// branches.
		num++;
	}
	
	/**
	 * 返回
	 */
	@Override
	public void back() {
		// Clears the preview views and the ImageLoader memory and disk caches before closing; the
		// success path of postTopicHttp ends here too.
		file1.destroyDrawingCache();
		file2.destroyDrawingCache();
		file3.destroyDrawingCache();
		file4.destroyDrawingCache();
		instanceLoader.clearMemoryCache();
        instanceLoader.clearDiskCache();
		
		finish();
	}
	
	
	/**
	 * Builds a multipart form with ids, topic, stage, attachment type, UTF-8-transcoded text and
	 * the photos, and posts it to the server's /taijiao/p1/up path.
	 */
	public void postTopicHttp(String content,List<File> files) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("pid", "paddFrankly");
			params.put("clientId", clientId);
			params.put("userId", userId);
			params.put("sayType", sayType);//话题ID
			params.put("sayStage", current_type);
			params.put("attType", Constant.attType[1]);
			params.put("info", TranscodingUtils.setUtf_8(content));
			
			Logger.i(TAG, userId);
			// Parts are named file1 to fileN in list order; for example, three files give file1,
			// file2 and file3. Both branches give the same name when i is 0.
			for (int i = 0; i < files.size(); i++) {
				String key=null;
				if (i==0) {
					key="file1";
				}else {
					key="file"+(i+1);
				}
				params.put(key, files.get(i));
				Logger.i(TAG,"key"+key);
				// A missing file here only shows a toast; the request is still sent.
				if (!files.get(i).exists()) {
					MyToast.showShort(context,"key"+key+"不存在");
				}
			}
			
			// A bundled asset is attached under the key "e" with every post.
			InputStream is = getClass().getResourceAsStream("/assets/attachment.jpg");
			params.put("e", is, "attachment.jpg", "img/jpeg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.post(MyApplication.getServer() + "/taijiao/p1/up", params, new MyAsyncHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "上传成功"+json);
				LoginREntity entity = gs.fromJson(json, LoginREntity.class);
				// Status "1" means success: close the dialog and leave the page. Any other status
				// shows the server's error and keeps the page open so the user can try again.
				if (entity.getStatus().equals("1")) {
					MyToast.showShort(PostTopicActivity.this, "发帖成功！");
					progressDialog.dismiss();
					back();
				} else {
					MyToast.showShort(PostTopicActivity.this, entity.getError());
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Logger.i(TAG,"失败");
				// On network or HTTP failure the dialog closes and the page stays, with its text
				// and photos kept.
				progressDialog.dismiss();
				MyToast.showShort(PostTopicActivity.this, "发帖失败！");
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking; start here is paired with the end call in onPause.
		MobclickAgent.onPageStart("发布帖子页面");
		MobclickAgent.onResume(this);
	};
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发布帖子页面");
		MobclickAgent.onPause(this);
	};
}
