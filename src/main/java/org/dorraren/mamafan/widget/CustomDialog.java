/*
 * Title-less message dialog whose views are built in onCreate from the button count and message
 * given to the constructor. A count above 1 adds a cancel button left of OK; any other count shows
 * OK alone. Each click goes to CustomDialogListener along with the dialog itself. The dialog does
 * not dismiss itself, so closing it is left to the listener.
 */
package org.dorraren.mamafan.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：一条提示语，buttonCount为2时有"确定""取消"两个按钮，为1时只有"确定"
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private int buttonCount;
	private String message;
	private CustomDialogListener listener;
	private Button btn_ok, btn_cancel;

	public CustomDialog(Context context, int buttonCount, String message, CustomDialogListener listener) {
		super(context);
		this.buttonCount = buttonCount;
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 20dp converted to pixels and truncated, not rounded. At density 1.5 it is 30, so the
		// bottom padding of pad / 2 is 15.
		int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		TextView tv_message = new TextView(getContext());
		tv_message.setText(message);
		tv_message.setTextSize(16);
		tv_message.setTextColor(Color.BLACK);
		tv_message.setGravity(Gravity.CENTER);
		tv_message.setPadding(0, 0, 0, pad);
		root.addView(tv_message);
		LinearLayout buttons = new LinearLayout(getContext());
		btn_cancel = new Button(getContext());
		btn_cancel.setText("取消");
		btn_cancel.setOnClickListener(this);
		btn_ok = new Button(getContext());
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(this);
		// btn_cancel is created whatever the count, so the field is never null, but it joins the
		// layout only here.
		if (buttonCount > 1) {
			buttons.addView(btn_cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		buttons.addView(btn_ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// Any view other than btn_ok counts as cancel. Only the two buttons register this
		// listener, so in practice that means btn_cancel.
		if (v == btn_ok) {
			listener.onMyClickOK(this);
		} else {
			listener.onMyClickCancel(this);
		}
	}

	public interface CustomDialogListener {
		public void onMyClickOK(CustomDialog instance);

		public void onMyClickCancel(CustomDialog instance);
	}
}
