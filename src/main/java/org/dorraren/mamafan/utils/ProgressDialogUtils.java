/*
 * Wraps a transparent loading Dialog built from wait_dialog, whose message TextView is set before
 * each show. canCel cancels the dialog and sets the field to null, so it must be the last call
 * made on an instance.
 */
package org.dorraren.mamafan.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.dorraren.mamafan.R;

public class ProgressDialogUtils {

	public Dialog progressDialog;

	private Context mContext;

	private TextView msg;

	public ProgressDialogUtils(Context context) {
		mContext = context;
		progressDialog = new Dialog(mContext, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.wait_dialog);
		// The back key still cancels the dialog; only touches outside it are ignored.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);

	}

	public void showDialog() {
		msg.setText("卖力加载中");
		progressDialog.show();
	}

	public void showDialog(String str) {
		msg.setText(str);
		progressDialog.show();
	}

	public void dissDialog() {
		progressDialog.dismiss();
	}

	public void canCel() {
		progressDialog.cancel();
		progressDialog=null;
	}

}
