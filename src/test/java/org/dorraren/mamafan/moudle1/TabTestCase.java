package org.dorraren.mamafan.moudle1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.dorraren.mamafan.AppTestCase;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Helpers of the home and fetal-education tests: a pregnant user, screens opened and closed, views found by text. */
public abstract class TabTestCase extends AppTestCase {

	/** Lets the answers still on their way arrive while the screens are alive, then closes them. */
	@After
	@Override
	public void destroy() throws InterruptedException {
		// Twenty rounds of idling with 20 ms sleeps give answers from background threads about 400
		// ms to post back before super.destroy closes the screens.
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(20);
		}
		super.destroy();
	}

	/** A pregnant user on day 101 (week 14, day 3), stored on the server and logged in. */
	static void pregnantUser() {
		JsonObject user = new JsonObject();
		user.addProperty("id", "77");
		user.addProperty("userName", "mama");
		user.addProperty("nickName", "妈妈");
		user.addProperty("stage", "1");
		server.users.put("mama", user);
		loggedIn("mama", "77");
		SPUtils.put(app(), "stage", "1");
		// A due date 179 days ahead makes the user 280 - 179 = 101 days pregnant: 101 = 14 × 7 +
		// 3, so week 14, day 3.
		SPUtils.put(app(), "ycq", LocalDate.now().plusDays(179).toString());
		MusicService music = Robolectric.setupService(MusicService.class);
		// Binding MusicService then hands back this started service's binder, so screens that bind
		// it get a real player.
		shadowOf((Application) app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class), music.onBind(null));
		// Every media source reports a duration of 61000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(61000, 0));
		// as at a fresh start: no reload left over from an earlier test's homework or customisation
		Constant.IS_FINISH = false;
		Constant.PAGER_IS_FINISH = false;
	}

	/** MainActivity on the fetal-education tab, once today's items and the course grid arrived. */
	MainActivity taegyoTab() {
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.rb_main_taegyo).performClick();
		idle();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildCount() > 0
				&& ((GridView) main.findViewById(R.id.gridview)).getAdapter() != null);
		return main;
	}

	/** Swipes today's carousel to the named item and taps it. */
	static void tap(MainActivity main, String name) {
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		// Pages are tried from 0 upward until the name appears, so the name must be on some page
		// of today's carousel.
		for (int i = 0; find(pager, name) == null; i++) {
			pager.setCurrentItem(i, false);
			idle();
		}
		find(pager, name).performClick();
	}

	/**
	 * The text of grid cell i, built fresh from the adapter so the cell need not be on screen.
	 */
	static String cell(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_text)).getText().toString();
	}
}
