// Stand-in for the EaseMob demo's SDK helper (chat service, not available here).
package org.dorraren.mamafan;

public class DemoHXSDKHelper {
	private static final DemoHXSDKHelper INSTANCE = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return INSTANCE;
	}

	/** Chat is not available here, so no one is ever signed in to it. */
	public boolean isLogined() {
		return false;
	}
}
