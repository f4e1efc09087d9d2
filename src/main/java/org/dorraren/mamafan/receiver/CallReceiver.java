/*
 * Broadcast receiver for incoming calls. It returns at once unless DemoHXSDKHelper reports a
 * logged-in user; otherwise it reads the from and type extras from the intent and logs that a call
 * arrived.
 */
package org.dorraren.mamafan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;

import org.dorraren.mamafan.DemoHXSDKHelper;

/**
 * 来电广播接收
 * 
 * 
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DemoHXSDKHelper.getInstance().isLogined()){
			return;
		}
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		if("video".equals(type)){ //视频通话
		}else{ //音频通话
		}
		EMLog.d("CallReceiver", "app received a incoming call");
	}
}
