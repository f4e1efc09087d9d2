/*
 * Opens cls by explicit intent; no new-task flag is added.
 */
package org.dorraren.mamafan.utils;

import android.content.Context;
import android.content.Intent;

public class ToActivityUtil {

	/** 跳转到下一个界面 */
	public static void toNextActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
