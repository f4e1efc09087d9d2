/*
 * Tests the college tab of MainActivity, the lesson pages reached from its header and list, the
 * activation-code screen and the address picker. The helpers come from M2Case: mama sets up the
 * user and returns its JSON object, which the purchase test reads again after activation. tab
 * opens a tab, and rows waits until a list has a given number of rows. clickRow, follow,
 * nextStarted, noneStarted and assertStarted check where each tap leads, and follow also opens the
 * screen that was started, so a test can walk several screens deep.
 */
package org.dorraren.mamafan.moudle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle1.MuseActivity;
import org.dorraren.mamafan.activity.moudle2.AntenataTrainlActivity;
import org.dorraren.mamafan.activity.moudle2.BeiYunAcitivity;
import org.dorraren.mamafan.activity.moudle2.CourseDetailsActivity;
import org.dorraren.mamafan.activity.moudle2.DeliverToolNewActivity;
import org.dorraren.mamafan.activity.moudle2.DeliveryCourseDetail;
import org.dorraren.mamafan.activity.moudle2.MamaClassroomActivity;
import org.dorraren.mamafan.activity.moudle2.PayCodeActivity;
import org.dorraren.mamafan.activity.moudle2.SelectAddressActivity_2;
import org.dorraren.mamafan.activity.moudle2.YunQiAcitivity;
import org.dorraren.mamafan.activity.moudle2.knowledgeBaseActivity;
import org.dorraren.mamafan.activity.moudle2.payActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;

/** The mama-college tab (妈妈学院), the pages it opens, activation and the address picker. */
public class CollegeTabTest extends M2Case {

	/** The college tab with its lessons loaded; returns the list (row 0 is the header). */
	ListView college(MainActivity main) {
		// Waits for five rows; row 0 is the header, so clicking it starts nothing.
		return rows(main, R.id.lv_hot, 5);
	}

	static View head(ListView lv) {
		// Gets the header through the adapter at position 0, so its buttons can be clicked without
		// any layout.
		return lv.getAdapter().getView(0, null, lv);
	}

	@Test
	public void collegeTabListsHotLessonsAndOpensItsEntries() {
		mama(20);
		MainActivity main = tab(R.id.rb_main_college);
		ListView lv = college(main);
		clickRow(lv, 0);
		noneStarted(main);
		clickRow(lv, 2);
		Intent lesson = nextStarted(main);
		assertEquals(DeliveryCourseDetail.class.getName(), lesson.getComponent().getClassName());
		// Row 2 is lesson 301.
		assertEquals("301", lesson.getStringExtra("lessonId"));
		// The banner widget holds a pager as its first child; the test waits until that pager has
		// its one banner.
		ViewGroup pager = (ViewGroup) ((ViewGroup) head(lv).findViewById(R.id.indicator_default_circle)).getChildAt(0);
		waitFor(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).performClick();
		assertTrue(nextStarted(main).getStringExtra("url").endsWith("/html/delivery/banner.html"));
		head(lv).findViewById(R.id.iv_moni).performClick();
		assertStarted(main, DeliverToolNewActivity.class);
	}

