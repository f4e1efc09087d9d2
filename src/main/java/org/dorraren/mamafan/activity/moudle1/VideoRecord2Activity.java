/*
 * Lets the user write a text entry about a recorded video, shows a thumbnail of the video whose
 * path arrives in the launching intent, and can play that video in another app. On save, the typed
 * text is URL-encoded as UTF-8 and handed back to the calling screen as the extra "et_content"
 * with result code 9 before this screen closes.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.utils.ImageUtils;

public class VideoRecord2Activity extends BaseActivity implements View.OnClickListener{

	private TextView ib_back;
	private TextView tv_collect;//保存
	private EditText et_video;
	private String et_content;//胎教日记内容
	private ImageView iv_video;
	private ImageView iv_video_play;
	private String videoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_record2);
		initView();
		initDate();
	}
	private void initDate() {
		// When the "videoUrl" extra is absent, the thumbnail and the play button's visibility stay
		// as the layout defines them.
		videoUrl = getIntent().getStringExtra("videoUrl");
		if(videoUrl!=null){
			// The thumbnail is requested at 70 by 70.
			iv_video.setImageBitmap(ImageUtils.createVideoThumbnail(videoUrl, 70,
					70));
			iv_video_play.setVisibility(View.VISIBLE);
		}
	}
	private void initView() {
		ib_back = (TextView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		et_video = (EditText) findViewById(R.id.et_video);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
		iv_video_play.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back://返回
			finish();
			break;
		case R.id.tv_collect: //保存
			 et_content =  et_video.getText().toString();

			try {
				//URLEncoder.encode(et_content,"UTF-8")方法是将et_content字符串进行UTF-8编码转成urlcode形式
		         if (et_content!= null) {
					// Encoding turns spaces into "+" and each non-ASCII byte into %XX, so "a b"
					// becomes "a+b". If encoding fails, the raw text is sent instead.
					et_content = URLEncoder.encode(et_content,"utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this,VideoRecordActivity.class);
			intent.putExtra("et_content", et_content);
			// The receiver must check for result code 9 and URL-decode the text.
			setResult(9, intent);
			finish();
			break;
		case R.id.iv_video_play:
			Intent it1 = new Intent(Intent.ACTION_VIEW);
			// Any installed app that handles ACTION_VIEW for video/mp4 may open the path.
			it1.setDataAndType(Uri.parse(videoUrl), "video/mp4");
			startActivity(it1);
			break;				
		}
	}
}
