package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 版权声明（关于页面的入口）
 */
public class CopyrightActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_page);
		((TextView) findViewById(R.id.message_title)).setText(R.string.about_copyright_title);
		((TextView) findViewById(R.id.tv_notice)).setText(R.string.about_copyright);
		findViewById(R.id.ib_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener, so any click closes the page.
		finish();
	}
}
