/*
 * Lets the user pick a visit date and returns it to the caller under "time" with result code 1.
 * Tapping tv_time opens a DoubleDatePickerDialog whose callback stores the formatted date in
 * textString and shows it. The confirm button finishes only once a date has been chosen.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog;

/**
 * 选择就诊时间
 *
 */
public class SelectorTimeActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton ib_back;
	private TextView tv_time;
	private TextView bt_regist;
	private String textString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selector_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		bt_regist = (TextView) findViewById(R.id.bt_regist);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_time: 
			// The dialog's initial year, month and day come from this calendar, so it opens on the
			// current date.
			Calendar c = Calendar.getInstance(); 
			DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(this, 0,
			           new DoubleDatePickerDialog.OnDateSetListener() { 
			            
			            @Override 
			            public void onDateSet(DatePicker startDatePicker, int startYear, 
			              int startMonthOfYear, int startDayOfMonth) {
			        
			           // The picker's month is zero-based, so one is added; for example month 0
			           // and day 5 become "01" and "05" in the zero-padded result.
			           textString =String.format("%04d-%02d-%02d", startYear,startMonthOfYear+1,startDayOfMonth);
			           tv_time.setText(textString);
			        }
			 
			          }, c.get(Calendar.YEAR), c.get(Calendar.MONTH) ,
			            c.get(Calendar.DAY_OF_MONTH), true,"就诊时间",1);
			       dialog.show(); 
			break;
		case R.id.bt_regist:
			// textString stays null until the dialog callback runs, so confirming before a date is
			// picked does nothing.
			if(textString != null){
				Intent intent = new Intent(SelectorTimeActivity.this,VisitActivity.class);
		        intent.putExtra("time", textString);
		        setResult(1, intent);
		        finish();
			}
			break;
		}
	}
}
