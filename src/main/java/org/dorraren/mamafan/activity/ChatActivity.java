/*
 * Chat screen that only sets a title from the intent and a fixed notice text; its back button
 * closes it.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.dorraren.mamafan.R;

/**
 * 聊天页面：单聊（"str" 对方名称，"userId" 环信用户名）或群聊（"chatType" 2，"groupId"）。
 * The EaseMob chat service is not available here, so the page only says so.
 */
public class ChatActivity extends BaseActivity {

	private static final int CHATTYPE_GROUP = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// chatType defaults to 1, so only an explicit 2 gives the group title. Otherwise the "str"
		// extra is used, and a missing one falls back to "聊天".
		String title = getIntent().getIntExtra("chatType", 1) == CHATTYPE_GROUP ? "群聊"
				: getIntent().getStringExtra("str");
		((TextView) findViewById(R.id.message_title)).setText(title == null ? "聊天" : title);
		((TextView) findViewById(R.id.tv_notice)).setText("聊天服务暂不可用");
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
