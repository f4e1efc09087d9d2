// Stand-in for the EaseMob chat SDK (chat service, not available here).
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
