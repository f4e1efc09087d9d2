/*
 * Animates twenty randomly chosen bitmaps that drift inside the bounds of one view and turn
 * invisible (alpha 0) while inside the bounds of another. setDrawableIds must be called before
 * setView. setView must run only after both views are laid out, since it reads their bounds and
 * sizes. onDraw moves every point one step per draw and does not invalidate itself, so motion
 * advances only when the view is redrawn.
 */
package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class CircleView extends View {
private static final Random mRandom=new Random();
	
	private View mImageView;
	private View alphaView;
	
	
	
	/**
	 * Bounds in the parent's coordinates, captured once in setView and not updated on later
	 * layouts.
	 */
	private Rect moveRect;
	private Rect alphaRect;
	
	private Bitmap mPointBitmap;
	private int view_height;
	private int view_width;
	/**
	 * Null until setView runs, and onDraw draws nothing before then.
	 */
	private PointItem[] mPoints;
	private int point_count=20;
	private int xSpeed=5;
	private int ySpeed=5;
	private boolean flag;
	
	/**
	 * Exclusive upper bound for random speeds: with 5, each new speed is 0 to 4 pixels per frame.
	 */
	private int mspeed=5;

	// 控制运动的速度
	private int speed;

	// 点的图片
	private int[] drawableIds;
	
	public CircleView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);

	}
	
	public CircleView(Context context,AttributeSet attrs){
		super(context, attrs);
		
	}
	
	public CircleView(Context context){
		super(context);
	}

	public void setView(View view,View viewalpha){
		this.mImageView=view;
		this.alphaView=viewalpha;

		initPoint();
	}
	
	/**
	* 获取Point图片数组
	*/
	public int[] getDrawableIds() {
	return drawableIds;
	}

	/**
	* 设置Point图片数组
	* @param drawableIds
	*/
	public void setDrawableIds(int[] drawableIds) {
	this.drawableIds = drawableIds;
	}
	
	private void initPoint(){
		moveRect=new Rect(mImageView.getLeft(),mImageView.getTop(),mImageView.getRight(),mImageView.getBottom());
		alphaRect=new Rect(alphaView.getLeft(),alphaView.getTop(),alphaView.getRight(),alphaView.getBottom());

		view_height=mImageView.getHeight();
		view_width=mImageView.getWidth();

		mPoints=new PointItem[point_count];
		for(int i=0;i<point_count;i++){
			// nextInt needs a positive bound, so a zero width or height throws here. The random
			// values passed come from 0..view_width-1, 0..view_height-1 and twice from
			// 0..mspeed-1.
			mPoints[i]=new PointItem(getpoint(),mRandom.nextInt(view_width),mRandom.nextInt(view_height),mRandom.nextInt(mspeed), mRandom.nextInt(mspeed),1);
		}
	}
	
	private Bitmap getpoint(){
		// Picks a random id from drawableIds. Each id must be a bitmap drawable for the cast, and
		// a null or empty array throws.
		mPointBitmap=((BitmapDrawable)getResources().getDrawable(drawableIds[mRandom.nextInt(drawableIds.length)])).getBitmap();
		return mPointBitmap;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(mPoints==null){
			return;
		}
		for(int i=0;i<point_count;i++){
			PointItem currentPoint = mPoints[i];
			// Example: with moveRect.left 100 and a point at x 40, the new xspeed is 0 to 4 and
			// never negative, so the point heads back; a 0 leaves it there and the next frame
			// picks again.
			if(moveRect.left>mPoints[i].x){
				xSpeed=Math.abs(mRandom.nextInt(mspeed));
				currentPoint.xspeed=xSpeed;
			}
			if(moveRect.right<mPoints[i].x){
				xSpeed=-Math.abs(mRandom.nextInt(mspeed));
				currentPoint.xspeed=xSpeed;
			}
			if(moveRect.top>mPoints[i].y){
				ySpeed=Math.abs(mRandom.nextInt(mspeed));
				currentPoint.yspeed=ySpeed;
			}
			if(moveRect.bottom<mPoints[i].y){
				ySpeed=-Math.abs(mRandom.nextInt(mspeed));
				currentPoint.yspeed=ySpeed;
			}
			currentPoint.x+=currentPoint.xspeed;
			currentPoint.y+=currentPoint.yspeed;

			// Rect.contains includes the left and top edges but not the right and bottom.
			if(alphaRect.contains(currentPoint.x,currentPoint.y)){
				currentPoint.alphaValue=0;
			}
			else{
				currentPoint.alphaValue=255;
			}
			//透明度值  (0-255)
			Paint mPaint = new Paint();
			mPaint.setAlpha(currentPoint.alphaValue);

			canvas.drawBitmap(currentPoint.mBitmap,currentPoint.x,currentPoint.y,mPaint);
		}
	}

}
