/*
 * Exercises the weekly prenatal-clip screens under Robolectric. Each test logs in a fresh user
 * through M3Case.mama() and opens CuttingActivity. From there it clicks views and follows the
 * activities they start, checking list rows, toasts and launch intents along the way.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.ClipComposeActivity;
import org.dorraren.mamafan.activity.moudle3.CuttingActivity;
import org.dorraren.mamafan.activity.moudle3.EditListActivity;
import org.dorraren.mamafan.activity.moudle3.EditTalkDetailActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;

/** Prenatal clips: one per week, everyone's clips, a clip's comments and praise, its author. */
public class ClipTest extends M3Case {

	/**
	 * Shared entry point: it logs in a new user and writes isFirstIn as false to SP before
	 * CuttingActivity opens, so both tests start from the same stored state.
	 */
	private CuttingActivity cutting() {
		mama();
		SPUtils.put(app(), "isFirstIn", false);
		return open(CuttingActivity.class);
	}

	@Test
	public void aWeeksClipIsMadePlayedAndDeleted() {
		CuttingActivity cutting = cutting();
		ListView weeks = (ListView) cutting.findViewById(R.id.cut_listview);
		// mama() puts the due date 140 days ahead, which is 20 weeks in on a 280-day count. The
		// week list is expected to hold exactly 20 rows, and the play URL below carries week=20.
		waitFor(() -> count(weeks) == 20);
		tap(weeks, 1);
		FranklyTest.clickSheetItem("一键生成胎教剪辑");
		// Generating the clip is asynchronous, so the test waits until row 1, rebuilt from the
		// adapter, shows today's ISO date.
		waitFor(() -> texts(weeks.getAdapter().getView(1, null, weeks)).contains(java.time.LocalDate.now().toString()));
		tap(weeks, 1);
		FranklyTest.clickSheetItem("播放");
		// nextStarted takes the intent the play item launched. Its URL extra is checked only by
		// suffix, so the host part does not matter.
		Intent play = nextStarted(cutting);
		assertEquals(ClipComposeActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("URL").endsWith("html/find/clip.html?week=20"));
		tap(weeks, 1);
		FranklyTest.clickSheetItem("删除");
		toast("删除剪辑成功!");
	}

	@Test
	public void everyonesClipsAreListedCommentedPraisedAndTheirAuthorShown() {
		CuttingActivity cutting = cutting();
		cutting.findViewById(R.id.bt_create).performClick();
		EditListActivity list = follow(cutting, EditListActivity.class);
		// The grid is searched twice because waitFor's lambda returns only a boolean. The GridView
		// is looked up again once it holds at least two cells.
		waitFor(() -> first(list.getWindow().getDecorView(), GridView.class, g -> g.getAdapter() != null && g.getAdapter().getCount() >= 2) != null);
		GridView hottest = first(list.getWindow().getDecorView(), GridView.class, g -> g.getAdapter() != null && g.getAdapter().getCount() >= 2);
		assertTrue(texts(hottest.getAdapter().getView(0, null, hottest)).contains("小雨妈妈"));
		hottest.getAdapter().getView(0, null, hottest).findViewById(R.id.edit_scale_image_view).performClick();
		ClipComposeActivity clip = follow(list, ClipComposeActivity.class);
		clip.findViewById(R.id.iv_photo).performClick();
		NearbyPeopleDetailActivity author = follow(clip, NearbyPeopleDetailActivity.class);
		waitFor(() -> "小雨妈妈".equals(((TextView) author.findViewById(R.id.tv_username)).getText().toString()));
		assertEquals("开心每一天", ((TextView) author.findViewById(R.id.tv_sign)).getText().toString());
		clip.findViewById(R.id.iv_comments).performClick();
		EditTalkDetailActivity talk = follow(clip, EditTalkDetailActivity.class);
		TextView praise = (TextView) talk.findViewById(R.id.comment_collect);
		waitFor(() -> "0".equals(praise.getText().toString()));
		// Sending with an empty box must be refused with a toast before the real comment is sent.
		talk.findViewById(R.id.to_send).performClick();
		toast("请输入内容");
		((EditText) talk.findViewById(R.id.comment_text)).setText("好可爱");
		talk.findViewById(R.id.to_send).performClick();
		ListView comments = (ListView) talk.findViewById(R.id.reply_list);
		waitFor(() -> count(comments) == 1);
		assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("好可爱"));
		talk.findViewById(R.id.to_collect).performClick();
		// Tapping collect must raise the praise count from the 0 read above to 1.
		waitFor(() -> "1".equals(praise.getText().toString()));
	}
}
