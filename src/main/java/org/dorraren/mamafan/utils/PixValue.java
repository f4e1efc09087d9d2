package org.dorraren.mamafan.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Describe:dp->px的转换工具类
 */
public class PixValue {

	public static DisplayMetrics m;

	static {
		// Uses the system resources, so density is fixed once at class load and ignores any
		// per-context configuration.
		m = Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * 将dp的值转化为int类型的px值
	 * 
	 * @param value
	 *            the value you want to convert to px
	 * @return
	 */

	public static int valueOf(float value) {
		// Rounds rather than truncates; for example 10dp at density 1.5 gives 15px, and 3dp at 1.5
		// gives 4.5, which rounds to 5.
		return Math.round(value * m.density);
	}

}
