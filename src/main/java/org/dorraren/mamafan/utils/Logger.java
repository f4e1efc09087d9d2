/*
 * Wraps Android info logging behind a switch that is off, so both methods print nothing unless
 * B_LOG_OPEN is set to true.
 */
package org.dorraren.mamafan.utils;

import android.util.Log;

/**
 * 自定义log打印工具类
 */
public class Logger {
    /** TAG标签 */
    public static final String TAG = "edufound";
    /** true打印Log，false不打印Log */
    private static boolean B_LOG_OPEN = false;

    public static void inf(String msg) {
        if (B_LOG_OPEN) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (B_LOG_OPEN) {
            Log.i(tag, msg);
        }
    }

}
