package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 申请与通知。Friend requests arrive through the EaseMob chat service, which is not available here,
 * so the page says so.
 */
public class NewFriendsMsgActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_page);
		((TextView) findViewById(R.id.message_title)).setText("申请与通知");
		((TextView) findViewById(R.id.tv_notice)).setText("暂无好友申请（聊天服务暂不可用）");
		findViewById(R.id.ib_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only ib_back registers this listener, so any click closes the page.
		finish();
	}
}
