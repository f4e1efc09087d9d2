/*
 * Serves as the guest entry screen. On creation it records the stored user type as "2", then waits
 * for the user to pick a due date from a date dialog. Confirming with a date saves it under "ycq",
 * sets login_status to false, opens MainActivity and closes this screen. The textString field
 * carries the picked date from the dialog callback to the confirm branch.
 */
package org.dorraren.mamafan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog;

/** 游客页面 **/
public class TouristActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "TouristActivity";
	private ImageButton ib_back;
	private StringEntity stringEntity;
	private TextView tv_time;
	private TextView bt_regist;
	/**
	 * Holds the chosen due date as yyyy-MM-dd; it stays null until the dialog reports a date, and
	 * the confirm branch checks it.
	 */
	private String textString;
	private String clientId;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tourist);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		bt_regist = (TextView) findViewById(R.id.bt_regist);

		// 游客的type为2
		SPUtils.put(context, "type", "2");

		tv_time.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		ib_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.tv_time:
			Calendar c = Calendar.getInstance();
			// The dialog opens on today's year, month and day, taken from a fresh Calendar.
			DoubleDatePickerDialog picker = new DoubleDatePickerDialog(this,
					0,
					new DoubleDatePickerDialog.OnDateSetListener() {
						
						public void onDateSet(DatePicker startDatePicker,
								int startYear, int startMonthOfYear,
								int startDayOfMonth) {

							// The picker's month is zero-based, so 1 is added; month index 0 with
							// day 5 is formatted as "-01-05" after the zero-padded year.
							textString = String.format("%04d-%02d-%02d",
									startYear, startMonthOfYear + 1,
									startDayOfMonth);
							tv_time.setText("预产期：" + textString);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), true);
			picker.show();

			break;
		case R.id.bt_regist:
			// Without a picked date, only a toast is shown and nothing is saved.
			if (TextUtils.isEmpty(textString)) {
				MyToast.showShort(getApplicationContext(), "请输入预产期！");
			} else {
				SPUtils.put(getApplicationContext(),"ycq", textString);
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				// The guest flag is written before MainActivity starts, so that screen sees
				// login_status as false.
				SPUtils.put(context,"login_status",false);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
			break;
		default:
			break;
		}
	}
}
