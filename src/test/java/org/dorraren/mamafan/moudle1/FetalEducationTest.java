/*
 * Tests the fetal-education tab of MainActivity and the screens it opens, against the server the
 * app talks to. Most tests first call pregnantUser, which logs in a user on day 101 of the
 * pregnancy, and then open the tab through taegyoTab, which waits for the carousel and the course
 * grid. Each tap is checked by reading the next started intent, or by opening that intent with
 * open when the new screen itself is tested. The lesson and otherLesson helpers chain these steps,
 * so the favourite and homework tests start from a music lesson that has loaded. To return to an
 * earlier screen, a test cycles its controller in started so the screen reloads.
 */
package org.dorraren.mamafan.moudle1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mamaserver.MamaServer;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle1.CourseCustomization;
import org.dorraren.mamafan.activity.moudle1.JourActivity;
import org.dorraren.mamafan.activity.moudle1.MoreResourceActivity;
import org.dorraren.mamafan.activity.moudle1.MuseActivity;
import org.dorraren.mamafan.activity.moudle1.YunQiTestActivity;
import org.dorraren.mamafan.activity.moudle1.YunQiTestIndexActivity;
import org.dorraren.mamafan.activity.moudle1.customActivity;
import org.dorraren.mamafan.activity.moudle1.talkActivity;
import org.dorraren.mamafan.activity.personcenter.AtlasActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
/** The fetal-education tab (胎教) and the screens it opens. */
public class FetalEducationTest extends TabTestCase {

	@Test
	public void countdownShowsWeekDayAndDaysLeft() {
		pregnantUser();
		MainActivity main = taegyoTab();
		// Day 101 reads as week 14, day 3, because 14 × 7 + 3 = 101.
		assertEquals("孕 14 周 3 天距出生还有  ", text(main, R.id.tv_pregnancy));
		// The days left come from the due date ("ycq") that pregnantUser stores 179 days after
		// today.
		assertEquals("179", text(main, R.id.tv_pregnancy_day));
	}

