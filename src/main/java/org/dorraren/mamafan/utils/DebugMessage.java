/*
 * Logs via Logger.i under the tag DebugMessage- plus type, e.g. DebugMessage-login.
 */
package org.dorraren.mamafan.utils;

/**
 * 调试信息：按类别输出接口返回的数据
 */
public class DebugMessage {

	public static void put(String message, String type) {
		Logger.i("DebugMessage-" + type, message);
	}
}
