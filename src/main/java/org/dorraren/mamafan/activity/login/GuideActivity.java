/*
 * First-run guide. Its start button saves isFirstIn as false, opens the splash page and finishes,
 * so back does not return to the guide.
 */
package org.dorraren.mamafan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * 首次启动的引导页：看过后不再显示，回到启动页继续
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before leaving, so any later read of isFirstIn sees false.
				SPUtils.put(context, "isFirstIn", false);
				startActivity(new Intent(context, SplashActivity.class));
				finish();
			}
		});
	}
}
