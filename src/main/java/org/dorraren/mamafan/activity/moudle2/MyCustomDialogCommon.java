/*
 * Shows a dialog with one message and a single OK button. The constructor only stores the message
 * and listener, and onCreate applies them to the shared layout. A tap on OK is passed to the
 * listener's onClickOK, and the dialog does not dismiss itself.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.dorraren.mamafan.R;

/**
 * 一条提示语和一个"确定"按钮的对话框，按钮交给监听处理
 */
public class MyCustomDialogCommon extends Dialog implements View.OnClickListener {

	private String message;
	private LeaveMeetingDialogListener listener;

	public MyCustomDialogCommon(Context context, int theme, String message, LeaveMeetingDialogListener listener) {
		super(context, theme);
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_custom_dialog_common);
		((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
		// The shared layout also has a cancel button. GONE hides it and also frees its space, so
		// only OK remains.
		findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
	}

	public interface LeaveMeetingDialogListener {
		public void onClickOK(View view);
	}

	@Override
	public void onClick(View v) {
		// Only the OK button has this dialog as its click listener, so every click here is an OK
		// tap. The listener must be non-null.
		listener.onClickOK(v);
	}
}
