/*
 * Runs the community activity screens under Robolectric for the M3Case test user. One test walks
 * an activity's detail page (following, signing up, chat, map, the sign-up list and a person's
 * page), and the other fills in the create form. Each picker the form starts is answered with
 * receiveResult on the intent that was just started, so every answer must follow the click that
 * started it. The created activity is then checked by asking the server replacement for its
 * listing through post, at the same endpoint the app uses.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.ActivitiesDetailActivity;
import org.dorraren.mamafan.activity.moudle3.CreateActivitiesActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.activity.moudle3.nearbyActivityNumActivity;
import org.dorraren.mamafan.activity.personcenter.ServiceMapActivity;
import org.junit.Test;

/** An activity's page (interest, sign-up, the sign-up list, chat, map) and creating an activity. */
public class ActivityTest extends M3Case {

	/** A request to the server replacement, as the app sends it; the reply body. */
	static String post(String json) throws Exception {
		// Posts to the same endpoint the app uses and returns the raw reply text for substring
		// checks; the output stream is closed by try-with-resources before the reply is read.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/taijiao/p1").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void anActivityIsFollowedSignedUpForAndItsSignUpsListed() {
		mama();
		ActivitiesDetailActivity detail = open(ActivitiesDetailActivity.class,
				new Intent(app(), ActivitiesDetailActivity.class).putExtra("activityId", "a1"));
		TextView sum = (TextView) detail.findViewById(R.id.tv_sum);
		// The count starts at 0, which shows that activity a1 has loaded before any button is
		// pressed.
		waitFor(() -> "0人已报名".equals(sum.getText().toString()));
		assertEquals("孕妈瑜伽体验课", ((TextView) detail.findViewById(R.id.tv_activityName)).getText().toString());
		Button interest = (Button) detail.findViewById(R.id.bt_interest);
		interest.performClick();
		// Following and signing up change the button text and the count only after the server
		// answers, so each change is awaited.
		waitFor(() -> "已关注".equals(interest.getText().toString()));
		detail.findViewById(R.id.bt_apply).performClick();
		waitFor(() -> "1人已报名".equals(sum.getText().toString()));
		assertEquals("已报名", ((Button) detail.findViewById(R.id.bt_apply)).getText().toString());
		detail.findViewById(R.id.ll_item0).performClick();
		// Tapping the listed person to chat is refused with a toast.
		toast("暂不可以聊天");
		detail.findViewById(R.id.activities_detail_map).performClick();
		ServiceMapActivity map = follow(detail, ServiceMapActivity.class);
		// The map screen receives the activity as a serializable RetEntity extra, and its
		// longitude is checked.
		assertEquals("116.31", ((org.dorraren.mamafan.domain.RetEntity) map.getIntent().getSerializableExtra("incoming_item")).getLongitude());
		sum.performClick();
		nearbyActivityNumActivity signUps = follow(detail, nearbyActivityNumActivity.class);
		// The sign-up list holds exactly the one sign-up made above.
		ListView list = rows((ListView) signUps.findViewById(R.id.lv_peonum), 1);
		tap(list, 0);
		NearbyPeopleDetailActivity person = follow(signUps, NearbyPeopleDetailActivity.class);
		waitFor(() -> "测试妈妈".equals(((TextView) person.findViewById(R.id.tv_username)).getText().toString()));
		assertEquals(View.GONE, person.findViewById(R.id.ll_message_container).getVisibility());
	}

	@Test
	public void anActivityIsCreatedWithAPoster() throws Exception {
		mama();
		CreateActivitiesActivity create = open(CreateActivitiesActivity.class);
		((EditText) create.findViewById(R.id.et_activityName)).setText("孕妈读书会");
		create.findViewById(R.id.bt_publish).performClick();
		// Publishing without a poster stops at this toast.
		toast("请上传一张海报图片");
		// The gallery answer needs an existing file, so an 8x8 PNG is written to the cache
		// directory and returned as a file URI.
		File picked = new File(app().getCacheDir(), "poster.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		create.findViewById(R.id.iv_photo).performClick();
		Intent gallery = shadowOf(create).getNextStartedActivity();
		shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Accepting the picked image starts a crop request, whose answer carries the cropped
		// bitmap in the data extra.
		Intent crop = shadowOf(create).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		create.findViewById(R.id.ll_select_sort).performClick();
		// clickSheetItem from FranklyTest picks the sort in the sheet that this click opened.
		FranklyTest.clickSheetItem("聚会");
		((EditText) create.findViewById(R.id.et_start_time_show)).setText("2027-01-10 10:00");
		((EditText) create.findViewById(R.id.et_end_time_show)).setText("2027-01-10 12:00");
		create.findViewById(R.id.ll_activity_location).performClick();
		// The location picker is answered with both a full and a short address.
		Intent address = shadowOf(create).getNextStartedActivity();
		shadowOf(create).receiveResult(address, Activity.RESULT_OK,
				new Intent().putExtra("address", "北京市海淀区图书馆").putExtra("address_short", "海淀图书馆"));
		((EditText) create.findViewById(R.id.activit_did)).setText("一起读育儿书，交流心得。");
		create.findViewById(R.id.bt_publish).performClick();
		toast("创建活动成功！");
		// The p1107 listing must show the new name together with activityType 2, plus an image
		// path under upload/, which shows the poster was stored; a failure prints the listing.
		String listed = post("{\"pid\":\"p1107\"}");
		assertTrue(listed, listed.contains("\"activityName\":\"孕妈读书会\",\"activityType\":\"2\""));
		assertTrue(listed, listed.contains("\"img\":\"upload/"));
	}
}
