/*
 * Drives the personal-centre screens under Robolectric against the in-process server replacement.
 * Each test seeds users into server.users, directly or through call and homework, which send
 * commands as other screens would. It writes the SP keys a log-in leaves, opens screens with open,
 * click and follow, then checks both the views and the server-side JsonObjects, which server edits
 * change in place. Rows are read by building each row view from its adapter. One test deletes
 * seeded data, so it restarts the server in a finally block for the tests after it.
 */
package org.dorraren.mamafan.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import mamaserver.MamaServer;

import org.dorraren.mamafan.AppTestCase;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle3.MinActivity;
import org.dorraren.mamafan.activity.personcenter.ActivityItemActivity;
import org.dorraren.mamafan.activity.personcenter.MinKnowActivity;
import org.dorraren.mamafan.activity.personcenter.MinKnowItemActivity;
import org.dorraren.mamafan.activity.personcenter.MinPublishNoteActivity;
import org.dorraren.mamafan.activity.personcenter.NewMinNoteActivity;
import org.dorraren.mamafan.activity.personcenter.PhotoItemActivity;
import org.dorraren.mamafan.activity.personcenter.PublishActivity;
import org.dorraren.mamafan.activity.personcenter.TrendsListActivity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.activity.ChatAllHistoryFragment;
import org.dorraren.mamafan.activity.ContactlistFragment2;
import org.dorraren.mamafan.activity.login.NewRegisterPhoneActivity;
import org.dorraren.mamafan.activity.login.ReviseActivity;
import org.dorraren.mamafan.activity.login.SplashActivity;
import org.dorraren.mamafan.activity.login.UserActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.activity.personcenter.AboutActivity;
import org.dorraren.mamafan.activity.personcenter.AddContactActivity2;
import org.dorraren.mamafan.activity.personcenter.CopyrightActivity;
import org.dorraren.mamafan.activity.personcenter.MessageActivity;
import org.dorraren.mamafan.activity.personcenter.MinInstallActivity;
import org.dorraren.mamafan.activity.personcenter.MyBarCode;
import org.dorraren.mamafan.activity.personcenter.MyGroupsActivity;
import org.dorraren.mamafan.activity.personcenter.MyInvitation;
import org.dorraren.mamafan.activity.personcenter.NewFriendsMsgActivity;
import org.dorraren.mamafan.activity.personcenter.QQEntityActivity;
import org.dorraren.mamafan.activity.personcenter.ShareFriendActivity;
import org.dorraren.mamafan.activity.personcenter.WebsiteActivity;
import org.dorraren.mamafan.activity.moudle3.SimpleNaviActivity;
import org.dorraren.mamafan.activity.personcenter.AtlasActivity;
import org.dorraren.mamafan.activity.personcenter.MakeCuttingActivity;
import org.dorraren.mamafan.activity.personcenter.MinSellerActivity;
import org.dorraren.mamafan.activity.personcenter.ServiceMapActivity;
import org.dorraren.mamafan.activity.personcenter.SoundMusicActivity;
import org.dorraren.mamafan.activity.personcenter.UserYcqActivity;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.activity.personcenter.CityActivity;
import org.dorraren.mamafan.activity.personcenter.FollowListActivity;
import org.dorraren.mamafan.activity.personcenter.NewsActivity;
import org.dorraren.mamafan.activity.personcenter.NickNameActivity;
import org.dorraren.mamafan.activity.personcenter.PhotoActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "我的" tab and the personal-centre screens it opens, against the server replacement. */
public class PersonCenterTest extends AppTestCase {

	/** A pregnant user stored on the server and logged in, as a log-in leaves SP. */
	static JsonObject mama() {
		// User mama with id 7101 is put on the server, then SP is filled as a log-in would leave
		// it. The follow, fan and post counts 1, 2 and 3 are what the tab shows.
		JsonObject u = user("mama", "7101", "小美");
		loggedIn("mama", "7101");
		// SP keeps the nickname percent-encoded, the same form the nickname edit test expects
		// after saving.
		SPUtils.put(app(), "nickname", "%E5%B0%8F%E7%BE%8E");
		SPUtils.put(app(), "stage", "1");
		SPUtils.put(app(), "ycq", LocalDate.now().plusDays(180).toString());
		SPUtils.put(app(), "followNo", "1");
		SPUtils.put(app(), "fansNo", "2");
		SPUtils.put(app(), "dynamicNo", "3");
		return u;
	}

