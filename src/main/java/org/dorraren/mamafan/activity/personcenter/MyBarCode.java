/*
 * Fetches the signed-in user's QR code as an image URL and displays it. onCreate sets the title,
 * the image options and the back button, then calls http once. The response either shows the
 * server's error text or loads the URL into iv_barcode.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class MyBarCode extends BaseActivity{
	protected DisplayImageOptions options1;
	private ImageView iv_barcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);
		
		TextView head_mid = (TextView) findViewById(R.id.message_title);
		head_mid.setText("我的二维码");
		
		// A corner radius of 0 keeps the code's square corners; no_pic is shown while loading, for
		// an empty URL and on failure.
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_pic) // 加载中的图片
		.showImageForEmptyUri(R.drawable.no_pic) // url为空的图片
		.showImageOnFail(R.drawable.no_pic)// 加载失败的图片
		.cacheInMemory(true)// 内存缓存
		.cacheOnDisk(true)// sd卡缓存
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		iv_barcode = (ImageView) findViewById(R.id.iv_barcode);
		
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		http();
	}

	private void http() {
		RetEntity s = new RetEntity();
		s.setPid("pqrcode");
		s.setUserId(userId);
		// The request is serialized with this local Gson, while the response is parsed with the
		// shared gs instance.
		Gson gson = new Gson();
		String json = gson.toJson(s);
		Logger.i(MyBarCode.class.getSimpleName(), "send json："+json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(MyBarCode.class.getSimpleName(), "我的二维码："+json);
				LoginREntity entity = gs.fromJson(json, LoginREntity.class);
				// A status of "0" marks a server-side error, and its message is shown; any other
				// status treats ret as the image URL.
				if (entity.getStatus().equals("0")) {
					MyToast.showShort(context, entity.getError());
				} else {
					String url = entity.getRet();
					ImageLoader.getInstance().displayImage(url, iv_barcode, options1);
				}
			}
			
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				// A network or HTTP failure shows the generic unable_to_connect string instead of
				// text from the server.
				MyToast.showShort(context, context.getString(R.string.unable_to_connect));
			}
		});
	}
}
