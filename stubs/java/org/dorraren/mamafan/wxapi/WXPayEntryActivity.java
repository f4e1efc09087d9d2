// Stand-in for the payment SDK's screen (Ping++ over WeChat / Alipay), a billing service not available here.
package org.dorraren.mamafan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the charge (extra "com.pingplusplus.android.PaymentActivity.CHARGE") and answers at once with
 * RESULT_OK and "pay_result": "cancel" (unpaid, the service is unavailable), or "success" only when a
 * test's own call to {@link #setPaidForTest} asked for it.
 */
public class WXPayEntryActivity extends Activity {

	private static boolean paid;

	public static void setPaidForTest(boolean pay) {
		paid = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean hasCharge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE") != null;
		Intent result = new Intent();
		// Never "fail" or "invalid", results that Ping++ can also give.
		result.putExtra("pay_result", paid && hasCharge ? "success" : "cancel");
		result.putExtra("error_msg", paid ? "" : "payment service unavailable");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