	/**
	 * Builds a server-side user and registers it in server.users under its user name, replacing
	 * any earlier user of that name. The returned object is the one the server edits, so tests
	 * read changes back from it.
	 */
	static JsonObject user(String name, String id, String nick) {
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		u.addProperty("userName", name);
		u.addProperty("nickName", nick);
		u.addProperty("img", "");
		u.addProperty("stage", "1");
		// Birthday is 100 days from now in epoch milliseconds. 100L keeps the product a long,
		// since 100 × 86400000 = 8,640,000,000 exceeds the int range.
		u.addProperty("birthday", String.valueOf(System.currentTimeMillis() + 100L * 86400000));
		server.users.put(name, u);
		return u;
	}

	/** MainActivity on its "我的" tab. */
	MainActivity center() {
		MainActivity main = open(MainActivity.class);
		RadioGroup tabs = main.findViewById(R.id.rg_main_tabs);
		// The tab group's child at index 5 is the 我的 tab; idle lets the switch and its loading
		// finish.
		tabs.check(tabs.getChildAt(5).getId());
		idle();
		return main;
	}

	/** Clicks a view and opens the activity that the click started. */
	<T extends Activity> T click(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return follow(from, type);
	}

	/** Clicks the view showing this text in the latest dialog. */
	static void clickInDialog(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Finds the view carrying the label anywhere in the latest dialog's window and clicks it,
		// then idles so the result runs.
		View v = find(d.getWindow().getDecorView(), label);
		v.performClick();
		idle();
	}

	static String row(ListView lv, int position, int id) {
		// Waits until the adapter holds more than position items, then builds that row afresh with
		// getView instead of reading a laid-out child. This means rows off screen can be read too.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsProfileAndOpensFollowList() {
		mama();
		MainActivity main = center();
		assertEquals("小美", text(main, R.id.tv_mi_nick));
		// A due date 180 days away is 100 days into a 280-day count, 14 whole weeks, which matches
		// the asserted prefix.
		assertTrue(text(main, R.id.tv_mi_state).startsWith("怀孕 | 孕 14 周"));
		assertEquals("1", text(main, R.id.tv_follow));
		assertEquals("2", text(main, R.id.tv_etc));
		main.findViewById(R.id.ll_follow).performClick();
		Intent next = nextStarted(main);
		assertEquals(FollowListActivity.class.getName(), next.getComponent().getClassName());
		// The follow list learns which list to show from stype: 1 gives 关注, while 2 opens 粉丝 in
		// followAndFansLists.
		assertEquals("1", next.getStringExtra("stype"));
	}

