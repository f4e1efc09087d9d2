/*
 * Blurs what from draws behind to. The area under to is drawn into a bitmap shrunk by scaleFactor,
 * box-blurred, and set as to's background. Both views must be laid out, or the method returns
 * early. E.g. a 400×200 to with scaleFactor 8 gives a 50×25 bitmap.
 */
package org.dorraren.mamafan.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 毛玻璃效果：把 from 在 to 所在区域的画面缩小、模糊后作为 to 的背景
 */
public class Fglass {

	public static void blur(View from, View to, float radius, float scaleFactor) {
		int w = (int) (to.getMeasuredWidth() / scaleFactor), h = (int) (to.getMeasuredHeight() / scaleFactor);
		if (w <= 0 || h <= 0 || from.getWidth() <= 0 || from.getHeight() <= 0) {
			return;
		}
		Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Maps from's point p to (p minus to's position) divided by scaleFactor. to's left and top
		// are in parent coordinates, so from should share that space.
		canvas.translate(-to.getLeft() / scaleFactor, -to.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		from.draw(canvas);
		boxBlur(overlay, Math.max(1, (int) radius));
		to.setBackground(new BitmapDrawable(to.getResources(), overlay));
	}

	/** 横竖各做一次均值模糊 */
	private static void boxBlur(Bitmap bmp, int r) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		pass(px, w, h, r, 1, w);
		pass(px, h, w, r, w, 1);
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}

	private static void pass(int[] px, int len, int lines, int r, int step, int lineStep) {
		// Averages are written to out first, so each line is blurred from its unblurred values.
		int[] out = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at line ends: with r of 2, pixel 0 averages 3 pixels and
				// interior pixels average 5.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
					int c = px[base + k * step];
					// The unsigned shift keeps alpha in 0..255.
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				out[i] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
			}
			for (int i = 0; i < len; i++) {
				px[base + i * step] = out[i];
			}
		}
	}
}
