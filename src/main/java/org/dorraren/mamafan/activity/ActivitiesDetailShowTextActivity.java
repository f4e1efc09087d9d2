/*
 * Displays the text passed in the "details" extra under a fixed "活动详情" title, with a back button.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;

/**
 * 显示详情文本内容
 */
public class ActivitiesDetailShowTextActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = ActivitiesDetailShowTextActivity.class
			.getSimpleName();
	private TextView message_title;//标题内容
	private ImageButton ib_back;//返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String details = intent.getStringExtra("details");
		
		setContentView(R.layout.activity_activities_show_text_detail);
		TextView tv_01 = (TextView)findViewById(R.id.tv_01);
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		message_title = (TextView)findViewById(R.id.message_title);
		ib_back.setOnClickListener(this);
		message_title.setText("活动详情");
		// Without the extra, tv_01 keeps whatever text the layout gives it.
		if (details!=null) {
			tv_01.setText(details);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// back() is provided by BaseActivity.
			back();
			break;
		}
	}
}
