/*
 * Every instance uses the main looper, so messages are handled on the UI thread.
 */
package org.dorraren.mamafan.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** 页面用的主线程 Handler，子类重写 handleMessage */
public class MyHandler extends Handler {

	public MyHandler(Activity activity) {
		super(Looper.getMainLooper());
	}
}
