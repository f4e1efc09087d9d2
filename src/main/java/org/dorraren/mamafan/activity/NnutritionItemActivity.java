/*
 * Shows one nutrition entry's title, formatted text and up to three images from the extras set by
 * the list screen, and lets the user add it to or remove it from favourites. init picks one of
 * three photo layouts by attachment count, and tapping a photo opens ImagePagerActivity with the
 * full attachment list and the tapped slot number. storeID holds the favourite state: onClick
 * reads it to choose between addHttp and cleanHttp, and their success handlers write it back along
 * with the button icon.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.Nnutrition;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 营养知识item界面
 * @ClassName: NnutritionItemActivity.java 
 */
public class NnutritionItemActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_detail_title;
	private TextView tv_detail_desc;
	private ImageButton ib_collect;
	/**
	 * Attachment list from the intent; it supplies the image URLs and is also the payload handed
	 * to the image pager.
	 */
	private List<Nnutrition.KnowledgeAtta> knowledgeAtta1;						//图片资源地址list
	private String picture_url,picture_url1,picture_url2,picture_url3;
	private DisplayImageOptions options;	
	private String title,desc,id,storeID;
	private ImageView iv_photo1,iv_photo2,iv_photo3;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nnutritionitem);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_picture)
		.showImageForEmptyUri(R.drawable.no_picture)
		.showImageOnFail(R.drawable.no_picture)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		Intent intent = getIntent();
		knowledgeAtta1 = (List) getIntent().getSerializableExtra("knowledgeAtta1") ;		//获取资源
		title = intent.getStringExtra("title");										//标题
		desc = intent.getStringExtra("desc");										//内容
		
		id = intent.getStringExtra("id");											//id
		// "0" means not in favourites; any other value is treated as favourited.
		storeID = intent.getStringExtra("storeID");									//是否收藏
		init();																	
	}

	/** 初始化view */
	private void init() {
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_desc = (TextView) findViewById(R.id.tv_detail_desc);		
		ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		ib_collect.setOnClickListener(this);
		
		/** 设置收藏是否显示*/
		if(!storeID.equals("0")){
			ib_collect.setBackgroundResource(R.drawable.actbar_collect1);	
		}
		// No images are shown when the list is null or empty.
		if(knowledgeAtta1==null){

		}else if(knowledgeAtta1.size() == 0){

		}else if(knowledgeAtta1.size() == 1){
			View ic_photo1 = findViewById(R.id.ic_photo1);
			ic_photo1.setVisibility(View.VISIBLE);
			// Each image URL is the prefix from MainActivity.getPicture() with the attachment's
			// resourceURL appended.
			picture_url = MainActivity.getPicture()+knowledgeAtta1.get(0).resourceURL;
			iv_photo1 = (ImageView) ic_photo1.findViewById(R.id.iv_photo1);
			iv_photo1.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(picture_url, iv_photo1, options);		
		}else if(knowledgeAtta1.size() == 2){
			View ic_photo2 = findViewById(R.id.ic_photo2);
			ic_photo2.setVisibility(View.VISIBLE);
			picture_url1 = MainActivity.getPicture()+knowledgeAtta1.get(0).resourceURL;
			picture_url2 = MainActivity.getPicture()+knowledgeAtta1.get(1).resourceURL;
			iv_photo1 = (ImageView) ic_photo2.findViewById(R.id.iv_photo1);
			iv_photo2 = (ImageView) ic_photo2.findViewById(R.id.iv_photo2);
			iv_photo1.setOnClickListener(this);
			iv_photo2.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(picture_url1, iv_photo1, options);
			ImageLoader.getInstance().displayImage(picture_url2, iv_photo2, options);
		}
		else if(knowledgeAtta1.size() > 2){
			View ic_photo3 = findViewById(R.id.ic_photo3);
			ic_photo3.setVisibility(View.VISIBLE);
			picture_url1 = MainActivity.getPicture()+knowledgeAtta1.get(0).resourceURL;
			picture_url2 = MainActivity.getPicture()+knowledgeAtta1.get(1).resourceURL;
			picture_url3 = MainActivity.getPicture()+knowledgeAtta1.get(2).resourceURL;
			// All three layouts use the same view ids iv_photo1 to iv_photo3, so onClick handles
			// them with one switch whichever layout is visible.
			iv_photo1 = (ImageView) ic_photo3.findViewById(R.id.iv_photo1);
			iv_photo2 = (ImageView) ic_photo3.findViewById(R.id.iv_photo2);
			iv_photo3 = (ImageView) ic_photo3.findViewById(R.id.iv_photo3);
			iv_photo1.setOnClickListener(this);
			iv_photo2.setOnClickListener(this);
			iv_photo3.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(picture_url1, iv_photo1, options);
			ImageLoader.getInstance().displayImage(picture_url2, iv_photo2, options);
			ImageLoader.getInstance().displayImage(picture_url3, iv_photo3, options);
		}
		
		tv_detail_title.setText(title);	//标题
		tv_detail_desc.setText(desc);	//描述
	}

	/** 回退 */
	public void ib_back_click(View view){
		finish();
	}
	
	/** 返回键回退  */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so all key events are reported as handled; only back
		// also finishes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return true;
	}

	/** 点击事件  */ 
	@Override
	public void onClick(View v) {
		// The pager intent and bundle are built before the switch on every click, but only the
		// photo cases start it.
		Intent intent = new Intent(context,ImagePagerActivity.class);		//查看大图
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("knowledgeAtta1", (ArrayList) knowledgeAtta1);
		intent.putExtras(bundle);
		switch (v.getId()) {
		case R.id.ib_collect:
			// Adding waits for the server before flipping storeID to "1"; removing flips storeID
			// to "0" and the icon at once, then sends the request.
			if(storeID.equals("0")){
				addHttp();								//添加收藏
			}else{
				storeID = "0";
				ib_collect.setBackgroundResource(R.drawable.actbar_collect);
				cleanHttp();							//取消收藏
			}
			break;
		case R.id.iv_photo1:
			// The photo extra is the 1-based slot of the tapped image, i.e. its attachment index
			// plus one.
			intent.putExtra("photo", "1");
			startActivity(intent);
			break;
		case R.id.iv_photo2:
			intent.putExtra("photo", "2");
			startActivity(intent);
			break;
		case R.id.iv_photo3:
			intent.putExtra("photo", "3");
			startActivity(intent);
			break;
		}
		
	}
		
	/** 取消收藏  */ 
	private void cleanHttp() {
		// Posts request p1024 with type "2" and the entry id; the status string in the JSON reply
		// decides the outcome.
		CommonQEntity ce = new CommonQEntity();
		ce.setPid("p1024");
		ce.setClientId(clientId);
		ce.setUserName(username);
		ce.setStype("2");							//标识为营养知识
		ce.setRelationId(id);						//id
		String json = gs.toJson(ce);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject object = new JSONObject(json);
					String status = (String) object.get("status");
					// Status "0" only shows a toast; "1" resets the state and icon again; any
					// other status or an unparsable reply changes nothing.
					if(status.equals("0")){
						MyToast.showShort(context, "取消收藏失败失败");
					}
					if(status.equals("1")){
						MyToast.showShort(context, "取消成功!");
						storeID = "0";
						ib_collect.setBackgroundResource(R.drawable.actbar_collect);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A network failure leaves storeID and the icon as onClick set them.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** 添加收藏  */ 
	private void addHttp() {
		// Same request shape as cleanHttp but with pid p1020.
		CommonQEntity ce = new CommonQEntity();
		ce.setPid("p1020");
		ce.setClientId(clientId);
		ce.setUserName(username);
		ce.setStype("2");							//标识码
		ce.setRelationId(id);						//id
		String json = gs.toJson(ce);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject object = new JSONObject(json);
					String status = (String) object.get("status");
					if(status.equals("0")){
						MyToast.showShort(context, "收藏失败");
					}
					// Only status "1" marks the entry as favourited, so the next tap goes to
					// cleanHttp.
					if(status.equals("1")){
						MyToast.showShort(context, "收藏成功!");
						storeID = "1";
						ib_collect.setBackgroundResource(R.drawable.actbar_collect1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A failed request keeps storeID at "0", so the next tap tries to add again.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	
	
	
}
