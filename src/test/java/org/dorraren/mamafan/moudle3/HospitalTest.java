/*
 * Follows the hospital screens: the nearby list and a hospital's page with three tabs, the full
 * list filtered by a province drop-down, and booking a visit through the time and doctor pickers.
 * Screens started by a screen are taken from its shadow, and picker results are fed back with
 * receiveResult. Re-creating the hospital page checks that its tab lists come back.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.HospitalActivity;
import org.dorraren.mamafan.activity.moudle3.HospitalDetail;
import org.dorraren.mamafan.activity.moudle3.SelectorLocalActivity;
import org.dorraren.mamafan.activity.moudle3.SelectorTimeActivity;
import org.dorraren.mamafan.activity.moudle3.VisitActivity;
import org.dorraren.mamafan.activity.moudle3.WholeHospitalActivity;
import org.dorraren.mamafan.adapter.FriendsAdapter;
import org.dorraren.mamafan.adapter.GirdDropDownAdapter;
import org.dorraren.mamafan.adapter.LocalAdapter;
import org.junit.Test;

/** Nearby and all hospitals, a hospital's page and booking a visit there. */
public class HospitalTest extends M3Case {

	@Test
	public void nearbyHospitalsNearestFirstAndTheHospitalPage() {
		mama();
		MainActivity main = findTab();
		main.findViewById(R.id.find_hospital).performClick();
		HospitalActivity near = follow(main, HospitalActivity.class);
		ListView list = rows((ListView) near.findViewById(R.id.load_more_small_image_list_view), 3);
		// Nearest first: the first of the three rows must start with 北京妇产医院.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("北京妇产医院"));
		tap(list, 0);
		HospitalDetail detail = follow(near, HospitalDetail.class);
		waitFor(() -> "北京妇产医院".equals(((TextView) detail.findViewById(R.id.tv_name)).getText().toString()));
		ViewPager tabs = (ViewPager) detail.findViewById(R.id.vp_pager);
		// The hospital page has three tabs, and the first is titled 本院名医.
		assertEquals(3, tabs.getAdapter().getCount());
		assertEquals("本院名医", tabs.getAdapter().getPageTitle(0));
		// The doctors tab is found by its LocalAdapter, the adapter HospitalDoctorsFragment sets
		// on its list.
		ListView doctors = rows(first(tabs, ListView.class, l -> l.getAdapter() instanceof LocalAdapter), 1);
		// the page is re-created (turned): the doctors tab comes back with the same rows
		HospitalDetail turned = recreated();
		// After the turn, the doctors tab must show as many rows as before.
		rows(first(turned.findViewById(R.id.vp_pager), ListView.class, l -> l.getAdapter() instanceof LocalAdapter), count(doctors));
	}

	@Test
	public void allHospitalsFilteredByProvince() {
		mama();
		HospitalActivity near = open(HospitalActivity.class);
		near.findViewById(R.id.tv_whole).performClick();
		WholeHospitalActivity all = follow(near, WholeHospitalActivity.class);
		ListView list = rows((ListView) all.findViewById(R.id.load_more_small_image_list_view), 3);
		ListView provinces = first(all.getWindow().getDecorView(), ListView.class, l -> l.getAdapter() instanceof GirdDropDownAdapter);
		// Picking position 1 of the province drop-down narrows the list to one hospital,
		// 广州妇女儿童医疗中心.
		provinces.performItemClick(provinces.getAdapter().getView(1, null, provinces), 1, 1);
		waitFor(() -> count(list) == 1);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("广州妇女儿童医疗中心"));
	}

	@Test
	public void aVisitIsBookedWithADoctorAndTime() {
		mama();
		// Opened directly for hospital h1, without going through the lists.
		HospitalDetail detail = open(HospitalDetail.class, new Intent(app(), HospitalDetail.class).putExtra("hospitalId", "h1"));
		// A non-empty name shows that the hospital's page has loaded.
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
		detail.findViewById(R.id.tv_consult).performClick();
		VisitActivity visit = follow(detail, VisitActivity.class);
		visit.findViewById(R.id.ll_time).performClick();
		assertEquals(SelectorTimeActivity.class.getName(), nextStarted(visit).getComponent().getClassName());
		// Answers request code 1 as the time picker would, with a "time" extra.
		shadowOf(visit).receiveResult(new Intent(app(), SelectorTimeActivity.class), 1, new Intent().putExtra("time", "2027-01-05"));
		visit.findViewById(R.id.ll_local).performClick();
		SelectorLocalActivity doctors = follow(visit, SelectorLocalActivity.class);
		ListView list = rows((ListView) doctors.findViewById(R.id.list_view), 3);
		tap(list, 0);
		doctors.findViewById(R.id.bt_regist).performClick();
		// The doctor picker finishes with result code 2, and its result intent is handed back to
		// the visit screen under request 2.
		assertEquals(2, shadowOf(doctors).getResultCode());
		shadowOf(visit).receiveResult(new Intent(app(), SelectorLocalActivity.class), 2, shadowOf(doctors).getResultIntent());
		// The first doctor tapped in the picker is 王丽.
		assertEquals("王丽", ((TextView) visit.findViewById(R.id.tv_local)).getText().toString());
		visit.findViewById(R.id.tv_couse).performClick();
		// Submitting without a name is refused with this toast.
		toast("名字不能为空");
		((EditText) visit.findViewById(R.id.et_name)).setText("张三");
		visit.findViewById(R.id.tv_couse).performClick();
		toast("提交成功");
		// the hospital's page lists the new patient under 本地宝妈
		HospitalDetail again = open(HospitalDetail.class, detail.getIntent());
		ViewPager tabs = (ViewPager) again.findViewById(R.id.vp_pager);
		waitFor(() -> tabs.getAdapter() != null);
		// Tab 2 lists 本地宝妈; idling lets the pager build that page before it is searched.
		tabs.setCurrentItem(2);
		idle();
		ListView patients = rows(first(tabs, ListView.class, l -> l.getAdapter() instanceof FriendsAdapter), 1);
		assertTrue(texts(patients.getAdapter().getView(0, null, patients)).contains("张三"));
		// Re-created, the patients tab must come back with at least its row.
		HospitalDetail turned = recreated();
		rows(first(turned.findViewById(R.id.vp_pager), ListView.class, l -> l.getAdapter() instanceof FriendsAdapter), 1);
	}
}
