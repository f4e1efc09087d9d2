/*
 * Lets the user pick a province, city and district on three linked wheels and sends the choice to
 * the server. Tapping the city text runs parseJSON, which reads a bundled asset into parallel name
 * and id arrays. It then builds the wheel dialog in dialogm, whose listeners keep cityTxt, p_id,
 * c_id and c_c_id in step with the wheels. The confirm button posts those ids through cityHttp.
 * When the reply status is "1", the city name is saved to shared preferences and the screen
 * closes.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.AbstractWheelTextAdapter;
import org.dorraren.mamafan.adapter.ArrayWheelAdapter;
import org.dorraren.mamafan.domain.CityQEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.MyAlertDialog;
import org.dorraren.mamafan.widget.OnWheelChangedListener;
import org.dorraren.mamafan.widget.WheelView;

/**
 * 修改省市
 * 
 */
public class CityActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "CityActivity";
	private ImageButton ib_back;
	private TextView bt_confirm;
	private TextView tv_city;//地址
	private String city;
	private String cityname;
	
	/**
	 * These two fields hold the province and city index of the last district parseJSON wrote.
	 * District rows are then allocated only when the loop reaches a new province or city. cityFlag
	 * starts at -1 so that the first province always allocates.
	 */
	private int cityFlag = -1;
	private int areaFlag = 0;
	/**
	 * Names and ids sit in parallel arrays that share one indexing. PROVINCES and P_ID are indexed
	 * by province, CITIES and C_ID by [province][city], and COUNTIES and C_C_ID by
	 * [province][city][district]. The wheel positions index straight into these arrays.
	 */
	private String CITIES[][];
	private String COUNTIES[][][];
	private String PROVINCES[];
	private int C_ID[][];
	private int C_C_ID[][][];
	private int P_ID[];
	
	/**
	 * These are the ids of the current wheel selection, and cityHttp sends them. cityTxt holds the
	 * selected city name, which is shown in tv_city and saved on success.
	 */
	private int p_id;//省id
	private int c_id;//市id
	private int c_c_id;//区县id
	private String cityTxt;//城市名字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city);
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		bt_confirm = (TextView) findViewById(R.id.bt_confirm);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_confirm:
			// cityTxt is set only by dialogm and its wheel listeners, so the picker must be opened
			// before confirming. Whatever the wheels last held is sent, even if the dialog was
			// cancelled.
			if(!TextUtils.isEmpty(cityTxt)){
				cityHttp();
			}else{
				// The duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, "城市不能为空", 0).show();
			}
			
			break;
		case R.id.tv_city:
			ShowAreaDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 切换城市的功能
	 */
	private void ShowAreaDialog() {
		// The wheels write the selection fields while they turn, so neither button has to save
		// anything. The positive button also copies cityTxt into the label.
		View view = dialogm();
		MyAlertDialog dialog1 = new MyAlertDialog(this)
				.builder()
				.setTitle("请选择城市")
				.setView(view)
				.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
				});
		dialog1.setPositiveButton("确定",new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_city.setText("输入城市："+cityTxt);
			}
		});
		dialog1.show();
	}

    public void cityHttp(){
    	// pid selects the server operation. clientId, username, gs and stringEntity are not
    	// declared in this class and are inherited.
    	CityQEntity entity = new CityQEntity();
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setPid("p1031");
		entity.setProvince(p_id);
		entity.setCity(c_id);
		entity.setArea(c_c_id);
		String json = gs.toJson(entity);
		
		
		Logger.i(TAG, "验证码请求发送的json:"+json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this,stringEntity, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "修改预产期成功后返回的数据："+json);
				// status stays empty if the body is not JSON or lacks the key. Then neither branch
				// below runs and nothing is shown. Any status other than "0" or "1" is likewise
				// ignored.
				String status="";
				try {
					JSONObject jsonObject = new JSONObject(json);
					status = (String) jsonObject.get("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status.equals("0")) {
					MyToast.showShort(context, "未知错误！");
				}
				if(status.equals("1")){
					MyToast.showShort(context, "修改城市成功！");
					// The chosen city name is saved under the key "city" before the screen closes.
					SPUtils.put(context, "city", cityTxt);
					finish();
				}

				
			}
			
			// A failed request shows nothing and leaves the screen open.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * 将本地的json数据解析成地址列表的解析
	 */
	private void parseJSON() {
		long start = 0L;
		try {
			start = SystemClock.currentThreadTimeMillis();
			String str = getStreamString(getAssets().open("userCity.json"));
			// The asset is an array of provinces, each with area_name, id and a cities array. Each
			// city has area_name, id and an areas array, whose districts carry area_name and id.
			final JSONArray ja = new JSONArray(str);
			// 省
			if (ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					// The outer arrays are sized by the province count and created only while
					// still null. Later calls write into the same arrays.
					if (PROVINCES == null) {
						PROVINCES = new String[ja.length()];
					}
					if (P_ID == null) {
						P_ID = new int[ja.length()];
					}
					PROVINCES[i] = jo.optString("area_name");
					P_ID[i] = jo.optInt("id");
					
					JSONArray cities = jo.optJSONArray("cities");
					// 市
					if (cities.length() > 0) {
						for (int j = 0; j < cities.length(); j++) {
							JSONObject city = cities.optJSONObject(j);
							if (CITIES == null) {
								CITIES = new String[ja.length()][];
							}
							if (C_ID == null) {
								C_ID = new int[ja.length()][];
							}
							// The per-province city arrays are allocated once, on the first city of
							// each province; a province with no cities is never allocated here and
							// keeps a null row.
							if (j == 0) {
								C_ID[i] = new int[cities.length()];
								CITIES[i] = new String[cities.length()];
							}
							//将城市名字和城市id都获取到
							CITIES[i][j] = city.optString("area_name");
							C_ID[i][j] = city.optInt("id");
							
							JSONArray areas = city.optJSONArray("areas");
							// 县
							if (areas.length() > 0) {
								for (int k = 0; k < areas.length(); k++) {
									JSONObject area = areas.optJSONObject(k);
									if (COUNTIES == null) {
										COUNTIES = new String[ja.length()][][];
									}
									if (C_C_ID == null) {
										C_C_ID = new int[ja.length()][][];
									}
									// Trace for province 0, city 0, district 0: cityFlag is -1, so
									// the province's city rows and row [0][0] are created, and
									// areaFlag 0 matches j, so nothing more happens. At province
									// 0, city 1, district 0, areaFlag is still 0, so row [0][1] is
									// created. Later districts of the same city skip both
									// branches. A city with no districts never reaches this point
									// and keeps a null row.
									if (cityFlag != i) {
										COUNTIES[i] = new String[cities.length()][];
										C_C_ID[i] = new int[cities.length()][];
										
										COUNTIES[i][j] = new String[areas.length()];
										C_C_ID[i][j] = new int[areas.length()];
									}
									if (areaFlag != j) {
										COUNTIES[i][j] = new String[areas.length()];
										C_C_ID[i][j] = new int[areas.length()];
									}
									COUNTIES[i][j][k] = area.optString("area_name");
									C_C_ID[i][j][k] = area.optInt("id");
									// The flags are updated after every district, so the next
									// iteration can tell whether it has entered a new city or
									// province.
									areaFlag = j;
									cityFlag = i;
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		long end = SystemClock.currentThreadTimeMillis();
		long parseJSON = end - start;
	}

	/**
	 * Reads the whole stream into one string, decoding with the platform default charset and
	 * dropping line breaks, which JSON does not need. It returns null for a null stream or when
	 * reading throws.
	 */
	public static String getStreamString(InputStream tInputStream) {
		try {
			if (tInputStream != null) {
				BufferedReader tBufferedReader = new BufferedReader(
				new InputStreamReader(tInputStream));
				StringBuffer tStringBuffer = new StringBuffer();
				String sTempOneLine = new String("");
				while ((sTempOneLine = tBufferedReader.readLine()) != null) {
					tStringBuffer.append(sTempOneLine);
				}
				return tStringBuffer.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 显示选择地址控件
	 */
	private View dialogm() {
		parseJSON();
		// The first province, city and district are preselected to match the wheels' starting
		// position. These indexes need the first city of the first province to have at least one
		// district.
		cityTxt = CITIES[0][0];
		p_id = P_ID[0];
		c_id = C_ID[0][0];
		c_c_id = C_C_ID[0][0][0];
		View contentView = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		// CountryAdapter reads PROVINCES when it is constructed, so it has to be created after
		// parseJSON.
		country.setViewAdapter(new CountryAdapter(this));

		final String cities[][] = CITIES;
		final String ccities[][][] = COUNTIES;
		final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(1);

		updateCities(city, cities, 0);
		final WheelView ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(3);
		updatecCities(ccity, ccities, 0, 0);

		// A province change rebuilds both lower wheels at index 0 before the selection is read.
		// The ids therefore become the new province's first city and first district.
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, cities, newValue);
				updatecCities(ccity, COUNTIES, country.getCurrentItem(), 0);
				cityTxt = CITIES[country.getCurrentItem()][city.getCurrentItem()];
				p_id = P_ID[country.getCurrentItem()];
				c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
				c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		// A city change rebuilds only the district wheel, back at its first entry, and then
		// rereads all four selection fields.
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updatecCities(ccity, ccities, country.getCurrentItem(), newValue);
				cityTxt = CITIES[country.getCurrentItem()][city.getCurrentItem()];
				p_id = P_ID[country.getCurrentItem()];
				c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
				c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		// A district change leaves the other wheels alone and only refreshes the four selection
		// fields.
		ccity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityTxt = CITIES[country.getCurrentItem()][city.getCurrentItem()];
				p_id = P_ID[country.getCurrentItem()];
				c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
				c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		
		country.setCurrentItem(0);
		city.setCurrentItem(0);
		ccity.setCurrentItem(0);
		return contentView;

	}
	/**
	 * Supplies province names to the first wheel. The array reference is taken once, when the
	 * adapter is built.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		private String countries[] = PROVINCES;

		protected CountryAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// The wheel size equals the number of provinces in the parsed asset.
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}
	/**
	 * 更新市
	 * 
	 * @param city
	 * @param cities
	 * @param index
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		// Rebuilds the adapter from the chosen province's row and resets to the first city; a null
		// row from a province without cities would fail here.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * 更新县
	 * 
	 * @param city
	 * @param ccities
	 * @param index
	 * @param index2
	 */
	private void updatecCities(WheelView city, String ccities[][][], int index, int index2) {
		// Works like updateCities one level down: it shows the districts of city index2 in
		// province index, starting at the first. A null district row would fail here.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, ccities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

}
