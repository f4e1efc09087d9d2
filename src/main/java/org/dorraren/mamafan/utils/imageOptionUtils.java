/*
 * Shrinks images for upload and sharing as JPEG.
 */
package org.dorraren.mamafan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class imageOptionUtils {

	private static final int MAX_SIDE = 800;

	/** 把 srcPath 的图片缩到边长不超过 800、按 quality 压成 JPEG 存到 outPath，返回 outPath */
	public static String bitmapToString1(String srcPath, String outPath, int quality) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Doubles the sample until the longest side fits: 3000×2000 gives 1500, then 750, so the
		// sample is 4. An unreadable file reports -1 sizes and keeps 1.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			// Nothing is written when decoding fails, yet outPath is still returned.
			return outPath;
		}
		File out = new File(outPath);
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outPath;
	}

	/** 压到 32KB 以内（微信分享缩略图的上限） */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers quality by 10 each round, down to 10; the last try is kept even if it is still
		// over the limit.
		while (baos.size() > 32 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
