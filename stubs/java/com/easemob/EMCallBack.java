// Stand-in for the EaseMob chat SDK (chat service, not available here).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
