/*
 * Static page showing the agreement and privacy text from its layout. The only click handled here
 * is the back button's, and it closes the page.
 */
package org.dorraren.mamafan.activity.login;

import android.os.Bundle;
import android.view.View;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 用户服务协议以及隐私政策
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		findViewById(R.id.ib_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
