/*
 * Checks the discovery tab: each of its four entry points starts its own screen, and the
 * local-doctor list leads to a doctor page whose follow state the server keeps. Each test logs in
 * a fresh user through M3Case.mama() and opens MainActivity on that tab.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.FranklyActivity;
import org.dorraren.mamafan.activity.moudle3.HospitalActivity;
import org.dorraren.mamafan.activity.moudle3.LocalActivity;
import org.dorraren.mamafan.activity.moudle3.LocalDetailActivity;
import org.dorraren.mamafan.activity.moudle3.ServiceActivity;
import org.junit.Test;

/** The discovery tab (发现) and the doctors it finds. */
public class FindTest extends M3Case {

	@Test
	public void findTabOpensItsFourEntries() {
		mama();
		MainActivity main = findTab();
		assertEquals("发现", ((TextView) main.findViewById(R.id.message_title)).getText().toString());
		// The two arrays are paired by index: the i-th entry view must start the i-th activity
		// class. Both must keep the same order and length.
		int[] entries = { R.id.find_doctor, R.id.find_hospital, R.id.ll_frankly, R.id.local_service };
		Class<?>[] screens = { LocalActivity.class, HospitalActivity.class, FranklyActivity.class, ServiceActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			// nextStarted takes each started intent in turn, so every click is checked against its
			// own launch.
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void localDoctorsListByPositionAndADoctorIsFollowed() {
		mama();
		MainActivity main = findTab();
		main.findViewById(R.id.find_doctor).performClick();
		LocalActivity local = follow(main, LocalActivity.class);
		// Waits for at least two doctor rows for the user placed near Beijing. The first row is
		// expected to name 王丽.
		ListView doctors = rows((ListView) local.findViewById(R.id.load_more_small_image_list_view), 2);
		assertTrue(texts(doctors.getAdapter().getView(0, null, doctors)).contains("王丽"));
		tap(doctors, 0);
		LocalDetailActivity detail = follow(local, LocalDetailActivity.class);
		waitFor(() -> "王丽".equals(((TextView) detail.findViewById(R.id.tv_name)).getText().toString()));
		assertTrue(((TextView) detail.findViewById(R.id.seller_and_local)).getText().toString().contains("北京妇产医院"));
		Button follow = (Button) detail.findViewById(R.id.bt_captcha);
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		// After a follow, the button reads 已关注 and is disabled.
		assertFalse(follow.isEnabled());
		// the server keeps the follow: the page opened again shows it
		LocalDetailActivity again = open(LocalDetailActivity.class, detail.getIntent());
		waitFor(() -> "已关注".equals(((Button) again.findViewById(R.id.bt_captcha)).getText().toString()));
		ViewPager tabs = (ViewPager) again.findViewById(R.id.pager);
		// The pager's adapter is set only after loading, so the test waits for it before counting
		// the four tabs.
		waitFor(() -> tabs.getAdapter() != null);
		assertEquals(4, tabs.getAdapter().getCount());
	}
}
