/*
 * Shows an AlertDialog that wraps a DateTimePicker. The picker starts from the EditText's text if
 * it is non-empty, and from initDateTime otherwise, both parsed with the shared pattern. The
 * positive button writes the picker's value back into the same EditText in that pattern, so a
 * later call reopens at the chosen time.
 */
package org.dorraren.mamafan.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：以输入框里已有的时间（没有则用initDateTime，再没有则用当前时间）开始，
 * 点"设置"后把"yyyy-MM-dd HH:mm"写回输入框
 */
public class DateTimePickDialogUtil {

	/**
	 * A single pattern both reads the seed text and writes the result, so text this class writes
	 * parses back unchanged.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		final DateTimePicker picker = new DateTimePicker(activity);
		picker.setCalendar(parse(inputDate.getText().length() > 0 ? inputDate.getText().toString() : initDateTime));
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("选择时间").setView(picker)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inputDate.setText(FORMAT.format(picker.getCalendar().getTime()));
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}

	/**
	 * Starts from the current time, which a null or unparseable string leaves in place. Text that
	 * only begins with a valid date-time still parses, because DateFormat.parse(String) need not
	 * consume the whole string.
	 */
	private static Calendar parse(String text) {
		Calendar c = Calendar.getInstance();
		if (text != null) {
			try {
				c.setTime(FORMAT.parse(text));
			} catch (ParseException e) {
				// 不是该格式则从当前时间开始
			}
		}
		return c;
	}
}
