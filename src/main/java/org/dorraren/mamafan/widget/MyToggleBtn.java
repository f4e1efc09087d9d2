package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，并回调SwitchLisener的takeOn/takeOff
 */
public class MyToggleBtn extends View implements View.OnClickListener {

	private boolean currState;
	private SwitchLisener lisener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public MyToggleBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setCurrState(boolean currState) {
		this.currState = currState;
		invalidate();
	}

	public void setOnSwitchLisener(SwitchLisener lisener) {
		this.lisener = lisener;
	}

	@Override
	public void onClick(View v) {
		setCurrState(!currState);
		if (lisener != null) {
			if (currState) {
				lisener.takeOn();
			} else {
				lisener.takeOff();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(currState ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(currState ? w - r : r, r, r - 2, paint);
	}

	public interface SwitchLisener {
		void takeOn();

		void takeOff();
	}
}
