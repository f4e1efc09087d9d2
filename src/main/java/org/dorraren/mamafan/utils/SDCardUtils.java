/*
 * True only for MEDIA_MOUNTED; read-only or removed storage gives false.
 */
package org.dorraren.mamafan.utils;

import android.os.Environment;

public class SDCardUtils {

	/** SD 卡是否挂载可用 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
