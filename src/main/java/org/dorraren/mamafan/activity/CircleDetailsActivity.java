/*
 * Shows a circle's name, picture, post count and member count straight from intent extras, with no
 * request of its own; back closes the page.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.dorraren.mamafan.R;

/**
 * 圈子详情：圈子名称、图片（完整地址）、帖子数和人数，均随 Intent 带来
 */
public class CircleDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_circle_details);
		((TextView) findViewById(R.id.message_title)).setText(getIntent().getStringExtra("knowTitle"));
		((TextView) findViewById(R.id.tv_posts)).setText("帖子 " + getIntent().getStringExtra("cardNmus"));
		((TextView) findViewById(R.id.tv_numberofpeople)).setText("成员 " + getIntent().getStringExtra("manNums"));
		// The "img" extra is used as given, without the picture prefix other pages add.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"),
				(ImageView) findViewById(R.id.iv_photo), options);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
