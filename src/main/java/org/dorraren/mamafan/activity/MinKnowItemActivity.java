/*
 * Shows one collected knowledge entry passed in through the launching Intent: its title, its
 * description, up to three pictures and a collect button that can remove the entry from the user's
 * collection. onCreate reads the extras into fields and then calls init, which binds them to
 * views, so init depends on those fields already being set. A click on the collect button leads to
 * cleanHttp, which posts a removal request and closes the screen once the server reports status
 * "1".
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

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.MinKnow;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 
 * @Description: 我收藏的知识的具体内容
 *
 */
public class MinKnowItemActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_photo1;
	private ImageView iv_photo2;
	private ImageView iv_photo3;
	private TextView tv_detail_title, tv_detail_desc;
	private ImageButton ib_collect;
	/**
	 * id is sent as the relation id of the removal request, and storeID decides both the button's
	 * look and whether a click sends that request.
	 */
	private String title, desc, id, storeID;
	private DisplayImageOptions options;
	private String picture_url, picture_url1, picture_url2, picture_url3;
	/**
	 * Picture records from the "resources" extra; this may be null, and only the first three are
	 * ever shown.
	 */
	private List<MinKnow.item> resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minknowitem);
		// The launcher icon is shown while an image loads, for an empty URI and on error, and
		// loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		Intent intent = getIntent();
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
		// storeID must be present in the Intent, because equals is called on it directly; any
		// value other than "0" swaps in the collected-state background.
		if (!storeID.equals("0")) {
			ib_collect.setBackgroundResource(R.drawable.actbar_collect1);
		}
		// Picks one of three layout blocks by count: 1 uses ic_photo1, 2 uses ic_photo2, and 3 or
		// more uses ic_photo3, so with 5 resources only items 0 to 2 are loaded. A null or empty
		// list leaves every block as the layout declares it.
		if (resources!=null && resources.size()!=0) {
			if (resources.size()==1) {
				View ic_photo1 = findViewById(R.id.ic_photo1);
				ic_photo1.setVisibility(View.VISIBLE);
				// Each picture URL is the base from MainActivity.getPicture() with the item's
				// resourceURL appended.
				picture_url = MainActivity.getPicture()+resources.get(0).resourceURL;
				iv_photo1 = (ImageView) ic_photo1.findViewById(R.id.iv_photo1);
				ImageLoader.getInstance().displayImage(picture_url , iv_photo1, options);
			}else if (resources.size()==2) {
				View ic_photo2 = findViewById(R.id.ic_photo2);
				ic_photo2.setVisibility(View.VISIBLE);
				picture_url1 = MainActivity.getPicture()+resources.get(0).resourceURL;
				picture_url2 = MainActivity.getPicture()+resources.get(1).resourceURL;
				iv_photo1 = (ImageView) ic_photo2.findViewById(R.id.iv_photo1);
				iv_photo2 = (ImageView) ic_photo2.findViewById(R.id.iv_photo2);
				ImageLoader.getInstance().displayImage(picture_url1, iv_photo1, options);
				ImageLoader.getInstance().displayImage(picture_url2, iv_photo2, options);
			}else if (resources.size()>=3) {
				View ic_photo3 = findViewById(R.id.ic_photo3);
				ic_photo3.setVisibility(View.VISIBLE);
				picture_url1 = MainActivity.getPicture()+resources.get(0).resourceURL;
				picture_url2 = MainActivity.getPicture()+resources.get(1).resourceURL;
				picture_url3 = MainActivity.getPicture()+resources.get(2).resourceURL;
				// Every block holds its own iv_photo ids, so the image views are looked up inside
				// the chosen block rather than in the whole window.
				iv_photo1 = (ImageView) ic_photo3.findViewById(R.id.iv_photo1);
				iv_photo2 = (ImageView) ic_photo3.findViewById(R.id.iv_photo2);
				iv_photo3 = (ImageView) ic_photo3.findViewById(R.id.iv_photo3);
				ImageLoader.getInstance().displayImage(picture_url1, iv_photo1, options);
				ImageLoader.getInstance().displayImage(picture_url2, iv_photo2, options);
				ImageLoader.getInstance().displayImage(picture_url3, iv_photo3, options);
			}
		}
		tv_detail_title.setText(title);
		tv_detail_desc.setText(desc);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void ib_back_click(View v){
		finish();
	}
	
	/**
	 * 物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and true is returned for every key, so no key press reaches the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_collect://取消收藏
			// Only "1" sends the request, so a storeID other than "0" and "1" shows the collected
			// background but the click does nothing.
			if(storeID.equals("1")){
				cleanHttp();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @Description:取消收藏
	 * @return: void
	 */
	private void cleanHttp() {
		// The request body is the Gson JSON of this entity: a fixed pid, the inherited clientId
		// and username, stype "2" and the entry id as relation id.
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1024");
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setStype("2");
		entity.setRelationId(id);
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The response is parsed as JSON and its "status" field read as a string. "0" only shows a
		// toast, "1" shows a toast and finishes, and any other value changes nothing. A body that
		// is not JSON or lacks status is caught and only logged.
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
					String str = (String) jsonObject.get("status");
					if (str.equals("0")) {
						MyToast.showShort(context, "取消收藏失败失败");
					}
					if (str.equals("1")) {
						MyToast.showShort(context, "取消成功!");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request is ignored, so the screen stays open with no message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{}
		});
	}
}
