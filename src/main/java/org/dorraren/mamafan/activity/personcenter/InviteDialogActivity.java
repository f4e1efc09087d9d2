/*
 * Shows the invite dialog layout and opens ShareFriendActivity when its button is tapped.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

public class InviteDialogActivity extends BaseActivity {

	private Button invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_dialog);
		initView();
	}

	private void initView() {
		invite = (Button) findViewById(R.id.invite);
		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShareFriendActivity.class);
				startActivity(intent);
				// Finishing right after starting the share screen takes this dialog off the back
				// stack, so Back from sharing does not return to it.
				InviteDialogActivity.this.finish();
			}
		});

	}
}
