// Stand-in for the Alibaba feedback SDK (feedback service, not available here).
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAPI {
	/** The feedback service is not available here: says so instead of opening its screen. */
	public static void openFeedbackActivity(Context context) {
		Toast.makeText(context, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
