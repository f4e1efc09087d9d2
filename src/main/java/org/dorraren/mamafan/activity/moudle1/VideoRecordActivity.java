/*
 * Video homework flow. onCreate opens the camera at once, and talkActivity.onActivityResult stores
 * the clip under "video". This class then opens VideoRecord2Activity for a caption, and a reply
 * with result 9 uploads it.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.net.URLDecoder;

/**
 * 自拍小视频：录一段视频，在 VideoRecord2Activity 写下说明（结果 9，et_content），再作为作业上传
 */
public class VideoRecordActivity extends talkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 2);
	}

	@Override
	protected boolean allows(String kind) {
		return kind.equals("isVideo");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 is outside talkActivity's code range, so the caption reply never adds a file.
		// A cancelled capture stores no video and skips this branch.
		if (requestCode == 2 && files.containsKey("video")) {
			Intent intent = new Intent(this, VideoRecord2Activity.class);
			intent.putExtra("videoUrl", files.get("video").toString());
			startActivityForResult(intent, 3);
		} else if (resultCode == 9 && data != null) {
			try {
				String content = data.getStringExtra("et_content");
				// The caption arrives URL-encoded and is decoded as UTF-8. A missing caption is
				// sent as empty text, which upload accepts when a file is attached.
				upload(content == null ? "" : URLDecoder.decode(content, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