	@Test
	public void tabEntriesAskToLogInFirst() {
		// With an empty stage the tap must start no screen and show a dialog instead.
		SPUtils.put(app(), "stage", "");
		MainActivity main = center();
		main.findViewById(R.id.ll_mi_photo).performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nicknameEditChangesTheStoredUser() {
		JsonObject u = mama();
		NewsActivity news = click(center(), R.id.iv_mi_head, NewsActivity.class);
		NickNameActivity nick = click(news, R.id.ll_install_nick, NickNameActivity.class);
		((EditText) nick.findViewById(R.id.et_nickname)).setText("新昵称");
		nick.findViewById(R.id.bt_confirm).performClick();
		// The save is asynchronous, so the test waits for the screen to finish before reading the
		// server user and SP.
		waitFor(nick::isFinishing);
		assertEquals("新昵称", u.get("nickName").getAsString());
		assertEquals("%E6%96%B0%E6%98%B5%E7%A7%B0", SPUtils.get(app(), "nickname", ""));
	}

	@Test
	public void emptyNicknameIsNotSent() {
		JsonObject u = mama();
		NickNameActivity nick = open(NickNameActivity.class);
		nick.findViewById(R.id.bt_confirm).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// The server nickname must still be the seeded one, so nothing was sent.
		assertEquals("小美", u.get("nickName").getAsString());
	}

	@Test
	public void sexAndBabySexEdits() {
		JsonObject u = mama();
		// The baby-sex edit runs with stage 2 and babySex 2 in SP. After choosing 男孩, both the
		// server user and SP must hold 1.
		SPUtils.put(app(), "stage", "2");
		SPUtils.put(app(), "babySex", "2");
		NewsActivity news = open(NewsActivity.class);
		news.findViewById(R.id.ll_install_sex).performClick();
		clickInDialog("男");
		waitFor(() -> "男".equals(text(news, R.id.tv_install_sex)));
		assertEquals("1", u.get("sex").getAsString());
		// isRefurbish is cleared first so the final assertion shows that this edit set it.
		MainActivity.isRefurbish = false;
		news.findViewById(R.id.rl_sex).performClick();
		clickInDialog("男孩");
		waitFor(() -> "男孩".equals(text(news, R.id.tv_sex_sele)));
		assertEquals("1", u.get("babySex").getAsString());
		assertEquals("1", SPUtils.get(app(), "babySex", ""));
		assertTrue(MainActivity.isRefurbish);
	}

	@Test
	public void cityPickedOnTheWheelIsStored() {
		JsonObject u = mama();
		CityActivity city = click(open(NewsActivity.class), R.id.ll_install_city, CityActivity.class);
		city.findViewById(R.id.tv_city).performClick();
		// The wheel is confirmed without moving and shows 北京. The city goes to cityName on the
		// server and to city in SP.
		clickInDialog("确定");
		assertEquals("输入城市：北京", text(city, R.id.tv_city));
		city.findViewById(R.id.bt_confirm).performClick();
		waitFor(city::isFinishing);
		assertEquals("北京", u.get("cityName").getAsString());
		assertEquals("北京", SPUtils.get(app(), "city", ""));
	}

	@Test
	public void followAndFansLists() {
		mama();
		user("lily", "7102", "Lily");
		// Each user follows the other, so Lily appears on both mama's follow list and her fan
		// list.
		call("puserfollowuser", "userId", "7101", "seeuserId", "7102");
		call("puserfollowuser", "userId", "7102", "seeuserId", "7101");
		FollowListActivity list = click(center(), R.id.ll_follow, FollowListActivity.class);
		assertEquals("关注", text(list, R.id.message_title));
		assertEquals("Lily", row(list.findViewById(R.id.lv_activity), 0, R.id.tv_name));
		Intent fans = new Intent(app(), FollowListActivity.class).putExtra("stype", "2");
		FollowListActivity fansList = open(FollowListActivity.class, fans);
		assertEquals("粉丝", text(fansList, R.id.message_title));
		assertEquals("Lily", row(fansList.findViewById(R.id.lv_activity), 0, R.id.tv_name));
	}

	@Test
	public void logInCountsFollowsFansAndPosts() {
		// The user follows two others, is followed by one and posts one 痛快说 item. After logging in
		// through the splash screen, the tab must show 2, 1 and 1, taken from server data and not
		// from preset SP counts.
		user("counter", "7191", "小美").addProperty("codeState", "0");
		user("lily", "7102", "Lily");
		user("lucy", "7103", "Lucy");
		call("puserfollowuser", "userId", "7191", "seeuserId", "7102");
		call("puserfollowuser", "userId", "7191", "seeuserId", "7103");
		call("puserfollowuser", "userId", "7102", "seeuserId", "7191");
		call("paddFrankly", "userName", "counter", "sayType", "1", "info", "hi");
		SPUtils.put(app(), "isFirstIn", false);
		// With these SP values, SplashActivity is expected to start MainActivity, which follow
		// checks and opens.
		SPUtils.put(app(), "ret", "5");
		SPUtils.put(app(), "username", "counter");
		follow(open(SplashActivity.class), MainActivity.class);
		MainActivity main = center();
		assertEquals("2", text(main, R.id.tv_follow));
		assertEquals("1", text(main, R.id.tv_etc));
		assertEquals("1", text(main, R.id.tv_trends));
	}

	/**
	 * Builds a JSON object from alternating key and value strings. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	static JsonObject item(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	static JsonArray list(JsonObject... items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(o);
		}
		return a;
	}

	/** Another area's command, as its own screen would send it. */
	static Object call(String pid, String... kv) {
		// A server refusal becomes an AssertionError carrying it, so a failed seeding step fails
		// the test at once.
		try {
			return server.call(pid, item(kv));
		} catch (MamaServer.Refusal e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Posts one homework entry per day for class 11 with the same picture through p1008. Later
	 * tests read these entries back as album photos and clip pictures.
	 */
	static void homework(String userName, String... days) {
		for (String day : days) {
			JsonObject q = item("userName", userName, "classId", "11", "days", day, "content", "%E7%94%BB");
			q.add("img", arr("home/class.png"));
			try {
				server.call("p1008", q);
			} catch (MamaServer.Refusal e) {
				throw new AssertionError(e);
			}
		}
	}

	static JsonArray arr(String v) {
		JsonArray a = new JsonArray();
		a.add(v);
		return a;
	}

	static String now() {
		// Current time in epoch milliseconds as a string, used as the ctime of seeded saved items.
		return String.valueOf(System.currentTimeMillis());
	}

	@Test
	public void trendsListShowsMyFranklyPosts() {
		// an author of the discovery data's 痛快说 posts
		user("13800000001", "7181", "小美");
		loggedIn("13800000001", "7181");
		// The user's 痛快说 posts come from the seed data, so the first trends row carries the user's
		// nickname.
		TrendsListActivity trends = click(center(), R.id.ll_trends, TrendsListActivity.class);
		ListView lv = trends.findViewById(R.id.lv_activity);
		assertEquals("小美", row(lv, 0, R.id.tv_name));
	}

	@Test
	public void albumOpensAPhoto() {
		mama();
		// Two homework days give two photos. Clicking position 1 opens the viewer with 2 pages,
		// starting at index 1.
		homework("mama", "15", "16");
		PhotoActivity album = click(center(), R.id.ll_mi_photo, PhotoActivity.class);
		ListView lv = album.findViewById(R.id.lv_activity);
		waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 1, 1);
		Intent next = nextStarted(album);
		assertEquals("1", next.getType());
		PhotoItemActivity photo = open(PhotoItemActivity.class, next);
		ViewPager pager = photo.findViewById(R.id.vp_photo);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void savedKnowledgeOpensAndIsUnsaved() {
		JsonObject u = mama();
		// One saved item of stype 2 points at knowledge k1 and shows at list position 1. Unsaving
		// it from the detail page must empty stores.
		u.add("stores", list(item("id", "s1", "stype", "2", "relationId", "k1", "ctime", now())));
		MinActivity saved = click(center(), R.id.ll_mi_collect, MinActivity.class);
		MinKnowActivity know = click(saved, R.id.tv_know, MinKnowActivity.class);
		// The pull-to-refresh widget wraps the real ListView, which getRefreshableView returns.
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) know.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals("孕早期补充叶酸", row(lv, 1, R.id.tv_knowtitle));
		lv.performItemClick(null, 1, 1);
		Intent next = nextStarted(know);
		MinKnowItemActivity item = open(MinKnowItemActivity.class, next);
		assertEquals("孕早期补充叶酸", text(item, R.id.tv_detail_title));
		item.findViewById(R.id.ib_collect).performClick();
		waitFor(item::isFinishing);
		assertEquals(0, u.getAsJsonArray("stores").size());
	}

	@Test
	public void savedPostsListAndOpenThePost() {
		JsonObject u = mama();
		// A saved item of stype 3 for post t1 shows as row 0, and opening it passes t1 as the id
		// extra.
		u.add("stores", list(item("id", "s2", "stype", "3", "relationId", "t1", "ctime", now())));
		NewMinNoteActivity notes = click(click(center(), R.id.ll_mi_collect, MinActivity.class), R.id.tv_note, NewMinNoteActivity.class);
		ListView lv = notes.findViewById(R.id.lv_activity);
		assertEquals("孕期每天吃一个鸡蛋够吗？", row(lv, 0, R.id.tv_title));
		lv.performItemClick(null, 0, 0);
		assertEquals("t1", nextStarted(notes).getStringExtra("id"));
	}

	@Test
	public void myPublishedActivitiesAndPostsAreDeleted() throws Exception {
		user("13800000001", "7181", "小雨");
		loggedIn("13800000001", "7181");
		// Both users register a client id with p1003. The server must refuse p1080 for client 2 on
		// t1 before the screen steps run.
		call("p1003", "userName", "13800000001", "clientId", "1");
		user("lily", "7102", "Lily");
		call("p1003", "userName", "lily", "clientId", "2");
		assertThrows(MamaServer.Refusal.class, () -> server.call("p1080", item("clientId", "2", "cId", "t1")));
		try {
			PublishActivity publish = click(center(), R.id.ll_mi_publish, PublishActivity.class);
			ActivityItemActivity acts = click(publish, R.id.ll_publish, ActivityItemActivity.class);
			ListView al = acts.findViewById(R.id.lv_activity);
			assertEquals("孕妈瑜伽体验课", row(al, 0, R.id.tv_activity_name));
			// Tapping the row's right-hand view deletes the activity. The list then empties, and
			// p1114 returns no activities for the user.
			al.getAdapter().getView(0, null, al).findViewById(R.id.item_right).performClick();
			waitFor(() -> al.getAdapter().getCount() == 0);
			assertEquals(0, ((JsonArray) call("p1114", "userName", "13800000001")).size());
			MinPublishNoteActivity notes = click(publish, R.id.ll_note, MinPublishNoteActivity.class);
			ListView nl = notes.findViewById(R.id.lv_activity);
			// The posts list holds two rows before the delete and one after, which p1022 confirms
			// on the server side.
			waitFor(() -> nl.getAdapter() != null && nl.getAdapter().getCount() == 2);
			assertEquals("小雨", row(nl, 0, R.id.tv_name));
			// The avatar in a post row opens the author page, passing their userName extra.
			nl.getAdapter().getView(0, null, nl).findViewById(R.id.iv_photo).performClick();
			assertEquals("13800000001", nextStarted(notes).getStringExtra("userName"));
			nl.getAdapter().getView(0, null, nl).findViewById(R.id.item_right).performClick();
			waitFor(() -> nl.getAdapter().getCount() == 1);
			assertEquals(1, server.gson.toJsonTree(call("p1022", "userName", "13800000001")).getAsJsonArray().size());
		} finally {
			// a fresh server: the seed activity and post are back for the other tests
			server.stop();
			server = null;
			startServer();
		}
	}

	@Test
	public void followedActivityIsUnfollowed() {
		mama();
		// p1109 records mama as following activity a1, so a1 is listed on the followed-activities
		// screen and unfollowing it empties the list.
		call("p1109", "activityId", "a1", "userName", "mama", "xqStatus", "1", "bmStatus", "0");
		ActivityItemActivity acts = click(click(center(), R.id.ll_mi_follow, PublishActivity.class), R.id.ll_publish, ActivityItemActivity.class);
		ListView lv = acts.findViewById(R.id.lv_activity);
		assertEquals("孕妈瑜伽体验课", row(lv, 0, R.id.tv_activity_name));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_right).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}

	@Test
	public void invitationsAndQrCode() {
		mama();
		// Lily's inviter is mama and her codeState is 1, which the invitation row must show as
		// 已消费.
		user("lily", "7102", "Lily").addProperty("inviter", "mama");
		server.users.get("lily").addProperty("codeState", "1");
		ShareFriendActivity share = click(center(), R.id.invite_friend, ShareFriendActivity.class);
		share.findViewById(R.id.add_by_weixin).performClick();
		// Only the QQ entry is checked for a started screen; the 微信 click just must not throw.
		assertEquals(QQEntityActivity.class.getName(), clickNext(share, R.id.add_by_qq));
		MyInvitation invited = click(share, R.id.ll_my_invitation, MyInvitation.class);
		RecyclerView rv = invited.findViewById(R.id.recyclerview);
		waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
		// The RecyclerView row is created with view type 0 and bound by hand, so it can be read
		// without a layout pass.
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
		rv.getAdapter().bindViewHolder(h, 0);
		assertEquals("已消费", ((TextView) h.itemView.findViewById(R.id.tv_detail)).getText().toString());
		MyBarCode code = click(share, R.id.ll_my_barcode, MyBarCode.class);
		// The QR image goes through Universal Image Loader, so its URL is checked on the loader,
		// not on the view.
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// the code's address, while it loads or once it is in the memory cache
		waitFor(() -> String.valueOf(loader.getLoadingUriForView((android.widget.ImageView) code.findViewById(R.id.iv_barcode)))
				.contains("qrcode.png?userId=7101") || loader.getMemoryCache().keys().stream().anyMatch(k -> k.contains("qrcode.png?userId=7101")));
	}

	/**
	 * Clicks a view and returns the class name of the activity it started, without creating that
	 * activity.
	 */
	String clickNext(Activity from, int id) {
		from.findViewById(id).performClick();
		return nextStarted(from).getComponent().getClassName();
	}

	@Test
	public void messagesContactsGroupsAndSearch() {
		JsonObject u = mama();
		user("lily", "7102", "Lily");
		user("lina", "7103", "Lina");
		JsonArray friends = new JsonArray();
		friends.add("lily");
		u.add("friends", friends);
		// friends, hxUserName and groups are stored on the server user. The application user name
		// is set to the same mm71.
		u.addProperty("hxUserName", "mm71");
		u.add("groups", list(item("groupId", "g1", "activityName", "孕妇瑜伽群", "img", "")));
		MyApplication.getInstance().setUserName("mm71");
		MessageActivity msg = click(center(), R.id.ll_message, MessageActivity.class);
		idle();
		ChatAllHistoryFragment chats = (ChatAllHistoryFragment) msg.getSupportFragmentManager().findFragmentByTag("chatHistoryFragment");
		// With no chats, the history fragment's view is a single TextView starting with 暂无聊天记录.
		assertTrue(((TextView) chats.getView()).getText().toString().startsWith("暂无聊天记录"));
		msg.findViewById(R.id.contact).performClick();
		idle();
		ContactlistFragment2 contacts = (ContactlistFragment2) msg.getSupportFragmentManager().findFragmentByTag("contactListFragment");
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) contacts.getView().findViewById(R.id.list)).getRefreshableView();
		// The contact list has fixed rows before the friends. Position 1 opens new-friend
		// messages, position 3 opens groups, and Lily, the only friend, sits at position 4.
		assertEquals("Lily", row(lv, 4, R.id.name));
		lv.performItemClick(null, 1, 1);
		follow(msg, NewFriendsMsgActivity.class);
		lv.performItemClick(null, 3, 3);
		Intent groups = nextStarted(msg);
		assertEquals(MyGroupsActivity.class.getName(), groups.getComponent().getClassName());
		assertEquals("孕妇瑜伽群", row(open(MyGroupsActivity.class, groups).findViewById(R.id.list), 0, R.id.name));
		AddContactActivity2 add = click(msg, R.id.ib_add_friend, AddContactActivity2.class);
		((EditText) add.findViewById(R.id.edit_note)).setText("Li");
		// Searching Li finds both lily and Lina; row 0 is lily and opens her detail page.
		add.findViewById(R.id.search).performClick();
		ListView found = add.findViewById(R.id.lv);
		waitFor(() -> found.getAdapter() != null);
		found.performItemClick(null, 0, 0);
		Intent detail = nextStarted(add);
		assertEquals(NearbyPeopleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("lily", detail.getStringExtra("userName"));
		// each row's 添加 adds its own user, though the list bound the other row last
		assertEquals("Lina", row(found, 1, R.id.name));
		// getChildAt(0) is the laid-out first row, and its indicator must start lily's page.
		found.getChildAt(0).findViewById(R.id.indicator).performClick();
		assertEquals("lily", nextStarted(add).getStringExtra("userName"));
	}