	@Test
	public void todaysItemsOpenLessonDiaryAndSelfieVideo() {
		pregnantUser();
		MainActivity main = taegyoTab();
		// tap swipes the carousel until a page holds this text. The intent carries knowId 11 and
		// the day, 101, both as strings.
		tap(main, "音乐胎教");
		Intent lesson = nextStarted(main);
		assertEquals(MuseActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("11", lesson.getStringExtra("knowId"));
		assertEquals("101", lesson.getStringExtra("day"));
		tap(main, "日记");
		assertEquals(JourActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// The selfie-video item opens talkActivity, not a lesson, and flags a single video with
		// oneVideo "1".
		tap(main, "自拍小视频");
		Intent video = nextStarted(main);
		assertEquals(talkActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("1", video.getStringExtra("oneVideo"));
		assertEquals("14", video.getStringExtra("knowId"));
	}

	@Test
	public void chosenFiveCoursesFillTheGrid() {
		pregnantUser();
		MainActivity main = taegyoTab();
		GridView grid = main.findViewById(R.id.gridview);
		// Six cells: five chosen courses plus a last cell, at position 5, that opens
		// CourseCustomization.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 5, 0);
		CourseCustomization choose = open(CourseCustomization.class, nextStarted(main));
		GridView all = choose.findViewById(R.id.gv_gridview);
		// The customisation screen has loaded once all seven courses are laid out as children.
		waitFor(() -> all.getChildCount() == 7);
		// Selects five of the seven courses, skipping positions 0 and 4. The screen accepts
		// exactly five (see fewerThanFiveCoursesAreNotSaved).
		for (int i : new int[] { 1, 2, 3, 5, 6 }) {
			all.getChildAt(i).findViewById(R.id.rl_rl).performClick();
		}
		// Going back with five courses selected saves the choice and shows a toast.
		choose.onBackPressed();
		waitFor(() -> "课程已选择".equals(ShadowToast.getTextOfLatestToast()));
		// started.get(0) is the MainActivity controller. Pausing, stopping, starting and resuming
		// it makes the tab reload the saved choice into the grid.
		started.get(0).pause().stop().start().resume();
		// cell builds each cell through the adapter's getView, so the value read follows the
		// adapter's data, not the views already on screen.
		waitFor(() -> "告别焦虑".equals(cell(grid, 4)));
		assertEquals("缓解疼痛", cell(grid, 0));
	}

	@Test
	public void fewerThanFiveCoursesAreNotSaved() {
		pregnantUser();
		CourseCustomization choose = open(CourseCustomization.class);
		GridView all = choose.findViewById(R.id.gv_gridview);
		waitFor(() -> all.getChildCount() == 7);
		// Selects only one course, then tries to leave.
		all.getChildAt(0).findViewById(R.id.rl_rl).performClick();
		choose.findViewById(R.id.ib_back).performClick();
		assertEquals("请选择五门课程!", ShadowToast.getTextOfLatestToast());
		// With fewer than five courses selected, back shows a toast and the screen stays open.
		assertFalse(choose.isFinishing());
	}

	@Test
	public void selfTestShowsItsResultAndRecommendsACourse() {
		pregnantUser();
		MainActivity main = taegyoTab();
		// For a logged-in user bt_on starts the self test. Without a login it shows a dialog
		// instead (see selfTestNeedsLogIn).
		main.findViewById(R.id.bt_on).performClick();
		YunQiTestActivity test = open(YunQiTestActivity.class, nextStarted(main));
		// The fifth question's title shows once all the questions have arrived.
		waitFor(() -> text(test, R.id.role_title).equals("5.对当妈妈有信心吗？"));
		// One answer for each of the five questions. These answers give a score of 80, which the
		// result page passes in its web view URL, and a recommendation of 平稳情绪.
		for (int id : new int[] { R.id.yun_tu_1, R.id.sleep_2, R.id.qingxu_3, R.id.run1, R.id.role1 }) {
			test.findViewById(id).performClick();
		}
		test.findViewById(R.id.see_result).performClick();
		YunQiTestIndexActivity result = open(YunQiTestIndexActivity.class, nextStarted(test));
		assertEquals("平稳情绪", text(result, R.id.yun_qi_index_course_text));
		assertTrue(shadowOf((WebView) result.findViewById(R.id.yunqi_test_index_img)).getLastLoadedUrl().endsWith("score=80"));
		// Once a result exists, the same button leads straight to the result screen.
		main.findViewById(R.id.bt_on).performClick();
		assertEquals(YunQiTestIndexActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void selfTestNeedsLogIn() {
		// pregnantUser is not called, so no one is logged in.
		MainActivity main = taegyoTab();
		main.findViewById(R.id.bt_on).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ljdl));
	}

	@Test
	public void customisedCoursePlaysAndReportsOnLeaving() {
		pregnantUser();
		MainActivity main = taegyoTab();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		customActivity course = open(customActivity.class, nextStarted(main));
		waitFor(() -> text(course, R.id.message_title).equals("安眠"));
		assertEquals("摇篮曲", text(course, R.id.tv_song));
		course.findViewById(R.id.btn_play).performClick();
		// 01:01 is the 61000 ms length that pregnantUser's media-info provider reports for every
		// source.
		waitFor(() -> text(course, R.id.totalTime_tv).equals("01:01"));
		// The back key goes through onKeyDown, the path that reports the progress and finishes the
		// screen.
		course.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(course.isFinishing());
	}

	@Test
	public void eachCourseReportsItsOwnProgress() {
		pregnantUser();
		// A thread-safe list, because the server handler may add reports from its own thread while
		// the test reads the size.
		List<String> sent = new CopyOnWriteArrayList<>();
		// the server only stores the reports: keep them here instead
		server.on("orderCntApi", req -> {
			// is_finish holds the time played, in milliseconds, as the final assertion reads it.
			sent.add(MamaServer.text(req, "is_finish"));
			return null;
		});
		MainActivity main = taegyoTab();
		// 60 s on the second course, then 5 s on the first
		for (int seconds : new int[] { 60, 5 }) {
			((GridView) main.findViewById(R.id.gridview)).performItemClick(null, seconds / 60, 0);
			customActivity course = open(customActivity.class, nextStarted(main));
			// The song name appears once the course has loaded.
			waitFor(() -> !text(course, R.id.tv_song).isEmpty());
			course.findViewById(R.id.btn_play).performClick();
			// Advances the main looper's clock, so the player counts this many seconds of
			// playback.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
			// Counts the earlier reports, so the wait below catches the one sent on leaving.
			int before = sent.size();
			course.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitFor(() -> sent.size() > before);
		}
		// the player reports every half second
		assertEquals(5000, Integer.parseInt(sent.get(1)), 600);
	}

	/** Today's music lesson, opened from the carousel. */
	MuseActivity lesson() {
		// Opens the tab and taps today's music lesson in the carousel.
		MainActivity main = taegyoTab();
		tap(main, "音乐胎教");
		return lesson(nextStarted(main));
	}

	MuseActivity lesson(Intent intent) {
		// Opens the lesson from the given intent and waits for its title, 小星星, so callers get a
		// loaded screen.
		MuseActivity muse = open(MuseActivity.class, intent);
		waitFor(() -> text(muse, R.id.message_title).equals("小星星"));
		return muse;
	}

	@Test
	public void lessonPlaysItsMusicAndShowsItsPictures() {
		pregnantUser();
		MuseActivity muse = lesson();
		// Today's lesson starts on its first track.
		assertEquals("小星星", text(muse, R.id.tv_song));
		muse.findViewById(R.id.btn_play).performClick();
		waitFor(() -> text(muse, R.id.totalTime_tv).equals("01:01"));
		// Play-next moves to the second track of the same lesson.
		muse.findViewById(R.id.btn_playNext).performClick();
		assertEquals("小星星（钢琴）", text(muse, R.id.tv_song));
		muse.findViewById(R.id.tv_amglist).performClick();
		Intent atlas = nextStarted(muse);
		assertEquals(AtlasActivity.class.getName(), atlas.getComponent().getClassName());
		// The atlas is opened with the lesson's step text.
		assertEquals("跟着图片一起哼唱", atlas.getStringExtra("step"));
		muse.findViewById(R.id.ib_back).performClick();
		assertTrue(muse.isFinishing());
	}

	@Test
	public void lessonIsAddedToAndRemovedFromFavourites() {
		pregnantUser();
		MuseActivity muse = lesson();
		// ll_collect toggles the favourite; the label switches between 收藏 and 已收藏 once the server
		// answers.
		muse.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> text(muse, R.id.tv_collect).equals("已收藏"));
		// A second screen from the same intent shows the favourite already set, so the state comes
		// from the server.
		MuseActivity again = lesson(muse.getIntent());
		assertEquals("已收藏", text(again, R.id.tv_collect));
		again.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> text(again, R.id.tv_collect).equals("收藏"));
	}

	@Test
	public void homeworkIsHandedInAndShownOnTheLesson() {
		pregnantUser();
		MuseActivity muse = lesson();
		muse.findViewById(R.id.ll_work).performClick();
		talkActivity talk = open(talkActivity.class, nextStarted(muse));
		// Sending empty homework shows a toast and stays open.
		talk.findViewById(R.id.tv_send).performClick();
		assertEquals("请先完成作业哦~", ShadowToast.getTextOfLatestToast());
		((EditText) talk.findViewById(R.id.et_content)).setText("宝宝你好");
		talk.findViewById(R.id.tv_send).performClick();
		// talk finishes only after the server has taken the homework.
		waitFor(talk::isFinishing);
		// started holds the main screen at index 0 and the lesson at index 1. Cycling the lesson
		// reloads it, and the homework shows in tv_mess.
		started.get(1).pause().stop().start().resume();
		waitFor(() -> text(muse, R.id.tv_mess).equals("宝宝你好"));
	}

	/** Another lesson of the same type (摇篮曲), opened from the lesson's list of all its music. */
	MuseActivity otherLesson(MuseActivity muse) {
		// iv_more lists all the music of the lesson's type.
		muse.findViewById(R.id.iv_more).performClick();
		MoreResourceActivity more = open(MoreResourceActivity.class, nextStarted(muse));
		ListView list = more.findViewById(R.id.lv_activity);
		// The list holds three entries; position 2 is 摇篮曲.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 2, 0);
		MuseActivity other = open(MuseActivity.class, nextStarted(more));
		waitFor(() -> text(other, R.id.message_title).equals("摇篮曲"));
		return other;
	}

	@Test
	public void anotherLessonIsFavouritedAfterTheFirst() {
		pregnantUser();
		MuseActivity muse = lesson();
		muse.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> text(muse, R.id.tv_collect).equals("已收藏"));
		// Favouriting a second lesson works after the first is already a favourite.
		MuseActivity other = otherLesson(muse);
		other.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> text(other, R.id.tv_collect).equals("已收藏"));
	}

	@Test
	public void allMusicOfALessonTypeOpensOneLesson() {
		pregnantUser();
		// This lesson is reached through MoreResourceActivity, not through today's carousel.
		MuseActivity other = otherLesson(lesson());
		// a lesson opened without today's list takes homework too
		other.findViewById(R.id.ll_work).performClick();
		talkActivity talk = open(talkActivity.class, nextStarted(other));
		((EditText) talk.findViewById(R.id.et_content)).setText("听过了");
		talk.findViewById(R.id.tv_send).performClick();
		waitFor(talk::isFinishing);
		// Index 3 of started is this second lesson: main, today's lesson and the resource list
		// come before it.
		started.get(3).pause().stop().start().resume();
		waitFor(() -> text(other, R.id.tv_mess).equals("听过了"));
	}

	@Test
	public void mascotGreetsWithTodaysAudio() {
		pregnantUser();
		// Downloads land in external storage, where the test checks for them by file name.
		File dir = Environment.getExternalStorageDirectory();
		taegyoTab();
		// The greeting file arrives first.
		waitFor(() -> new File(dir, "my_smileurl.mp3").exists());
		// the greeting plays once its download has arrived; the day's audio follows when it ends
		waitFor(() -> {
			// Each poll advances the clock 5 s, so the greeting can finish and the day's audio,
			// named after day 101, can be fetched.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return new File(dir, "101Knowday.mp3").exists();
		});
	}
}
