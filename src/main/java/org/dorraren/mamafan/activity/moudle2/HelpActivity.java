/*
 * Shows a static screen titled as an introduction to labour pain intensity; its back button closes
 * the activity.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 痛感帮助信息
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private TextView message_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_help);
	initView();
    }

    private void initView() {
	ib_back = (ImageButton) findViewById(R.id.ib_back);
	message_title = (TextView) findViewById(R.id.message_title);
	ib_back.setOnClickListener(this);
	message_title.setText("分娩疼痛强度简介");
    }

    @Override
    public void onClick(View v) {
	// Any click routed here finishes the activity, and only the back button registers this
	// listener.
	finish();
    }

}
