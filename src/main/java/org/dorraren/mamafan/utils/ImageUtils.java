/*
 * Grabs a video frame as a thumbnail and writes bitmaps to JPEG files, printing and swallowing
 * errors.
 */
package org.dorraren.mamafan.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageUtils {

	/** 取视频（本地路径或网址）的一帧，缩成 width x height */
	public static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Network sources need the header-map overload; an empty map adds no headers.
			if (url.startsWith("http")) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			// With no time given, the retriever picks a representative frame itself.
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// Released in finally, so the retriever is freed even when setDataSource throws.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// OPTIONS_RECYCLE_INPUT recycles the full frame once it is cropped; a failed grab returns
		// null.
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 把图片存为 JPEG 文件 */
	public static void saveBitmapFile(Bitmap bitmap, File file) {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