	@Test
	public void antenatalTrainingOverviewShowsBothGroups() {
		mama(20);
		MainActivity main = tab(R.id.rb_main_college);
		head(college(main)).findViewById(R.id.iv_jiantong).performClick();
		Activity overview = follow(main, AntenataTrainlActivity.class);
		RecyclerView rv = (RecyclerView) overview.findViewById(R.id.lv_list);
		// Row 0 and row 2 hold the titles of the two training groups.
		assertEquals("宫缩时减痛训练", ((TextView) row(rv, 0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("宫缩时放松训练", ((TextView) row(rv, 2).findViewById(R.id.tv_title)).getText().toString());
		// Tapping row 2 opens the course 肌肉放松.
		tap(rv, 2);
		assertEquals("肌肉放松", text(follow(overview, CourseDetailsActivity.class), R.id.tv_name));
	}

	@Test
	public void knowledgeBaseShowsItsThreeTabs() {
		mama(20);
		MainActivity main = tab(R.id.rb_main_college);
		head(college(main)).findViewById(R.id.tv_whole1).performClick();
		knowledgeBaseActivity kb = follow(main, knowledgeBaseActivity.class);
		Map<String, ListView> tabs = new HashMap<>();
		// Each tab's fragment loads its list on its own. The test waits until all three have a
		// list with an adapter, keyed by each fragment's "position" argument.
		waitFor(() -> {
			for (Fragment f : kb.getSupportFragmentManager().getFragments()) {
				ListView lv = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_view);
				if (lv != null && lv.getAdapter() != null) {
					tabs.put(f.getArguments().getString("position"), lv);
				}
			}
			return tabs.size() == 3;
		});
		assertEquals("备孕营养", title(tabs.get("备孕"), 0));
		assertEquals("孕期运动", title(tabs.get("孕期"), 0));
		assertEquals("新生儿护理", title(tabs.get("育儿"), 0));
		clickRow(tabs.get("孕期"), 1);
		// Row 1 of the 孕期 tab is lesson 402.
		assertEquals("402", nextStarted(kb).getStringExtra("lessonId"));
	}

	static String title(ListView lv, int row) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void prePregnancyAndParentingPagesListTheirLessons() {
		mama(20);
		MainActivity main = tab(R.id.rb_main_college);
		ListView lv = college(main);
		head(lv).findViewById(R.id.ll_beiyun).performClick();
		Activity prepare = follow(main, BeiYunAcitivity.class);
		assertEquals("备孕", text(prepare, R.id.message_title));
		// The 备孕 page waits for three rows; row 0 starts nothing, and row 2 is lesson 302.
		ListView lessons = rows(prepare, R.id.lv_beiyun, 3);
		clickRow(lessons, 0);
		noneStarted(prepare);
		clickRow(lessons, 2);
		assertEquals("302", nextStarted(prepare).getStringExtra("lessonId"));
		head(lv).findViewById(R.id.ll_yuer).performClick();
		// ll_yuer opens the same page class with the parenting lessons; there, row 1 is lesson
		// 501.
		Activity parenting = follow(main, BeiYunAcitivity.class);
		clickRow(rows(parenting, R.id.lv_beiyun, 3), 1);
		assertEquals("501", nextStarted(parenting).getStringExtra("lessonId"));
	}

	@Test
	public void pregnancyPageOpensFetalEducationAndTheMamaClassroom() {
		mama(20);
		MainActivity main = tab(R.id.rb_main_college);
		head(college(main)).findViewById(R.id.ll_yunqi).performClick();
		Activity yunqi = follow(main, YunQiAcitivity.class);
		RecyclerView taijiao = (RecyclerView) yunqi.findViewById(R.id.lv_taijiao);
		row(taijiao, 0).findViewById(R.id.ll_item).performClick();
		// The fetal-education list has four items; the first opens MuseActivity with knowId 11 and
		// day 140.
		assertEquals(4, taijiao.getAdapter().getItemCount());
		Intent muse = nextStarted(yunqi);
		assertEquals(MuseActivity.class.getName(), muse.getComponent().getClassName());
		assertEquals("11", muse.getStringExtra("knowId"));
		assertEquals("140", muse.getStringExtra("day"));
		// rl_fenmian switches to the delivery list; idle lets its rows lay out.
		yunqi.findViewById(R.id.rl_fenmian).performClick();
		idle();
		RecyclerView fenmian = (RecyclerView) yunqi.findViewById(R.id.lv_fenmian);
		row(fenmian, 1).findViewById(R.id.ll_item).performClick();
		assertEquals("201", nextStarted(yunqi).getStringExtra("lessonId"));
		// Row 0 of the delivery list holds the entry to the mama classroom, whose row 2 is lesson
		// 203.
		row(fenmian, 0).findViewById(R.id.iv_mama_classroom).performClick();
		Activity room = follow(yunqi, MamaClassroomActivity.class);
		row((RecyclerView) room.findViewById(R.id.lv_mamaclass), 2).findViewById(R.id.ll_item).performClick();
		assertEquals("203", nextStarted(room).getStringExtra("lessonId"));
	}

	@Test
	public void activationCodeIsRefused() {
		mama(20);
		Activity code = open(PayCodeActivity.class);
		code.findViewById(R.id.btn_activate).performClick();
		// An empty code is turned down with a toast before anything is sent.
		assertEquals(app().getString(R.string.jihuoma_not_empty), toast());
		((EditText) code.findViewById(R.id.et_code)).setText("MMF-2026-0001");
		code.findViewById(R.id.btn_activate).performClick();
		waitFor(() -> "激活码无效".equals(toast()));
		assertFalse((Boolean) SPUtils.get(app(), "code_state", false));
		assertFalse(code.isFinishing());
	}

	@Test
	public void purchaseActivatesOnlyWhenPaid() {
		JsonObject user = mama(20);
		Activity code = open(PayCodeActivity.class);
		code.findViewById(R.id.btn_buy).performClick();
		// The payment here ends cancelled, as the toast shows, so neither the stored code_state
		// nor the server's codeState changes.
		payResult(follow(code, payActivity.class));
		waitFor(() -> "cancel".equals(toast()));
		assertFalse((Boolean) SPUtils.get(app(), "code_state", false));
		assertEquals("0", user.get("codeState").getAsString());
		// Only activate sets the server's codeState to 1.
		activate();
		assertEquals("1", user.get("codeState").getAsString());
	}

	@Test
	public void addressPickerFallsBackToTheSavedPlace() {
		// The place saved locally before the picker opens is the address that gets returned.
		SPUtils.put(app(), "location_desc", "人民路100号");
		SPUtils.put(app(), "location_city", "上海");
		Activity pick = open(SelectAddressActivity_2.class);
		((SearchView) pick.findViewById(R.id.sv)).setQuery("医院", true);
		idle();
		ListView lv = rows(pick, R.id.lv, 1);
		clickRow(lv, 0);
		// The one row returns result code 3 with the saved address and closes the picker.
		assertEquals(3, shadowOf(pick).getResultCode());
		assertEquals("人民路100号", shadowOf(pick).getResultIntent().getStringExtra("address"));
		assertTrue(pick.isFinishing());
	}
}
