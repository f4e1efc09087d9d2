/*
 * A help screen with a back button that simply closes it and a link that opens
 * TodayTaegyoActivity. The layout is set first and then the title is filled in and both click
 * listeners are wired up. Following the link also finishes this screen, so pressing back from the
 * opened activity does not return here.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

public class EmptyResourceHelpActivity extends BaseActivity{
	
	private TextView to_fetal_education;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_resource_help_activity);
		initView();
	}
	
	private void initView() {
		to_fetal_education = (TextView) findViewById(R.id.to_fetal_education);
		final TextView message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("选择资源");
		final ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EmptyResourceHelpActivity.this.finish();
			}
		});
		to_fetal_education.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EmptyResourceHelpActivity.this,TodayTaegyoActivity.class);
				startActivity(intent);
				// Finishing right after starting the next activity takes this screen off the back
				// stack.
				finish();
			}
		});
	}
}
