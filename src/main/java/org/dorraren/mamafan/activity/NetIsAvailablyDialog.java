package org.dorraren.mamafan.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.dorraren.mamafan.MainActivity;

/**
 * 在非WIFI情况下询问用户是否播放的对话框
 * 
 * 
 */
public class NetIsAvailablyDialog extends DialogFragment {

	private String mUrl;

	/** Used by the system when it re-creates the dialog; the url comes back from the arguments. */
	public NetIsAvailablyDialog() {
	}

	public NetIsAvailablyDialog(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mUrl = getArguments().getString("url");
		// Use the Builder class for convenient dialog construction
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("当前网络非WIFI,观看此视频需要花费较多流量");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(MainActivity.getVideo() + mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
