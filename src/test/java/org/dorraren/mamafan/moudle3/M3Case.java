package org.dorraren.mamafan.moudle3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;

import org.dorraren.mamafan.AppTestCase;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.SPUtils;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the discovery tests: a pregnant user in Beijing, opening screens, reading lists. */
abstract class M3Case extends AppTestCase {

	/**
	 * The server keeps state between tests, so each mama() takes a new id: 301, then 302, and so
	 * on.
	 */
	private static int users = 300;

	/** A new user 20 weeks pregnant (the server keeps posts and likes between tests), stored on the server and logged in near Beijing. */
	static JsonObject mama() {
		// Example: id 301 gives the userName "13900000301".
		String id = String.valueOf(++users), name = "13900000" + id;
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		user.addProperty("userName", name);
		user.addProperty("nickName", "测试妈妈");
		user.addProperty("stage", "1");
		user.addProperty("sex", "1");
		user.addProperty("city", "北京");
		// The due date is 140 days, or 20 weeks, ahead.
		LocalDate due = LocalDate.now().plusDays(140);
		// The server gets the due date's local midnight in epoch milliseconds.
		user.addProperty("birthday", String.valueOf(due.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		server.users.put(name, user);
		loggedIn(name, id);
		SPUtils.put(app(), "nickname", "测试妈妈");
		SPUtils.put(app(), "stage", "1");
		SPUtils.put(app(), "ycq", due.toString());
		// Near Beijing, so nearby lists put Beijing entries first.
		SPUtils.put(app(), "latitude", "39.90");
		SPUtils.put(app(), "longitude", "116.40");
		// Every media source plays as a 1000 ms clip with no preparation delay, so screens that
		// play sound don't fail under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return user;
	}

	/** The discovery tab of the main screen. */
	MainActivity findTab() {
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.rb_main_find).performClick();
		// Idle so the tab switch finishes before the caller reads the tab.
		idle();
		return main;
	}

	/** Waits until the list shows at least n rows (adapter items), then returns it. */
	static ListView rows(ListView list, int n) {
		// The adapter is null until the list is filled. This count includes header and footer
		// views, unlike count().
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
		return list;
	}

	/** The number of data rows of a list (without its header and footer views). */
	static int count(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		// Header and footer views are stripped by reading the wrapped adapter.
		if (a instanceof android.widget.HeaderViewListAdapter) {
			a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	/** Taps the list's row at position (a row view is built for it). */
	static void tap(ListView list, int position) {
		// A new row view (convertView null) is built, and its position is used as both position
		// and id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/** The texts of all TextViews in a view tree, joined. */
	static String texts(View v) {
		if (v instanceof TextView) {
			// Each text ends in "|" so neighbours stay apart, e.g. "王丽|北京妇产医院|".
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** The first view of the given type in a view tree whose test holds, or null. */
	static <V extends View> V first(View v, Class<V> type, java.util.function.Predicate<V> test) {
		// Depth-first; the root itself is checked before its children.
		if (type.isInstance(v) && test.test(type.cast(v))) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = first(((ViewGroup) v).getChildAt(i), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void toast(String text) {
		// Waits until the latest toast's whole text equals text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
