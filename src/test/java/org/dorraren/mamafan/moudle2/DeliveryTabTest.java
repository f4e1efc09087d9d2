/*
 * Drives the delivery tab of MainActivity and the screens it opens under Robolectric, checking
 * what each screen shows and which Intent it starts. Each test first sets up a pregnant user with
 * mama(week) from M2Case, which logs in user 90 and routes playback into the shared played list,
 * so that call comes before any screen opens. Screens are followed through nextStarted and follow,
 * and waits poll with waitFor because answers arrive asynchronously. Server state is read directly
 * with ask, using the same user id 90. Paid features need activate() after mama, and the
 * formal-delivery tests depend on the use count the server keeps for that user.
 */
package org.dorraren.mamafan.moudle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BreathingActivity;
import org.dorraren.mamafan.activity.login.LoginActivity;
import org.dorraren.mamafan.activity.moudle2.CourseDetailsActivity;
import org.dorraren.mamafan.activity.moudle2.DeliverToolNewActivity;
import org.dorraren.mamafan.activity.moudle2.DeliveryCourse;
import org.dorraren.mamafan.activity.moudle2.DeliveryCourseDetail;
import org.dorraren.mamafan.activity.moudle2.DeliveryDetailUrlActivity;
import org.dorraren.mamafan.activity.moudle2.DeliveryResultActivity;
import org.dorraren.mamafan.activity.moudle2.KnowledgeActivity;
import org.dorraren.mamafan.activity.moudle2.PayCodeActivity;
import org.dorraren.mamafan.activity.moudle2.TrainingListActivity;
import org.dorraren.mamafan.activity.moudle3.FranklyActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.widget.BleSelectDialog;
import org.junit.Test;
import android.app.Application;

/** The delivery tab (分娩) and the screens it opens. */
public class DeliveryTabTest extends M2Case {

