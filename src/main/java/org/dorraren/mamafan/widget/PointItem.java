package org.dorraren.mamafan.widget;

import android.graphics.Bitmap;

/**
 * CircleView中飘动的一个点：图片、位置、速度和透明度
 */
public class PointItem {

	public Bitmap mBitmap;
	public int x, y;
	public int xspeed, yspeed;
	public int alphaValue;

	public PointItem(Bitmap bitmap, int x, int y, int xspeed, int yspeed, int alphaValue) {
		this.mBitmap = bitmap;
		this.x = x;
		this.y = y;
		this.xspeed = xspeed;
		this.yspeed = yspeed;
		this.alphaValue = alphaValue;
	}
}
