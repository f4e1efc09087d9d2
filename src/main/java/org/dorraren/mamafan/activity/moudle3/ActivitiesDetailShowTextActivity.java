/*
 * Shows the text passed in the intent extra "details" under a fixed title, leaves the text view
 * untouched when the extra is absent, and returns through back() when the back button is tapped.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

public class ActivitiesDetailShowTextActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = ActivitiesDetailShowTextActivity.class
			.getSimpleName();
	private ImageButton ib_back;
	private TextView message_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		String details = intent.getStringExtra("details");

		setContentView(R.layout.activity_activities_show_text_detail);
		TextView tv_01 = (TextView) findViewById(R.id.tv_01);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		ib_back.setOnClickListener(this);
		message_title.setText("活动详情");
		if (details != null) {
			tv_01.setText(details);
		}

	}

	@Override
	public void onClick(View arg0) {
		// Only the back button has a listener here, so it is the only case handled.
		switch (arg0.getId()) {
		case R.id.ib_back:
			back();
			break;
		}
	}
}
