// Stand-in for the Umeng update SDK (update service, not available here).
package com.umeng.update;

import android.content.Context;

/** No update service here: every check answers "no update" (status 1) with no update info. */
public class UmengUpdateAgent {
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			// Called before forceUpdate returns, unlike Umeng, which answers after its network
			// check.
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}
}
