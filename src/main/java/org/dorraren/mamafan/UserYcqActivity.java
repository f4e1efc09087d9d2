/*
 * Lets the user view and change a stored due date. On creation it reads the "ycq" preference into
 * textString and shows it. Tapping the time label opens a date picker, and a chosen date replaces
 * textString only if its day count from today is in range. Tapping the register button posts pid
 * p1083 with textString. The date is written back to "ycq" only when the server answers status
 * "1".
 */
package org.dorraren.mamafan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParseException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog;

/**
 * 游客预产期
 * 
 */

public class UserYcqActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UserYcqActivity";
	private TextView tv_time;
	private TextView bt_regist;
	private ImageButton ib_back;
	private StringEntity stringEntity;
	private String textString;
	private String clientId;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tourist);

		tv_time = (TextView) findViewById(R.id.tv_time);
		bt_regist = (TextView) findViewById(R.id.bt_regist);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		ib_back.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		bt_regist.setOnClickListener(this);

		// textString starts as the saved date, or "" if none is saved; if no date is picked,
		// submit sends this value unchanged.
		textString = (String) SPUtils.get(context, "ycq", "");
		tv_time.setText("预产期：" + textString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			UserYcqActivity.this.finish();
			break;
		case R.id.tv_time:
			Calendar cal = Calendar.getInstance();
			DoubleDatePickerDialog datePickerDialog = new DoubleDatePickerDialog(
					UserYcqActivity.this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {
						private int day;

						@Override
						public void onDateSet(DatePicker startDatePicker,
								int startYear, int startMonthOfYear,
								int startDayOfMonth) {
					
							// DatePicker months are zero-based, so month index 0 is formatted as
							// "01"; the resulting yyyy-MM-dd string is what daysBetween_fromtoday
							// parses.
							String date = String.format("%04d-%02d-%02d",
									startYear, startMonthOfYear + 1,
									startDayOfMonth);
							try {
								day = MyDateUtils
										.daysBetween_fromtoday(date);
								// Accepted counts are 0 through 279 inclusive; a count of 280 or a
								// negative count shows the toast and leaves textString and the
								// label as they were.
								if ((day >= 0) && (day < 280)) {
									textString = date;
									tv_time.setText("预产期：" + textString);
								} else {
									MyToast.showShort(context, "请输入正确预产期");
								}
							} catch (ParseException e) {
								// A parse failure is only printed, so the label and textString
								// keep their previous values.
								e.printStackTrace();
							}

						}
					},
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), true);
			datePickerDialog.show();
			break;
		case R.id.bt_regist:
			// The client id is read from the "ret" preference key; both reads default to "" when
			// nothing is stored.
			clientId = (String) org.dorraren.mamafan.utils.SPUtils.get(this,
					"ret", "");
			userName = (String) org.dorraren.mamafan.utils.SPUtils.get(this,
					"username", "");

			CommonQEntity entity = new CommonQEntity();
			entity.setPid("p1083");
			entity.setClientId(clientId);
			entity.setUserName(userName);
			entity.setBirthday(textString);
			// gs is not declared in this class, so it comes from BaseActivity; the JSON carries
			// pid, client id, username and textString as birthday.
			String json = gs.toJson(entity);
			org.dorraren.mamafan.utils.Logger.i(TAG, "验证码请求发送的json:" + json);
			try {
				stringEntity = new StringEntity(json, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			TwitterRestClient.post(this, stringEntity,
					new AsyncHttpResponseHandler() {
						// A failed request gives the user no message and leaves the screen open.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							final String json = new String(responseBody);
							org.dorraren.mamafan.utils.Logger.i(TAG,
									"修改预产期成功后返回的数据：" + json);
							 // status stays "" if the body cannot be parsed, so neither branch
							 // below runs.
							 String status = "";
							try {
								JSONObject jsonObject = new JSONObject(json);
								status = (String) jsonObject.get("status");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Any status other than "0" or "1" is ignored silently.
							if (status.equals("0")) {
								MyToast.showShort(context, "未知错误！");
							}
							if (status.equals("1")) {
								MyToast.showShort(context, "修改预产期成功！");
								// The new date is persisted only after server success, so a
								// rejected edit leaves the stored "ycq" value intact for the next
								// launch.
								SPUtils.put(context, "ycq", textString);
								UserYcqActivity.this.finish();
							}

						}
					});

			break;
		}

	}
}
