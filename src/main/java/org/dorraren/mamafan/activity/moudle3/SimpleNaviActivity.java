/*
 * Builds a titled page with a notice and a back button that finishes the activity. The only intent
 * value read is the emulator flag, which changes the title.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 导航页面：按已规划的路线导航（"isemulator" 模拟导航，"activityindex" 来源页面）。
 * The AMap navigation service is not available here, so the page only says so.
 */
public class SimpleNaviActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// The extra defaults to false, so a caller that sends no flag gets the plain navigation
		// title.
		boolean isEmulator = getIntent().getBooleanExtra("isemulator", false);
		((TextView) findViewById(R.id.message_title)).setText(isEmulator ? "模拟导航" : "导航");
		((TextView) findViewById(R.id.tv_notice)).setText("导航服务暂不可用");
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
