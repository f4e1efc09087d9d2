/*
 * Downloads the file attached to a chat message and opens it. onCreate reads the FileMessageBody
 * passed as the "msgbody" extra, then asks EMChatManager to fetch its remote URL into its local
 * path, sending the message's secret as a "share-secret" header only when it is non-empty.
 * Progress moves the bar; success opens the file and closes the screen; an error deletes any
 * partial file, shows the failure text plus the SDK message, and closes the screen.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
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
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 下载文件
 * 
 */
public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = ((ProgressBar) findViewById(R.id.progressBar));

		Intent intent = getIntent();
		final FileMessageBody messageBody = (FileMessageBody)intent.getParcelableExtra("msgbody");
		
		// Kept in a field so the callbacks can open or delete the same local path the download
		// writes to.
		file = new File(messageBody.getLocalUrl());

		Map<String, String> maps = new HashMap<String, String>();
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// Each callback posts its work with runOnUiThread, so the bar, the toast and
				// finish are handled on the UI thread whatever thread the SDK calls back on.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
						
					}
				});
			}
			
			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			
			@Override
			public void onError(int error, final  String msg) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(file != null && file.exists() && file.isFile()){
							file.delete();
						}
						String str4 = getResources().getString(R.string.Failed_to_download_file);
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(ShowNormalFileActivity.this, str4 + msg, 0).show();
						finish();
					}
				});					
			}
		});

	}

}
