package org.dorraren.mamafan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_back;
	private TextView tv_website;
	private TextView tv_phone;
	private TextView tv_copr;
	private TextView tv_user;
	private TextView tv_cancel;
	private TextView tv_telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		init();

	}

	private void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_website = (TextView) findViewById(R.id.tv_website);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_copr = (TextView) findViewById(R.id.tv_copr);
		tv_user = (TextView) findViewById(R.id.tv_user);

		ib_back.setOnClickListener(this);
		tv_website.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_copr.setOnClickListener(this);
		tv_user.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all branches; each navigation branch only sets its target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		case R.id.tv_website:// 官方网址

			intent.setClass(this, WebsiteActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_phone:// 官方电话
			
			showdiolag();
			
			break;

		case R.id.tv_copr:// 版权声明
			intent.setClass(this, CopyrightActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_user:// 用户协议
			intent.setClass(this, UserActivity.class);
			startActivity(intent);
			break;
		}
	}
	

	/**
	 * A new dialog and view are inflated on every tap, and its two rows are looked up in that
	 * inflated view, not in the activity layout.
	 */
	private void showdiolag(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(
				R.layout.phone_dialog, null);
		
		// Tapping outside the dialog dismisses it, the same as pressing cancel.
		final Dialog builder = new Dialog(this, R.style.ActionSheetDialogStyle);
		builder.setCanceledOnTouchOutside(true);
		builder.setContentView(view);
		builder.show();
		
		// tv_cancel and tv_telephone are reassigned each time the dialog is built, so they refer
		// to the latest dialog only.
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				builder.dismiss();
				
			}
		});
		tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
		tv_telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直接拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:400-000-0000"));
				// ACTION_CALL places the call without the dialer's confirmation; Android allows
				// this only when the app holds the CALL_PHONE permission.
				startActivity(intent);
				builder.dismiss();
			}
		});
	}
}
