/*
 * Lets the user change the saved due date (预产期). onCreate shows the value stored under "ycq";
 * tapping the time field opens a DoubleDatePickerDialog whose choice is kept in textString1 and
 * shown on screen. The save button closes at once when nothing changed, otherwise it calls
 * reviseYcq. reviseYcq posts a p1083 request with client id, user name and the new date, and only
 * on status "1" stores the date, flags MainActivity.isRefurbish and posts a sticky "REFRESH" event
 * before closing.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.DoubleDatePickerDialog;

/**
 * 用户修改预产期
 *
 */
public class UserYcqActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UserYcqActivity";
	private TextView bt_regist, tv_time;
	private ImageButton ib_back;
	private String textString,textString1;
	private String clientId;
	private String userName;
	private StringEntity stringEntity;
	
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
		
		// textString holds the saved date, or "" when none is stored; the save button compares the
		// new choice against it.
		textString = (String) SPUtils.get(context, "ycq", "");
		tv_time.setText("预产期："+textString);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_time://预产期
			// The picker opens on today's date, not on the saved due date.
			Calendar c = Calendar.getInstance();
			DoubleDatePickerDialog doubleDatePickerDialog = new DoubleDatePickerDialog(this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
							// DatePicker months are zero-based, hence the +1: month index 0 is
							// written as "01", giving a yyyy-MM-dd string.
							textString1 = String.format("%04d-%02d-%02d", startYear, startMonthOfYear + 1, startDayOfMonth);
							
							tv_time.setText("预产期："+textString1);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);
			doubleDatePickerDialog.show();
			break;
		case R.id.bt_regist://保存
			// With no date picked, or the same one as stored, the screen reports success and
			// closes without sending any request.
			if(textString1 == null||textString.equals(textString1)){
				MyToast.showShort(context, "修改预产期成功！");
				finish();
			}else {
				reviseYcq();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * @des 修改预产期请求后台，并更新首页
	 */
	private void reviseYcq() {
		// Client id and user name come from the preferences stored under "ret" and "username".
		clientId = (String) SPUtils.get(this, "ret", "");
		userName = (String) SPUtils.get(this, "username", "");
		CommonQEntity com  = new CommonQEntity();
		com.setPid("p1083");
		com.setClientId(clientId);
		com.setUserName(userName);
		com.setBirthday(textString1);
		
		String json = gs.toJson(com);
		Logger.i(TAG, "验证码请求发送的json:"+json);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyToast.showShort(context, "未知错误！");
						}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						Logger.i(TAG, "修改预产期成功后返回的数据："+json);
						// status stays "" when the response is not valid JSON, so neither branch
						// below runs and the screen stays open with no message.
						String status = "";
						try {
							JSONObject jsonObject = new JSONObject(json);
							status = (String) jsonObject.get("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(status.equals("0")){
							MyToast.showShort(context, "未知错误！");
						}
						if(status.equals("1")){
							MyToast.showShort(context, "修改预产期成功！");
							// The new date then replaces "ycq" locally; being sticky, the event is
							// kept by EventBus so a subscriber registered later still receives
							// "REFRESH".
							MainActivity.isRefurbish = true;
							SPUtils.put(context, "ycq", textString1);
							EventBus.getDefault().postSticky("REFRESH");
							finish();
						}
					}
				});
	}
	
}
