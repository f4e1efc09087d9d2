/*
 * Shows a login prompt in an ActionSheetDialogStyle dialog that closes on an outside touch. One
 * text button only dismisses it; the other posts false to the default EventBus, opens
 * LoginActivity and then dismisses.
 */
package org.dorraren.mamafan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.login.LoginActivity;

/**
 * 是否登录的对话框
 * 
 * 
 */
public class IsLoginDialog {
	private Context context;
	public IsLoginDialog(Context context) {
		this.context = context;
	}
	public void showLoginDialog(){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);

		final Dialog builder = new Dialog(context, R.style.ActionSheetDialogStyle);

		builder.setCanceledOnTouchOutside(true);
		builder.setContentView(view);
		builder.show();
		TextView tv_shdl = (TextView) view.findViewById(R.id.tv_shdl);
		tv_shdl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		TextView tv_ljdl = (TextView) view.findViewById(R.id.tv_ljdl);
		tv_ljdl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posted sticky, so a subscriber that registers after this post still receives the
				// false value.
				EventBus.getDefault().postSticky(false);
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				builder.dismiss();
			}
		});
	}
}
