/*
 * Shows one saved knowledge entry: its title, its description and up to three images, all taken
 * from the intent extras that MinKnowActivity sets. onCreate reads the extras and calls init,
 * which fills the views and picks a one-, two- or three-image block based on the resource count.
 * When storeID is "1", the collect button posts a removal request through cleanHttp. A success
 * status closes the screen.
 */
package org.dorraren.mamafan.activity.personcenter;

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

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.MinKnow;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 我的知识详情页
 */
public class MinKnowItemActivity extends BaseActivity implements View.OnClickListener {

	
	private List<MinKnow.item> resources;
	private TextView tv_detail_title;
	private TextView tv_detail_desc;
	private String title;
	private String desc;
	private ImageButton ib_collect;
	private String id;
	private String storeID;
	private ImageView iv_photo1;
	private ImageView iv_photo2;
	private ImageView iv_photo3;
	private String picture_url1;
	private String picture_url2;
	private String picture_url3;
	private DisplayImageOptions options;
	private String picture_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minknowitem);
		// Every image shows the launcher icon while loading, for an empty URL and on failure, and
		// is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		Intent intent = getIntent();
		// Null when the extra is absent, in which case init shows no image block.
		resources = (List<MinKnow.item>) getIntent().getSerializableExtra("resources");
		title = intent.getStringExtra("title");
		desc = intent.getStringExtra("desc");
		id = intent.getStringExtra("id");
		storeID = intent.getStringExtra("storeID");
		
		init();
	}

	private void init() {
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_desc = (TextView) findViewById(R.id.tv_detail_desc);
		ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		ib_collect.setOnClickListener(this);
		// Any storeID other than "0" shows the saved icon; the shown caller, MinKnowActivity,
		// always sends "1".
		if(!storeID.equals("0")){
			ib_collect.setBackgroundResource(R.drawable.actbar_collect1);
		}
		if(resources!=null && resources.size()!=0){
			// Exactly one of three layout blocks is made visible: one image for a single resource,
			// two for two resources, and the three-image block for three or more. In the last case
			// only the first three resources are shown.
			if(resources.size()==1){
				View ic_photo1 = findViewById(R.id.ic_photo1);
				ic_photo1.setVisibility(View.VISIBLE);
				// Each image URL is the prefix from MainActivity.getPicture() joined directly to
				// the resource's resourceURL.
				picture_url = MainActivity.getPicture()+resources.get(0).resourceURL;
				iv_photo1 = (ImageView) ic_photo1.findViewById(R.id.iv_photo1);
				ImageLoader.getInstance().displayImage(picture_url, iv_photo1,
						options);
			}else if(resources.size()==2){
				View ic_photo2 = findViewById(R.id.ic_photo2);
				ic_photo2.setVisibility(View.VISIBLE);
				picture_url1 = MainActivity.getPicture()+resources.get(0).resourceURL;
				picture_url2 = MainActivity.getPicture()+resources.get(1).resourceURL;
				// Each block has its own iv_photo ids, so the lookups search inside the block's
				// view rather than the whole layout.
				iv_photo1 = (ImageView) ic_photo2.findViewById(R.id.iv_photo1);
				iv_photo2 = (ImageView) ic_photo2.findViewById(R.id.iv_photo2);
				ImageLoader.getInstance().displayImage(picture_url1, iv_photo1,
						options);
				ImageLoader.getInstance().displayImage(picture_url2, iv_photo2,
						options);
			}else if(resources.size()>=3){
				View ic_photo3 = findViewById(R.id.ic_photo3);
				ic_photo3.setVisibility(View.VISIBLE);
				picture_url1 = MainActivity.getPicture()+resources.get(0).resourceURL;
				picture_url2 = MainActivity.getPicture()+resources.get(1).resourceURL;
				picture_url3 = MainActivity.getPicture()+resources.get(2).resourceURL;
				iv_photo1 = (ImageView) ic_photo3.findViewById(R.id.iv_photo1);
				iv_photo2 = (ImageView) ic_photo3.findViewById(R.id.iv_photo2);
				iv_photo3 = (ImageView) ic_photo3.findViewById(R.id.iv_photo3);
				ImageLoader.getInstance().displayImage(picture_url1, iv_photo1,
						options);
				ImageLoader.getInstance().displayImage(picture_url2, iv_photo2,
						options);
				ImageLoader.getInstance().displayImage(picture_url3, iv_photo3,
						options);
			}
			
		}

		tv_detail_title.setText(title);
		tv_detail_desc.setText(desc);
	}

	public void ib_back_click(View v){
    	finish();
    }
	
	// 按下返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back finishes the screen; returning true for every key also consumes all other key
			// presses here.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return true;
		}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ib_collect:
			// Only an entry marked "1" can be removed; for any other storeID the click does
			// nothing.
			if(storeID.equals("1")){
				cleanHttp();
			}
			break;

		default:
			break;
		}
	}
	
	private void cleanHttp() {
		CommonQEntity entity = new CommonQEntity();
		// The removal request is keyed by the entry id from the intent and uses the same stype
		// value as the list request.
		entity.setPid("p1024");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setStype("2");
		entity.setRelationId(id);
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
						try {
							// status is read as a string: "0" shows a failure toast, "1" shows
							// success and finishes, and any other value does nothing.
							String str = (String) new JSONObject(json).get("status");
							
							if (str.equals("0")) {
								MyToast.showShort(context, "取消收藏失败失败");
							}
							if (str.equals("1")) {
								MyToast.showShort(context, "取消成功!");
								// Finishing returns to MinKnowActivity, whose onStart reloads the
								// list without the removed entry.
								finish();
							}
								
						} catch (JSONException e) {
							// A body that is not JSON or has no status field ends up here, and
							// only the stack trace is printed.
							e.printStackTrace();
						}

					}
					// Network failures are ignored, leaving the screen open with no message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
}
