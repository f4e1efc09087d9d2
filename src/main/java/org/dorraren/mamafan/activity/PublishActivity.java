/*
 * Menu screen for the user's published or followed activities. The Intent's type string chooses
 * the labels: "1" gives the published texts and any other value gives the followed texts. Tapping
 * the publish row opens ActivityItemActivity and forwards the same type.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.dorraren.mamafan.R;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_back;
	private TextView tv_activity,message_title;
	private LinearLayout ll_publish;
	private Intent intent;
	private String type; // 1是我发布的，其他是我关注的


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		init();
	}

	private void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		message_title = (TextView) findViewById(R.id.message_title);
		ib_back.setOnClickListener(this);
		ll_publish.setOnClickListener(this);
		
		 intent = getIntent();
		 // The type is read with getType rather than from an extra. Callers must set the Intent
		 // type, since equals is called on it directly.
		 type = intent.getType();
		 if(type.equals("1")){
			 tv_activity.setText("我发布的活动");
			 message_title.setText("我的发布");
		 }else{
			 tv_activity.setText("我关注的活动");
			 message_title.setText("我的关注");
		 }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_publish:
			// This local Intent shadows the field and carries the type forward through setType.
			Intent intent = new Intent();
			intent.setClass(context, ActivityItemActivity.class);
			intent.setType(type);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
