/*
 * Covers the circle screens: joining circles from the topic and same-age pages, pinning and
 * quitting them on the mine page, then reading a topic's posts, replying to a post and collecting
 * it. page finds the CircleFragment inside CircleActivity, waits for the child page of the
 * requested class, then waits for a list with enough rows, so no list is read before it has
 * filled. Rows are addressed one adapter position on, hence row + 1 in tapIn and position 1 in the
 * item clicks. Screens are reopened afterwards to check that joins, replies and collections were
 * kept.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.CircleFragment;
import org.dorraren.mamafan.activity.moudle3.MineInCircleFragment;
import org.dorraren.mamafan.activity.moudle3.PostDetailActivity;
import org.dorraren.mamafan.activity.moudle3.PostsActivity;
import org.dorraren.mamafan.activity.moudle3.SameAgeInCircleFragment;
import org.dorraren.mamafan.activity.moudle3.TopicActivity;
import org.dorraren.mamafan.activity.moudle3.TopicInCircleFragment;
import org.dorraren.mamafan.activity.personcenter.CircleActivity;
import org.junit.Test;

/** Circles: joining, pinning and quitting; a topic's posts, a post, its replies and collecting it. */
public class CircleTest extends M3Case {

	/** The list of the circle page of the given class, once it shows n rows. */
	private static ListView page(CircleActivity circles, Class<? extends Fragment> type, int n) {
		// The first fragment of CircleActivity is the CircleFragment that hosts the pages as child
		// fragments.
		CircleFragment host = (CircleFragment) circles.getSupportFragmentManager().getFragments().get(0);
		// Child pages can appear after the host, so the lookup waits until one of the wanted class
		// exists.
		waitFor(() -> host.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		Fragment f = host.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
		// The list must hold at least n rows, so a page that is still loading is not returned.
		waitFor(() -> first(f.getView(), ListView.class, l -> count(l) >= n) != null);
		return first(f.getView(), ListView.class, l -> count(l) >= n);
	}

	private static void tapIn(ListView list, int row, int id) {
		// Row 0 is adapter position 1; the row view is built fresh by the adapter, with no view to
		// reuse, before its button is clicked.
		list.getAdapter().getView(row + 1, null, list).findViewById(id).performClick();
	}

	/** Joins the first circle of the list, waiting for its answer (the joins stay in order). */
	private static void join(ListView list) {
		tapIn(list, 0, R.id.iv_add);
		waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.iv_subtract).getVisibility() == View.VISIBLE);
	}

	@Test
	public void circlesAreJoinedPinnedAndQuit() {
		mama();
		CircleActivity circles = open(CircleActivity.class);
		join(page(circles, TopicInCircleFragment.class, 1));
		join(page(circles, SameAgeInCircleFragment.class, 1));
		CircleActivity again = open(CircleActivity.class);
		// The two joins above give the mine page exactly two circles, with 孕期饮食 in row 0.
		ListView mine = page(again, MineInCircleFragment.class, 2);
		assertTrue(texts(mine.getAdapter().getView(1, null, mine)).contains("孕期饮食"));
		// The row button opens a sheet; pinning row 0 turns that row's button INVISIBLE, which the
		// wait checks.
		tapIn(mine, 0, R.id.iv_quit);
		FranklyTest.clickSheetItem("置顶圈子");
		waitFor(() -> mine.getAdapter().getView(1, null, mine).findViewById(R.id.iv_quit).getVisibility() == View.INVISIBLE);
		// Row 1 is quit through the same sheet, leaving one circle, with 孕期饮食 still in row 0.
		tapIn(mine, 1, R.id.iv_quit);
		FranklyTest.clickSheetItem("退出圈子");
		waitFor(() -> count(mine) == 1);
		assertTrue(texts(mine.getAdapter().getView(1, null, mine)).contains("孕期饮食"));
	}

	@Test
	public void aTopicsPostIsReadRepliedToAndCollected() {
		mama();
		CircleActivity circles = open(CircleActivity.class);
		ListView topics = page(circles, TopicInCircleFragment.class, 1);
		// Position 1 is the first topic row, and clicking it opens that topic.
		topics.performItemClick(topics.getAdapter().getView(1, null, topics), 1, 1);
		TopicActivity topic = follow(circles, TopicActivity.class);
		// The topic's first fragment holds the post list, which must reach at least two rows.
		Fragment all = topic.getSupportFragmentManager().getFragments().get(0);
		waitFor(() -> first(all.getView(), ListView.class, l -> count(l) >= 2) != null);
		ListView posts = first(all.getView(), ListView.class, l -> count(l) >= 2);
		assertTrue(texts(posts.getAdapter().getView(1, null, posts)).contains("分享几道适合孕妈的汤"));
		posts.performItemClick(posts.getAdapter().getView(1, null, posts), 1, 1);
		PostDetailActivity post = follow(topic, PostDetailActivity.class);
		ListView replies = ((PullToRefreshListView) post.findViewById(R.id.list)).getRefreshableView();
		// The post starts with one reply.
		waitFor(() -> count(replies) == 1);
		post.findViewById(R.id.btn_publish).performClick();
		// An empty reply is refused with this toast.
		toast("回复内容不能为空!");
		((EditText) post.findViewById(R.id.et_content)).setText("我也想学");
		post.findViewById(R.id.btn_publish).performClick();
		// The input clears once the reply has been sent, which marks the send as handled.
		waitFor(() -> ((EditText) post.findViewById(R.id.et_content)).length() == 0);
		post.findViewById(R.id.rl_add_collect).performClick();
		toast("收藏成功");
		assertEquals(View.VISIBLE, post.findViewById(R.id.rl_cancel_collect).getVisibility());
		// opened again: the reply is listed and the post is collected
		PostDetailActivity again = open(PostDetailActivity.class, post.getIntent());
		ListView list = ((PullToRefreshListView) again.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> count(list) == 2);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("我也想学"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_cancel_collect).getVisibility());
		// the older post view lists it too, and its pull to refresh completes
		PostsActivity older = open(PostsActivity.class, new Intent(app(), PostsActivity.class).putExtra("cId", post.getIntent().getStringExtra("id")));
		PullToRefreshListView ptr = (PullToRefreshListView) older.findViewById(R.id.lv_list);
		waitFor(() -> count(ptr.getRefreshableView()) == 2);
		// a pull: the list shows its spinner and calls the screen's refresh listener
		ptr.setRefreshing();
		older.onRefresh(ptr);
		// The refresh completes through delayed posts, so the looper advances 100 ms per poll
		// until the list leaves the refreshing state.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !ptr.isRefreshing();
		});
	}
}
