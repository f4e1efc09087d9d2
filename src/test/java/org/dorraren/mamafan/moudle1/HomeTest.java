/*
 * Tests the home tab of MainActivity for the pregnant user that TabTestCase sets up. It checks the
 * stage and size of the pregnancy, the advice, the recommended article, the newest topic and the
 * course row, and where each of them leads. The topics are seeded with post before the screen
 * opens. After the checks, the test moves the stored due date and sets MainActivity.isRefurbish,
 * so resuming the screen shows the day count following the new date.
 */
package org.dorraren.mamafan.moudle1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle1.customActivity;
import org.dorraren.mamafan.activity.moudle2.DeliveryDetailUrlActivity;
import org.dorraren.mamafan.activity.moudle3.FranklyDetailActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;

/** The home tab (首页): the dashboard of the user's stage. */
public class HomeTest extends TabTestCase {

	/** Sends a command to the server replacement as the app would. */
	static void post(String json) throws IOException {
		// Uses the app's own server_address resource, so the command reaches the same server the
		// app uses.
		HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.server_address) + "/taijiao/p1").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		// Reading the response sends the request and waits for the answer; closing the stream ends
		// the exchange.
		c.getInputStream().close();
	}

	@Test
	public void dashboardOfThePregnancyOpensItsItemsAndReloads() throws Exception {
		pregnantUser();
		for (String info : new String[] { "一", "二", "三", "四" }) {
			// pid names the command; the topic text is URL-encoded inside the JSON.
			post("{pid:'paddFrankly',userName:'mama',sayType:'1',info:'" + URLEncoder.encode("话题" + info, StandardCharsets.UTF_8) + "'}");
			// A short pause between posts keeps them in order. The first topic shown is the last
			// one posted, 话题四.
			Thread.sleep(2);
		}
		MainActivity main = open(MainActivity.class);
		// Day 101 shows as week 14, day 3.
		waitFor(() -> text(main, R.id.tv_circle_upper).equals("孕14周3天"));
		assertEquals("179", text(main, R.id.tv_yunqi_day));
		assertEquals("6.1cm", text(main, R.id.tv_yunqi_cm));
		assertEquals("按时做产检，适当散步。", text(main, R.id.tv_proposal));
		assertEquals("孕期营养", text(main, R.id.tv_propose_title1));
		assertEquals("话题四", text(main, R.id.tv_topic_1));
		assertEquals("妈妈", text(main, R.id.tv_name1));
		main.findViewById(R.id.ll_propose1).performClick();
		Intent page = nextStarted(main);
		assertEquals(DeliveryDetailUrlActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/app-resource/resources/html/proposal.html?t=1a"));
		main.findViewById(R.id.rl_topic1).performClick();
		Intent topic = nextStarted(main);
		assertEquals(FranklyDetailActivity.class.getName(), topic.getComponent().getClassName());
		// The topic screen gets the whole entry plus its franklyId, and the two must agree.
		assertEquals(((RetEntity) topic.getSerializableExtra("ret_index")).franklyId, topic.getStringExtra("franklyId"));
		RecyclerView courses = main.findViewById(R.id.id_recyclerview_horizontal);
		waitFor(() -> courses.getChildCount() > 0);
		courses.getChildAt(0).performClick();
		Intent course = nextStarted(main);
		assertEquals(customActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("1", course.getStringExtra("knowId"));
		// A due date 180 days ahead instead of 179 moves today back one day: 101 becomes 100,
		// which is week 14, day 2.
		SPUtils.put(app(), "ycq", LocalDate.now().plusDays(180).toString());
		// isRefurbish makes MainActivity reload when it resumes; started.get(0) is its controller.
		MainActivity.isRefurbish = true;
		started.get(0).pause().resume();
		waitFor(() -> text(main, R.id.tv_circle_upper).equals("孕14周2天"));
	}
}
