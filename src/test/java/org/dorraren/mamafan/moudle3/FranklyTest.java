/*
 * Drives the 痛快说 screens end to end against the local MamaServer. Each test signs in with mama(),
 * opens FranklyActivity from the main screen, and waits for the feed fragments to fill. It then
 * taps through to a post, a column, the publish screen or a user's homepage, and checks rows,
 * toasts and the next activity. Results written to the server (a like, a reply, a post, a follow)
 * are checked by opening a fresh screen that reads them back. feed and visible turn the
 * asynchronous lists and nested visibility into plain waits and booleans.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.ColumnArticleActivity;
import org.dorraren.mamafan.activity.moudle3.FranklyActivity;
import org.dorraren.mamafan.activity.moudle3.FranklyDetailActivity;
import org.dorraren.mamafan.activity.moudle3.HomepageActivity;
import org.dorraren.mamafan.activity.moudle3.PostTopicActivity;
import org.dorraren.mamafan.widget.ActionSheetDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 痛快说: the feeds, likes, replies, a doctor's column, publishing and a user's homepage. */
public class FranklyTest extends M3Case {

	/**
	 * Reaching the screen through the main screen's entry also checks that the entry starts
	 * FranklyActivity.
	 */
	private FranklyActivity frankly() {
		MainActivity main = findTab();
		main.findViewById(R.id.ll_frankly).performClick();
		return follow(main, FranklyActivity.class);
	}

	/** The feed list of page i (0 实名动态, 1 匿名痛快说), once it shows n rows. */
	private static ListView feed(FranklyActivity f, int i, int n) {
		// The activity adds its two feed fragments asynchronously, so indexing them before both
		// exist would fail or pick the wrong page.
		waitFor(() -> f.getSupportFragmentManager().getFragments().size() == 2);
		ListView list = (ListView) f.getSupportFragmentManager().getFragments().get(i).getView()
				.findViewById(R.id.load_more_small_image_list_view);
		waitFor(() -> count(list) >= n);
		return list;
	}

	@Test
	public void feedsShowRealNameAndAnonymousPostsAndALikeCounts() {
		mama();
		FranklyActivity f = frankly();
		ListView real = feed(f, 0, 2);
		// Positions 1 and 2 hold the two posts that feed waited for; every test in this class
		// reads posts from position 1 upward, never from 0.
		assertTrue(texts(real.getAdapter().getView(1, null, real)).contains("孕晚期要注意数胎动"));
		assertTrue(texts(real.getAdapter().getView(2, null, real)).contains("小雨妈妈"));
		ListView anonymous = feed(f, 1, 1);
		assertEquals(1, count(anonymous));
		assertTrue(texts(anonymous.getAdapter().getView(1, null, anonymous)).contains("宝宝夜里总醒"));
		// The like re-renders the row, so each poll asks the adapter for a fresh view of position
		// 2 rather than reusing the clicked one.
		real.getAdapter().getView(2, null, real).findViewById(R.id.tv_zan).performClick();
		waitFor(() -> "1".equals(((TextView) real.getAdapter().getView(2, null, real).findViewById(R.id.tv_zan)).getText().toString()));
		// a second like of the same post is refused by the server
		real.getAdapter().getView(2, null, real).findViewById(R.id.tv_zan).performClick();
		// The refusal shows only as this toast; the test does not check the count again.
		toast("已经赞过了");
	}