	@Test
	public void deliveryTabShowsItsBannerAndOpensItsScreens() {
		// mama(20) puts the due date 280 − 20·7 = 140 days ahead, so the tab runs as a week-20
		// user without activation.
		mama(20);
		MainActivity main = tab(R.id.rb_main_delivery);
		// an unread new article lights the red dot; the price is kept
		waitFor(() -> Integer.valueOf(200).equals(SPUtils.get(app(), "price", 0)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_point).getVisibility());
		// The banner pages are the first child of the circle indicator, and the wait for three
		// children covers banner data arriving after the tab opens.
		ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator_default_circle)).getChildAt(0);
		waitFor(() -> pager.getChildCount() == 3);
		// Class names go into a set, so three pages that open two distinct screens pass: two pages
		// share one target and the set drops the duplicate.
		Set<String> opened = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			// The started intent is read right after each click, so each intent stays paired with
			// the page that was clicked.
			opened.add(nextStarted(main).getComponent().getClassName());
		}
		assertEquals(Set.of(DeliveryDetailUrlActivity.class.getName(), FranklyActivity.class.getName()), opened);
		// The first-start button opens the labour tool with type "0", while the formal runs
		// further down open the same screen with type "1".
		main.findViewById(R.id.btn_first_start).performClick();
		Intent simulated = nextStarted(main);
		assertEquals(DeliverToolNewActivity.class.getName(), simulated.getComponent().getClassName());
		assertEquals("0", simulated.getStringExtra("type"));
	}

	@Test
	public void knowledgeArticleOpensInTheWebPageAndClearsTheRedDot() throws IOException {
		mama(20);
		MainActivity main = tab(R.id.rb_main_delivery);
		main.findViewById(R.id.btn_konwledge).performClick();
		Activity list = follow(main, KnowledgeActivity.class);
		// rows waits until the knowledge list's adapter holds exactly two articles, so the getView
		// calls read loaded data.
		ListView lv = rows(list, R.id.load_more_small_image_list_view, 2);
		String first = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString();
		// The first title begins with U+FFFC, the object replacement character, ahead of the
		// words, so the expected text includes it.
		assertEquals("\uFFFC临产的三个信号", first);
		assertEquals("待产包清单", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_name)).getText().toString());
		clickRow(lv, 0);
		Activity page = follow(list, DeliveryDetailUrlActivity.class);
		// The WebView shadow records the last loaded URL; only the path suffix is compared, which
		// leaves the host to the test server.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl().endsWith("/html/delivery/knowledge1.html"));
		// Once the article has been read, the server's pindex answer for user 90 reports isRed as
		// false.
		assertEquals("false", ask("{\"pid\":\"pindex\",\"userId\":\"90\"}").getAsJsonObject("ret").get("isRed").getAsString());
	}

	@Test
	public void courseListOpensALesson() {
		mama(20);
		MainActivity main = tab(R.id.rb_main_delivery);
		main.findViewById(R.id.btn_course).performClick();
		Activity courses = follow(main, DeliveryCourse.class);
		// Row 1 of the three course rows must start a lesson with id 202 and type 2, which is
		// checked on the started intent.
		clickRow(rows(courses, R.id.load_more_small_image_list_view, 3), 1);
		Intent lesson = nextStarted(courses);
		assertEquals(DeliveryCourseDetail.class.getName(), lesson.getComponent().getClassName());
		assertEquals("202", lesson.getStringExtra("lessonId"));
		assertEquals("2", lesson.getStringExtra("lessonType"));
	}

	/**
	 * Opens a lesson directly by its id and returns only once the title text is non-empty, meaning
	 * the lesson details have been loaded and shown.
	 */
	Activity lesson(String id) {
		Activity a = open(DeliveryCourseDetail.class, new Intent(app(), DeliveryCourseDetail.class).putExtra("lessonId", id));
		waitFor(() -> !text(a, R.id.message_title).isEmpty());
		return a;
	}

	@Test
	public void freeAudioLessonPlaysAndItsShareReportsQqUnavailable() {
		mama(20);
		Activity a = lesson("201");
		assertEquals("分娩前的准备", text(a, R.id.message_title));
		assertEquals("认识产程", text(a, R.id.tv_tit1));
		a.findViewById(R.id.btn_play).performClick();
		waitPlayed("delivery/lesson.mp3");
		// The total time reads 00:30 because mama gives every media source a 30000 ms duration;
		// waitTicking advances the main looper 100 ms per poll so the player's delayed posts run.
		waitTicking(() -> text(a, R.id.totalTime_tv).equals("00:30"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_pause).getVisibility());
		a.findViewById(R.id.iv_share).performClick();
		// The share menu is a PopupWindow, found as the latest one shown for the application.
		PopupWindow share = shadowOf((Application) app()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.iv_qq_share).performClick();
		// The QQ share ends in the failure toast under the test.
		assertEquals("分享失败", toast());
	}

	@Test
	public void paidAudioLessonPlaysOnceActivated() {
		mama(20);
		Activity a = lesson("203");
		a.findViewById(R.id.btn_play).performClick();
		// Before activation, the play button starts PayCodeActivity instead of playing.
		assertStarted(a, PayCodeActivity.class);
		// activate waits for code_state to be true in shared preferences, after which the same
		// button plays the paid track.
		activate();
		a.findViewById(R.id.btn_play).performClick();
		waitPlayed("delivery/breath.mp3");
	}

	@Test
	public void freeVideoLessonOpensThePlayer() {
		mama(20);
		Activity a = lesson("401");
		a.findViewById(R.id.ib_v_play).performClick();
		// The video lesson hands playback to another app through an ACTION_VIEW intent whose data
		// is the video base followed by the file path.
		Intent view = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals(MainActivity.getVideo() + "delivery/exercise.mp4", view.getDataString());
	}

	@Test
	public void trainingListsOpenTheirDetails() {
		mama(20);
		MainActivity main = tab(R.id.rb_main_delivery);
		main.findViewById(R.id.btn_breathing).performClick();
		Activity painRelief = follow(main, TrainingListActivity.class);
		// tap sends a touch down and up to the middle of row 1, since RecyclerView rows are not
		// clicked through the list itself.
		tap((RecyclerView) painRelief.findViewById(R.id.lv_list), 1);
		Activity breathing = follow(painRelief, BreathingActivity.class);
		waitFor(() -> text(breathing, R.id.tv_name).equals("浅慢呼吸"));
		breathing.findViewById(R.id.btn_start).performClick();
		// Without activation, starting the breathing exercise asks for payment.
		assertStarted(breathing, PayCodeActivity.class);
		// main is still the same tab activity, so the second training list opens from it.
		main.findViewById(R.id.btn_focus).performClick();
		Activity relax = follow(main, TrainingListActivity.class);
		tap((RecyclerView) relax.findViewById(R.id.lv_list), 0);
		Activity course = follow(relax, CourseDetailsActivity.class);
		assertEquals("肌肉放松", text(course, R.id.tv_name));
		assertEquals("先绷紧再放松每一组肌肉。", text(course, R.id.tv_method));
	}

	/** Taps the formal-delivery button until the dialog holding this view shows (the quota answer comes on its own). */
	Dialog release(MainActivity main, int viewInDialog) {
		// The click is repeated on every poll because early clicks can come before the quota
		// answer; polling stops once the dialog holding the wanted view is showing.
		waitFor(() -> {
			main.findViewById(R.id.btn_release).performClick();
			return dialog() != null && dialog().isShowing() && dialog().findViewById(viewInDialog) != null;
		});
		return dialog();
	}

	@Test
	public void formalDeliveryNeedsLogInThenActivation() {
		// No mama call comes first, so nobody is logged in and the release dialog offers the
		// log-in view.
		MainActivity main = tab(R.id.rb_main_delivery);
		release(main, R.id.tv_ljdl).findViewById(R.id.tv_ljdl).performClick();
		assertStarted(main, LoginActivity.class);
		// Logged in as a week-37 user but not activated, the release button goes straight to
		// payment.
		mama(37);
		main.findViewById(R.id.btn_release).performClick();
		assertStarted(main, PayCodeActivity.class);
	}

	@Test
	public void formalLabourToolFollowsTheStagesAndRecordsAContraction() {
		mama(37);
		activate();
		MainActivity main = tab(R.id.rb_main_delivery);
		// Logged in and activated, the dialog shows the start view, which opens the labour tool.
		release(main, R.id.tv_shdl).findViewById(R.id.tv_shdl).performClick();
		Activity tool = follow(main, DeliverToolNewActivity.class);
		waitFor(() -> text(tool, R.id.tv_song).equals("海边的风"));
		assertTrue(text(tool, R.id.tv_message).startsWith("潜伏期"));
		// bt_ratio2 selects the 1-3 cm stage directly, which updates both the message and the
		// ratio label.
		tool.findViewById(R.id.bt_ratio2).performClick();
		waitFor(() -> text(tool, R.id.tv_message).startsWith("宫口开1-3厘米"));
		assertEquals("1-3cm", text(tool, R.id.tv_ratio));
		// a contraction: the pain music plays until the pain ends
		waitFor(() -> {
			tool.findViewById(R.id.ib_pain).performClick();
			return text(tool, R.id.tv_song).equals("呼吸节拍");
		});
		waitPlayed("delivery/breath.mp3");
		tool.findViewById(R.id.ib_nopain).performClick();
		waitFor(() -> text(tool, R.id.tv_song).equals("海边的风"));
		// the result screen reads the contractions once: let this one be stored first
		waitFor(() -> painNum().equals("1"));
		// Each next-process click moves one stage, from 1-3 to 3-6 and then to 6-10 cm, and each
		// message is awaited before the next click.
		for (String next : new String[] { "宫口开3-6厘米", "宫口开6-10厘米" }) {
			tool.findViewById(R.id.ib_next_process).performClick();
			waitFor(() -> text(tool, R.id.tv_message).startsWith(next));
		}
		// From 6-10 cm, one more click enters the second stage, which shows in the introduction
		// and the ratio label.
		tool.findViewById(R.id.ib_next_process).performClick();
		waitFor(() -> text(tool, R.id.tv_introduce).startsWith("第二产程"));
		assertEquals("第二产程", text(tool, R.id.tv_ratio_2));
		// Three further clicks run past the remaining stages and open the result screen.
		for (int stage = 0; stage < 3; stage++) {
			tool.findViewById(R.id.ib_next_process).performClick();
		}
		Activity result = follow(tool, DeliveryResultActivity.class);
		// The result shows the single contraction recorded above, which is why the painNum wait
		// had to come first.
		waitFor(() -> text(result, R.id.tv_painNum).equals("1"));
	}

	/**
	 * Reads painNum of the first fmFeedback entry in the server's p2004 answer for user 90. The
	 * IOException is rethrown unchecked so the method can be called inside a waitFor lambda.
	 */
	private static String painNum() {
		try {
			return ask("{\"pid\":\"p2004\",\"userId\":\"90\"}").getAsJsonObject("ret").getAsJsonArray("fmFeedback").get(0).getAsJsonObject().get("painNum").getAsString();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void formalDeliveryStopsWhenItsUsesAreSpent() throws IOException {
		mama(37);
		activate();
		// Three full formal runs: each opens the tool with type "1", clicks play until the pause
		// button shows, then leaves with the back key.
		for (int i = 0; i < 3; i++) {
			Activity tool = open(DeliverToolNewActivity.class, new Intent(app(), DeliverToolNewActivity.class).putExtra("type", "1"));
			waitFor(() -> text(tool, R.id.tv_song).equals("海边的风"));
			waitFor(() -> {
				tool.findViewById(R.id.btn_play).performClick();
				return tool.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE;
			});
			tool.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Polls the server until pchildbirthState for user 90 reads "0"; a failed request counts
		// as not yet, so polling continues.
		waitFor(() -> {
			try {
				return ask("{\"pid\":\"pchildbirthState\",\"userId\":\"90\"}").get("ret").getAsString().equals("0");
			} catch (IOException e) {
				return false;
			}
		});
		MainActivity main = tab(R.id.rb_main_delivery);
		// With no uses left, the release button shows an alert instead of the dialog, and clicks
		// repeat until the alert's message matches.
		waitFor(() -> {
			main.findViewById(R.id.btn_release).performClick();
			return "该功能次数已用完".equals(alert());
		});
	}

	@Test
	public void backKeyFromTrainingThatNeverPlayedKeepsTheFormalUses() throws Exception {
		mama(37);
		MainActivity main = tab(R.id.rb_main_delivery);
		main.findViewById(R.id.btn_first_start).performClick();
		Activity tool = follow(main, DeliverToolNewActivity.class);
		waitFor(() -> text(tool, R.id.tv_song).equals("海边的风"));
		tool.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The expected outcome is that nothing changes, so there is no condition to wait for; a
		// fixed pause gives any report time to reach the server before the count, still "3", is
		// read.
		Thread.sleep(500);
		assertEquals("3", ask("{\"pid\":\"pchildbirthState\",\"userId\":\"90\"}").get("ret").getAsString());
	}

	@Test
	public void bluetoothRemoteScanListsTheRemotesFound() {
		// mama(30) puts the due date 280 − 210 = 70 days ahead.
		mama(30);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// The shadow adapter is switched on so that the scan button goes on to the device dialog.
		shadowOf(bt).setEnabled(true);
		MainActivity main = tab(R.id.rb_main_delivery);
		main.findViewById(R.id.btn_first_start).performClick();
		Activity tool = follow(main, DeliverToolNewActivity.class);
		tool.findViewById(R.id.btn_scan).performClick();
		assertTrue(dialog() instanceof BleSelectDialog && dialog().isShowing());
		android.bluetooth.BluetoothDevice remote = bt.getRemoteDevice("20:C3:8F:8D:0A:B6");
		shadowOf(remote).setName("MMF-REMOTE");
		// Feeds one scan result, with signal −50 and an empty scan record, to the first LE scan
		// callback the adapter holds.
		shadowOf(bt).getLeScanCallbacks().iterator().next().onLeScan(remote, -50, new byte[0]);
		// hash_beans is a static map keyed by device name, so the found remote is looked up by its
		// name and checked by its address.
		assertEquals("20:C3:8F:8D:0A:B6", BleSelectDialog.hash_beans.get("MMF-REMOTE").getAddress());
	}

	@Test
	public void deliveryResultIsReportedOnceAndCanBeTestedAgain() {
		mama(37);
		Activity result = open(DeliveryResultActivity.class);
		waitFor(() -> text(result, R.id.tv_01).equals("恭喜您顺利诞下宝宝"));
		// A fresh result screen has no contractions stored, so the count reads 0.
		assertEquals("0", text(result, R.id.tv_painNum));
		result.findViewById(R.id.angry_btn3).performClick();
		// The feedback dialog's button reports the delivery type; after the success toast, the
		// heading shows that type.
		dialog().findViewById(R.id.btn_shun).performClick();
		waitFor(() -> "反馈成功!".equals(toast()));
		assertEquals("顺产", text(result, R.id.tv_01));
		// A second opening reads the stored result: the heading shows the type and the expression
		// panel is gone, so a result can be reported only once.
		Activity again = open(DeliveryResultActivity.class);
		waitFor(() -> text(again, R.id.tv_01).equals("顺产"));
		assertEquals(View.GONE, again.findViewById(R.id.rl_show_all_expression).getVisibility());
		again.findViewById(R.id.btn_try_aglin).performClick();
		// The confirm button is found by its text in the dialog's decor view rather than by an id.
		button(dialog().getWindow().getDecorView(), "确定").performClick();
		// Confirming a retest finishes this screen; the third opening starts again from the
		// congratulation text and stays open.
		waitFor(again::isFinishing);
		Activity third = open(DeliveryResultActivity.class);
		waitFor(() -> text(third, R.id.tv_01).equals("恭喜您顺利诞下宝宝"));
		assertFalse(third.isFinishing());
	}
}
