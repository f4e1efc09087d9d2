/*
 * Dialog with two wheels: one lists period lengths from 2 to 15 days, the other cycle lengths from
 * 20 to 45 days, starting at 5 and 28. The label arrays are built when the object is constructed,
 * while the wheels and buttons are built in onCreate. A wheel's selected index maps straight back
 * into the array that fed it. The sure button passes both selected labels and an empty third
 * string to OnBirthListener, and either button dismisses the dialog.
 */
package org.dorraren.mamafan.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.dorraren.mamafan.adapter.ArrayWheelAdapter;

/**
 * 经期长度、周期长度选择框：两个滚轮，点"确定"后以onClick(经期, 周期, "")回调，如"5天"、"28天"
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

	/**
	 * The bounds are inclusive. A default's wheel index is the default minus the min, so 5 − 2 = 3
	 * selects the fourth label.
	 */
	private static final int PERIOD_MIN = 2, PERIOD_MAX = 15, PERIOD_DEFAULT = 5;
	private static final int CYCLE_MIN = 20, CYCLE_MAX = 45, CYCLE_DEFAULT = 28;

	private String[] periods = days(PERIOD_MIN, PERIOD_MAX);
	private String[] cycles = days(CYCLE_MIN, CYCLE_MAX);
	private WheelView wv_period, wv_cycle;
	private Button btn_sure;
	private OnBirthListener onBirthListener;

	public ChangeBirthDialog(Context context) {
		super(context);
	}

	/**
	 * Builds max − min + 1 labels, each a number followed by 天. days(2, 15) yields 14 labels, from
	 * 2天 to 15天.
	 */
	private static String[] days(int min, int max) {
		String[] days = new String[max - min + 1];
		for (int i = 0; i < days.length; i++) {
			days[i] = (min + i) + "天";
		}
		return days;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout titles = new LinearLayout(getContext());
		// A zero width with weight 1 splits the row evenly between the two titles, which lines
		// them up over the two equally weighted wheels below.
		titles.addView(label("经期长度"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		titles.addView(label("周期长度"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titles);
		LinearLayout wheels = new LinearLayout(getContext());
		// The cycle wheel starts at index 28 − 20 = 8, which is the label 28天.
		wv_period = wheel(periods, PERIOD_DEFAULT - PERIOD_MIN);
		wv_cycle = wheel(cycles, CYCLE_DEFAULT - CYCLE_MIN);
		wheels.addView(wv_period, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(wv_cycle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(wheels);
		LinearLayout buttons = new LinearLayout(getContext());
		Button btn_cancel = new Button(getContext());
		btn_cancel.setText("取消");
		btn_cancel.setOnClickListener(this);
		btn_sure = new Button(getContext());
		btn_sure.setText("确定");
		btn_sure.setOnClickListener(this);
		buttons.addView(btn_cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btn_sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	private TextView label(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		return tv;
	}

	private WheelView wheel(String[] items, int current) {
		WheelView wheel = new WheelView(getContext(), null);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items));
		wheel.setCurrentItem(current);
		return wheel;
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		// The wheel's current index is read back into the array given to that wheel's adapter, so
		// each array and its adapter must keep the same order. Cancel skips the callback but still
		// dismisses.
		if (v == btn_sure && onBirthListener != null) {
			onBirthListener.onClick(periods[wv_period.getCurrentItem()], cycles[wv_cycle.getCurrentItem()], "");
		}
		dismiss();
	}

	/**
	 * The three parameters receive, in order, the period label, the cycle label and an empty
	 * string.
	 */
	public interface OnBirthListener {
		public void onClick(String year, String month, String day);
	}
}
