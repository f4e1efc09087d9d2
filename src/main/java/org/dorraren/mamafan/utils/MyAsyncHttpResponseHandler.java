/*
 * Response handler for the async HTTP client that ignores successful responses and, on failure,
 * shows a cannot-connect toast and dismisses the optional progress dialog.
 */
package org.dorraren.mamafan.utils;

import android.app.Activity;
import android.app.Dialog;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.dorraren.mamafan.R;

public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private Activity context;
	private Dialog progressDialog;

	public MyAsyncHttpResponseHandler(Activity context) {
		super();
		this.context = context;
	}

	public MyAsyncHttpResponseHandler(Activity context, Dialog progressDialog) {
		super();
		this.context = context;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		MyToast.showShort(context, context.getResources().getString(R.string.unable_to_connect));
		// The dialog is null when the single-argument constructor was used, so only a toast
		// appears then.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
