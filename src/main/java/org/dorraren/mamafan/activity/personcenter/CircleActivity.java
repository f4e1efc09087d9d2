/*
 * Shows the topic screen. The layout has a title bar reading 话题, a back button that finishes the
 * activity, and a container. A CircleFragment is placed into the container to supply the list
 * content.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.CircleFragment;

/**
 * 话题界面
 * 
 */
public class CircleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_circle);
		TextView message_title = (TextView) findViewById(R.id.message_title);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		// Back only finishes this activity; no result is set for the caller.
		ib_back.setOnClickListener(new View.OnClickListener()
	    {
			public void onClick(View v) {
				finish();
			};
	    });
		message_title.setText("话题");
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fm.beginTransaction();

		CircleFragment fragment = new CircleFragment();
		// The fragment is added without a tag. The transaction is committed asynchronously, so the
		// fragment appears once the fragment manager runs it.
		beginTransaction.add(R.id.fragment_container, fragment);
		beginTransaction.show(fragment);
		beginTransaction.commit();
	}
}
