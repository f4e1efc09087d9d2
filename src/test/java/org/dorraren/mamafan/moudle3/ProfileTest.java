/*
 * Edits profile fields reached from NewsActivity. Each test checks a refusal or success toast,
 * then reads the change from the JsonObject that mama() stored on the server; the hospital is also
 * checked in SP.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.CityHospitalActivity;
import org.dorraren.mamafan.activity.moudle3.ListCityActivity;
import org.dorraren.mamafan.activity.moudle3.SignActivity;
import org.dorraren.mamafan.activity.personcenter.NewsActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;

/** From the profile screen: the signature, and choosing a city then its hospital. */
public class ProfileTest extends M3Case {

	@Test
	public void theSignatureIsSaved() {
		JsonObject user = mama();
		NewsActivity news = open(NewsActivity.class);
		news.findViewById(R.id.ll_install_sign).performClick();
		SignActivity sign = follow(news, SignActivity.class);
		// Confirming an empty signature must only toast. The filled-in retry then writes sign to
		// the server user.
		sign.findViewById(R.id.bt_confirm).performClick();
		toast("请填写个人签名！");
		((EditText) sign.findViewById(R.id.et_sign)).setText("做快乐的妈妈");
		sign.findViewById(R.id.bt_confirm).performClick();
		toast("修改个人签名成功!");
		assertEquals("做快乐的妈妈", user.get("sign").getAsString());
	}

	@Test
	public void aCityAndThenItsHospitalAreChosen() {
		JsonObject user = mama();
		NewsActivity news = open(NewsActivity.class);
		news.findViewById(R.id.ll_install_hospital).performClick();
		ListCityActivity cities = follow(news, ListCityActivity.class);
		// The city list is found as the first ListView with exactly four data rows; count leaves
		// header and footer rows out.
		waitFor(() -> first(cities.getWindow().getDecorView(), ListView.class, l -> count(l) == 4) != null);
		ListView list = first(cities.getWindow().getDecorView(), ListView.class, l -> count(l) == 4);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("北京"));
		// Row 0 is 北京, and clicking it opens that city's hospital list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		CityHospitalActivity hospitals = follow(cities, CityHospitalActivity.class);
		ListView hs = rows((ListView) hospitals.findViewById(R.id.lv_city_hospital), 2);
		assertTrue(texts(hs.getAdapter().getView(0, null, hs)).contains("北京妇产医院"));
		tap(hs, 0);
		toast("修改医院成功");
		assertEquals("北京妇产医院", SPUtils.get(app(), "hospital", ""));
		assertEquals("北京妇产医院", user.get("hospital").getAsString());
	}
}
