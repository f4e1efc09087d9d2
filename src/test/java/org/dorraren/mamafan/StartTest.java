package org.dorraren.mamafan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import java.io.File;

import mamaserver.MamaServer;

import org.dorraren.mamafan.activity.login.GuideActivity;
import org.dorraren.mamafan.activity.login.NewRegisterPhoneActivity;
import org.dorraren.mamafan.activity.login.SplashActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The app's start from its launcher. */
public class StartTest extends AppTestCase {

	/**
	 * A first start fetches a client id and opens the guide. The guide's start button clears
	 * isFirstIn and relaunches the splash, which then sends the user to phone sign-up.
	 */
	@Test
	public void firstStartGetsClientIdThenGuideThenSignUp() {
		SplashActivity splash = start(SplashActivity.class);
		Intent guide = nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The client id is kept in "ret" as a decimal string and must be positive.
		assertTrue(Integer.parseInt((String) SPUtils.get(app(), "ret", "")) > 0);

		GuideActivity guideActivity = start(GuideActivity.class, guide);
		guideActivity.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(false, SPUtils.get(app(), "isFirstIn", true));
		// The guide hands back to the splash rather than to sign-up. This second splash sees
		// isFirstIn false.
		SplashActivity again = start(SplashActivity.class, nextStarted(guideActivity));
		assertEquals(NewRegisterPhoneActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void savedUserLogsInToMainScreen() {
		JsonObject user = new JsonObject();
		user.addProperty("id", "7");
		user.addProperty("userName", "13800000000");
		user.addProperty("nickName", "小米妈妈");
		user.addProperty("stage", "1");
		user.addProperty("codeState", "0");
		// The due date is in epoch milliseconds, 100 days ahead: 100 * 24 * 3600 * 1000 =
		// 8,640,000,000. The 100L makes the product a long, since the value is beyond int range.
		user.addProperty("birthday", String.valueOf(System.currentTimeMillis() + 100L * 24 * 3600 * 1000));
		server.users.put("13800000000", user);
		// Not a first start, a client id and a saved name make the splash log in without any
		// screen in between.
		SPUtils.put(app(), "isFirstIn", false);
		SPUtils.put(app(), "ret", "5");
		SPUtils.put(app(), "username", "13800000000");

		SplashActivity splash = start(SplashActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals(true, SPUtils.get(app(), "login_status", false));
		assertEquals("小米妈妈", SPUtils.get(app(), "nickname", ""));
		// The server's codeState "0" is stored as code_state false.
		assertEquals(false, SPUtils.get(app(), "code_state", true));
	}

	@Test
	public void startSavesTheDevicesLocation() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.3);
		// The splash reads the last known GPS fix, so one is set on the shadowed LocationManager
		// first.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		start(SplashActivity.class);
		// Coordinates are stored as strings.
		assertEquals("39.9", SPUtils.get(app(), "latitude", ""));
		assertEquals("116.3", SPUtils.get(app(), "longitude", ""));
	}

	@Test
	public void unreachableServerEndsTheStartWithAMessage() throws Exception {
		// With the shared server stopped, the client-id request fails.
		server.stop();
		try {
			SplashActivity splash = start(SplashActivity.class);
			waitFor(splash::isFinishing);
			assertEquals("clientId 获取失败 请检查网络", ShadowToast.getTextOfLatestToast());
		} finally {
			// A server on the default port with the stub files is put back even if an assertion
			// fails, so later tests have one.
			server = new MamaServer(MamaServer.DEFAULT_PORT, new File("stubs/server"));
		}
	}
}
