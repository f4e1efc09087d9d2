/*
 * Shows a dialog with one message and cancel and OK buttons on the same layout as the one-button
 * dialog. The constructor stores the message and listener, onCreate wires both buttons to this
 * dialog, and onClick routes each tap to the matching listener method without dismissing the
 * dialog.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.dorraren.mamafan.R;

/**
 * 一条提示语和"取消""确定"两个按钮的对话框，两个按钮都交给监听处理
 */
public class MyCustomDialogCommonTwo extends Dialog implements View.OnClickListener {

	private String message;
	private LeaveMeetingTwoDialogListener listener;

	public MyCustomDialogCommonTwo(Context context, int theme, String message, LeaveMeetingTwoDialogListener listener) {
		super(context, theme);
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_custom_dialog_common);
		((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
		// Unlike the one-button dialog, cancel stays visible here and is wired to this dialog as
		// well.
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
	}

	public interface LeaveMeetingTwoDialogListener {
		public void onCliskQS(View view);

		public void onClickOK(View view);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons reach this method. Any id other than OK is treated as cancel and
		// goes to onCliskQS.
		if (v.getId() == R.id.btn_dialog_ok) {
			listener.onClickOK(v);
		} else {
			listener.onCliskQS(v);
		}
	}
}
