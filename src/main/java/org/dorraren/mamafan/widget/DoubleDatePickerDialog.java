/*
 * AlertDialog holding a single DatePicker, seeded with the given year, zero-based month and day.
 * The positive button reads the picker and calls OnDateSetListener. The negative button only
 * closes the dialog, which AlertDialog does after either button.
 */
package org.dorraren.mamafan.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

/**
 * 日期选择对话框，点"确定"后把选中的年、月（从0开始）、日交给OnDateSetListener
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final DatePicker mDatePicker_start;
	private final OnDateSetListener mCallBack;

	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible) {
		// The short constructor passes a null title, so no title is set.
		this(context, theme, callBack, year, monthOfYear, dayOfMonth, isDayVisible, null, 0);
	}

	/**
	 * @param title 对话框标题，为空时不显示
	 */
	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible, String title, int type) {
		super(context, theme);
		mCallBack = callBack;
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		// Both buttons route to this class's onClick, which acts only on the positive one.
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		mDatePicker_start = new DatePicker(context);
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		setView(mDatePicker_start);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clears focus so that a value typed into a picker field is committed before it is
			// read.
			mDatePicker_start.clearFocus();
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
					mDatePicker_start.getDayOfMonth());
		}
	}

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
	}
}