	/** Whether the view and its parents up to the row are visible. */
	private static boolean visible(View v, View row) {
		// Walks up the parents from v and stops at row without checking row itself; any hidden
		// view on the way counts. v must lie inside row, or the walk reaches a null parent.
		for (; v != row; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void anAnonymousPostHidesItsAuthorInTheFeedAndOpened() {
		mama();
		FranklyActivity f = frankly();
		ListView anonymous = feed(f, 1, 1);
		View row = anonymous.getAdapter().getView(1, null, anonymous);
		// In an anonymous row, neither tv_name nor tv_yunqi may be visible through its parents.
		assertFalse(visible(row.findViewById(R.id.tv_name), row) || visible(row.findViewById(R.id.tv_yunqi), row));
		tap(anonymous, 1);
		FranklyDetailActivity detail = follow(f, FranklyDetailActivity.class);
		// The detail list sits inside a PullToRefreshListView; the inner refreshable ListView is
		// the one that holds the adapter.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) detail.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		View post = list.getAdapter().getView(1, null, list);
		assertFalse(visible(post.findViewById(R.id.tv_name), post) || visible(post.findViewById(R.id.tv_yunqi), post));
		// The poster is shown only through this label with a number, not by name.
		assertEquals("匿名发布者：100102", ((TextView) post.findViewById(R.id.tv_niming)).getText().toString());
	}

	@Test
	public void aPostIsReadAndRepliedTo() {
		mama();
		FranklyActivity f = frankly();
		ListView real = feed(f, 0, 2);
		tap(real, 2);
		FranklyDetailActivity detail = follow(f, FranklyDetailActivity.class);
		ListView replies = ((com.handmark.pulltorefresh.library.PullToRefreshListView) detail.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> replies.getAdapter() != null);
		detail.findViewById(R.id.btn_publish).performClick();
		// An empty reply is refused with this toast before anything is sent.
		toast("回复内容不能为空!");
		((EditText) detail.findViewById(R.id.et_content)).setText("恭喜恭喜");
		detail.findViewById(R.id.btn_publish).performClick();
		toast("回复成功");
		// The new reply is expected one position above the last adapter position, not at the end.
		assertTrue(texts(replies.getAdapter().getView(replies.getAdapter().getCount() - 2, null, replies)).contains("恭喜恭喜"));
		// the feed shows the reply under the post once reloaded
		FranklyActivity again = open(FranklyActivity.class);
		ListView list = feed(again, 0, 2);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("测试妈妈: 恭喜恭喜"));
	}

	@Test
	public void aDoctorsColumnIsSubscribed() {
		mama();
		FranklyActivity f = frankly();
		ListView real = feed(f, 0, 2);
		tap(real, 1);
		ColumnArticleActivity column = follow(f, ColumnArticleActivity.class);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) column.findViewById(R.id.list)).getRefreshableView();
		// Position 1 is read next, so the wait needs more than one adapter row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		Button subscribe = (Button) list.getAdapter().getView(1, null, list).findViewById(R.id.bt_captcha);
		subscribe.performClick();
		waitFor(() -> "已订阅".equals(subscribe.getText().toString()));
		// Once subscribed, the button shows 已订阅 and is disabled.
		assertFalse(subscribe.isEnabled());
	}

	@Test
	public void aPostIsPublishedWithAPhoto() throws Exception {
		mama();
		FranklyActivity f = frankly();
		f.findViewById(R.id.tv_publish).performClick();
		Intent publishIntent = nextStarted(f);
		// Publishing from this screen carries sayType "1" to PostTopicActivity.
		assertEquals("1", publishIntent.getStringExtra("sayType"));
		PostTopicActivity publish = open(PostTopicActivity.class, publishIntent);
		// Set before the tap, so the photo path sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		publish.findViewById(R.id.ib_posts0).performClick();
		clickSheetItem("拍照");
		Intent camera = shadowOf(publish).getNextStartedActivity();
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes an 8×8 PNG
		// there, as a camera would, then returns RESULT_OK for that intent.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output file's folder may not exist yet in the test file system.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		// file1 becomes visible once the taken photo is attached.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.file1).getVisibility());
		publish.findViewById(R.id.ib_posts).performClick();
		toast("内容不能为空!");
		((EditText) publish.findViewById(R.id.et_content)).setText("今天产检一切正常");
		publish.findViewById(R.id.ib_posts).performClick();
		toast("发帖成功！");
		// The feed now holds three posts, and the new one must come first at position 1, with the
		// text and the poster's name.
		ListView real = feed(open(FranklyActivity.class), 0, 3);
		String row = texts(real.getAdapter().getView(1, null, real));
		assertTrue(row, row.contains("今天产检一切正常") && row.contains("测试妈妈"));
		// The new post's row holds a grid with exactly the one attached photo.
		android.widget.GridView photos = first(real.getAdapter().getView(1, null, real), android.widget.GridView.class, g -> true);
		assertEquals(1, photos.getAdapter().getCount());
	}

	@Test
	public void aUsersHomepageIsOpenedAndFollowed() {
		mama();
		FranklyActivity f = frankly();
		ListView real = feed(f, 0, 2);
		// Tapping a post's avatar opens the poster's homepage.
		real.getAdapter().getView(2, null, real).findViewById(R.id.iv_photo).performClick();
		HomepageActivity home = follow(f, HomepageActivity.class);
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("小雨妈妈"));
		Button follow = (Button) home.findViewById(R.id.bt_captcha);
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		// A second homepage opened with the same intent must show 已关注 too, so the follow was kept
		// on the server.
		HomepageActivity again = open(HomepageActivity.class, home.getIntent());
		waitFor(() -> "已关注".equals(((Button) again.findViewById(R.id.bt_captcha)).getText().toString()));
		// re-created (turned), the homepage's posts come back
		ListView posts = rows(first(again.findViewById(R.id.pager), ListView.class, l -> l.getId() == R.id.list_view), 1);
		// The re-created homepage must list as many posts as the one before turning.
		HomepageActivity turned = recreated();
		rows(first(turned.findViewById(R.id.pager), ListView.class, l -> l.getId() == R.id.list_view), count(posts));
	}

	/** Taps an item of the action sheet on screen. */
	static void clickSheetItem(String text) {
		// The action sheet shows as a dialog, so the item is the TextView with this text in the
		// latest dialog's view tree.
		View item = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
				t -> text.equals(t.getText().toString()));
		item.performClick();
	}
}