	@Test
	public void searchingAnUnknownUserSaysSo() {
		mama();
		AddContactActivity2 add = open(AddContactActivity2.class);
		((EditText) add.findViewById(R.id.edit_note)).setText("nobody");
		add.findViewById(R.id.search).performClick();
		// An unknown name toasts 没有找到该用户 once the search answer comes back.
		waitFor(() -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsAboutToggleAndLogout() {
		mama();
		MinInstallActivity settings = click(center(), R.id.ll_mi_install, MinInstallActivity.class);
		assertEquals(ReviseActivity.class.getName(), clickNext(settings, R.id.ll_install_password));
		// The update check and the toggle act at once: the toast is read without waiting, and the
		// toggle writes mybtn as 2 to SP.
		settings.findViewById(R.id.ll_update).performClick();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.btn).performClick();
		assertEquals("2", SPUtils.get(app(), "mybtn", ""));
		AboutActivity about = click(settings, R.id.ll_install_about, AboutActivity.class);
		assertEquals("v1.0", text(about, R.id.tv_version));
		assertEquals("官方网站", text(click(about, R.id.tv_website, WebsiteActivity.class), R.id.message_title));
		assertEquals("版权声明", text(click(about, R.id.tv_copr, CopyrightActivity.class), R.id.message_title));
		assertEquals(UserActivity.class.getName(), clickNext(about, R.id.tv_user));
		// Logging out starts the phone-registration screen and clears username in SP.
		settings.findViewById(R.id.ll_install_exit).performClick();
		Intent out = nextStarted(settings);
		assertEquals(NewRegisterPhoneActivity.class.getName(), out.getComponent().getClassName());
		assertEquals("", SPUtils.get(app(), "username", ""));
	}

	@Test
	public void feedbackOpensTheFeedbackService() {
		mama();
		MainActivity main = center();
		main.findViewById(R.id.ll_install_feedback).performClick();
		idle();
		// The feedback entry toasts that the service is unavailable.
		assertEquals("反馈服务暂不可用", ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void avatarUploadIsStoredAndServed() throws Exception {
		JsonObject u = mama();
		NewsActivity news = open(NewsActivity.class);
		news.findViewById(R.id.ll_install_photo).performClick();
		clickInDialog("从手机相册选取");
		// An 8×8 PNG written to the cache directory is the file returned from the gallery pick.
		File picked = new File(app().getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery pick and the crop are both started for a result. Each is answered through
		// receiveResult: first with the file URI, then with the bitmap in the data extra.
		Intent pick = shadowOf(news).getNextStartedActivityForResult().intent;
		shadowOf(news).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(news).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		waitFor(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the upload under upload/ and serves it below the picture base URL,
		// which must answer HTTP 200.
		assertTrue(u.get("img").getAsString().startsWith("upload/"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(MainActivity.getPicture() + u.get("img").getAsString()).openConnection();
		assertEquals(200, c.getResponseCode());
	}

	/** Picks this due date on the 预产期 screen and saves it. */
	static UserYcqActivity saveDueDate(UserYcqActivity ycq, LocalDate due) {
		ycq.findViewById(R.id.tv_time).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) find(d.getWindow().getDecorView(), DatePicker.class)).updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ycq.findViewById(R.id.bt_regist).performClick();
		// Saving is treated as done once the screen finishes.
		waitFor(ycq::isFinishing);
		return ycq;
	}

	@Test
	public void dueDateChangeIsStoredAndRefreshesHome() {
		JsonObject u = mama();
		LocalDate due = LocalDate.now().plusDays(100);
		MainActivity.isRefurbish = false;
		UserYcqActivity ycq = saveDueDate(click(open(NewsActivity.class), R.id.ll_install_ycq, UserYcqActivity.class), due);
		assertEquals("预产期：" + due, text(ycq, R.id.tv_time));
		// The server keeps birthday as epoch milliseconds at the start of the due date's day in
		// the system time zone.
		assertEquals(String.valueOf(due.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()), u.get("birthday").getAsString());
		assertEquals(due.toString(), SPUtils.get(app(), "ycq", ""));
		assertTrue(MainActivity.isRefurbish);
	}

	@Test
	public void dueDateChangeMovesTheTaegyoCountdown() {
		mama();
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.rb_main_taegyo).performClick();
		main.findViewById(R.id.rb_main_my).performClick();
		idle();
		NewsActivity news = click(main, R.id.iv_mi_head, NewsActivity.class);
		saveDueDate(click(news, R.id.ll_install_ycq, UserYcqActivity.class), LocalDate.now().plusDays(100));
		// The first started activity, the main screen, is paused, stopped, started and resumed so
		// its tab is shown again after the new date is saved.
		started.get(0).pause().stop().start().resume();
		// A due date 100 days away is 180 days into a 280-day count: 25 weeks 5 days, with 100
		// days left.
		assertEquals("孕 25 周 5 天距出生还有  ", text(main, R.id.tv_pregnancy));
		assertEquals("100", text(main, R.id.tv_pregnancy_day));
	}

	/**
	 * Depth-first search that returns the first view of the type, or null. The loop condition
	 * skips children of views that are not groups.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void followedSellerRoutesOnTheMap() {
		JsonObject u = mama();
		SPUtils.put(app(), "longitude", "116.30");
		SPUtils.put(app(), "latitude", "39.90");
		// The location is set to 116.30, 39.90, and one saved seller s1 of stype 5 is added.
		u.add("stores", list(item("id", "s5", "stype", "5", "relationId", "s1", "ctime", now())));
		MinSellerActivity sellers = click(click(center(), R.id.ll_mi_follow, PublishActivity.class), R.id.ll_seller, MinSellerActivity.class);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) sellers.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2); // the seller between the list's header and footer
		assertEquals("贝贝母婴馆", row(lv, 1, R.id.tv_service));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.navigate_to_shop).performClick();
		Intent map = nextStarted(sellers);
		// The navigate button starts the map screen with intent type fragment. Its by-car button
		// then starts navigation.
		assertEquals("fragment", map.getType());
		ServiceMapActivity route = open(ServiceMapActivity.class, map);
		assertEquals(SimpleNaviActivity.class.getName(), clickNext(route, R.id.btn_by_car));
	}

	@Test
	public void clipIsMadeFromTheWeeksPictures() {
		// an author of the discovery data, as the clip joins everyone's clip lists
		JsonObject u = user("13800000002", "7182", "小美");
		loggedIn("13800000002", "7182");
		// With weeks of days 1–7, 8–14 and 15–21, days 15, 16 and 17 fall in week 3 and day 30
		// does not. So the week-3 screen counts 3 pictures.
		homework("13800000002", "15", "16", "17", "30");
		MakeCuttingActivity make = open(MakeCuttingActivity.class, new Intent(app(), MakeCuttingActivity.class).putExtra("week", "3"));
		waitFor(() -> "3".equals(text(make, R.id.make_cut_photo_number)));
		make.findViewById(R.id.make_cut_sound_ib).performClick();
		Intent music = shadowOf(make).getNextStartedActivityForResult().intent;
		// The music picker is opened from the intent the sound button started, and it must list
		// two songs.
		SoundMusicActivity pickMusic = open(SoundMusicActivity.class, music);
		ListView songs = pickMusic.findViewById(R.id.sound_music_listview);
		waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2);
		make.findViewById(R.id.make_cut_btn).performClick();
		// Making the clip adds a clips array to the server user. Its first entry holds the three
		// pictures and a URL for week 3.
		waitFor(() -> u.has("clips"));
		JsonObject clip = u.getAsJsonArray("clips").get(0).getAsJsonObject();
		assertEquals(3, clip.getAsJsonArray("img").size());
		assertTrue(clip.get("clipUrl").getAsString().contains("week=3"));
		// onpersonal is called directly with the button. Then the share popup's first item is
		// clicked, which must not throw.
		make.onpersonal(make.findViewById(R.id.make_cut_btn));
		shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_share_but1).performClick();
	}

	@Test
	public void atlasShowsTheLessonPictures() {
		com.google.gson.Gson gson = new com.google.gson.Gson();
		// Two resources parsed from JSON give the atlas two dots. The step text and the first
		// title are shown at the top.
		ArrayList<Muse.ResourceList> imgs = gson.fromJson("[{\"displayName\":\"星空\",\"resourceUrl\":\"home/class.png\"},"
				+ "{\"displayName\":\"月亮\",\"resourceUrl\":\"home/class.png\"}]",
				new com.google.gson.reflect.TypeToken<ArrayList<Muse.ResourceList>>() {}.getType());
		AtlasActivity atlas = open(AtlasActivity.class, new Intent(app(), AtlasActivity.class).putExtra("ImgList", imgs).putExtra("step", "跟着图片一起哼唱"));
		assertEquals("跟着图片一起哼唱", text(atlas, R.id.tv_step));
		assertEquals("星空", text(atlas, R.id.top_news_title));
		assertEquals(2, ((ViewGroup) atlas.findViewById(R.id.dots_ll)).getChildCount());
	}
}
