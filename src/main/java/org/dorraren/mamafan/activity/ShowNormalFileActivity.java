/*
 * Downloads the chat file attachment passed as the "msgbody" extra to its local path, showing
 * progress. On success it opens the file and closes the screen. On error it deletes any partial
 * file, shows a toast and closes.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dorraren.mamafan.R;

public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret header is sent only when the message carries a non-empty secret.
		if (!TextUtils.isEmpty(messageBody.getSecret())) {
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The download callbacks may run off the main thread, so every UI change is posted
				// with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}

			@Override
			public void onError(int error, final String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Removes a partly written file so a later attempt does not find a broken
						// local copy.
						if(file!=null && file.exists() && file.isFile()){
							file.delete();
						}
						String failedMessage = getResources().getString(R.string.Failed_to_download_file);
						// Duration 0 equals Toast.LENGTH_SHORT; the library's message is appended
						// to the localized prefix.
						Toast.makeText(ShowNormalFileActivity.this, failedMessage + msg, 0).show();
						finish();
					}

				});
			}
		});

	}

}
