package org.dorraren.mamafan.moudle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dorraren.mamafan.AppTestCase;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.wxapi.WXPayEntryActivity;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Shared steps of the delivery and mama-college tests: a pregnant user, activation by purchase, taps. */
abstract class M2Case extends AppTestCase {

	/** What the media player was given to play. */
	static final List<DataSource> played = new ArrayList<>();

	@After
	@Override
	public void destroy() throws InterruptedException {
		// The pay flag is static; it is reset so a failing test cannot leave later tests paid.
		WXPayEntryActivity.setPaidForTest(false);
		super.destroy();
	}

	/** A user in the given week of pregnancy, stored on the server and logged in; the music service bound. */
	static JsonObject mama(int week) {
		JsonObject user = new JsonObject();
		user.addProperty("id", "90");
		user.addProperty("userName", "m2mama");
		user.addProperty("codeState", "0");
		// The due date lies 280 - 7 × week days ahead: week 20 gives 140 days, week 37 gives 21.
		LocalDate due = LocalDate.now().plusDays(280 - week * 7);
		// birthday holds the due date as epoch milliseconds of local midnight.
		user.addProperty("birthday", String.valueOf(due.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		server.users.put("m2mama", user);
		loggedIn("m2mama", "90");
		SPUtils.put(app(), "ycq", due.toString());
		MusicService music = Robolectric.setupService(MusicService.class);
		shadowOf((Application) app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class), music.onBind(null));
		// The record of played sources starts empty for each user; every source is recorded and
		// reports 30000 ms (00:30).
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(30000, 0);
		});
		return user;
	}

	MainActivity tab(int radio) {
		MainActivity main = open(MainActivity.class);
		main.findViewById(radio).performClick();
		idle();
		return main;
	}

	/** Buys activation: PayCodeActivity's buy button, the pay screen, the payment screen set paid by this test. */
	void activate() {
		Activity code = open(org.dorraren.mamafan.activity.moudle2.PayCodeActivity.class);
		code.findViewById(R.id.btn_buy).performClick();
		Activity pay = follow(code, org.dorraren.mamafan.activity.moudle2.payActivity.class);
		// Paid only around this one payment, then unpaid again so later payResult calls see a
		// refusal.
		WXPayEntryActivity.setPaidForTest(true);
		payResult(pay);
		// Activation is done once code_state is stored as true.
		waitFor(() -> (Boolean) SPUtils.get(app(), "code_state", false));
		WXPayEntryActivity.setPaidForTest(false);
	}

	/** Taps the pay button, lets the payment screen answer and hands its answer back to the pay screen. */
	void payResult(Activity pay) {
		button(pay.findViewById(android.R.id.content)).performClick();
		Intent charge = nextStarted(pay);
		// The payment screen must be the package's wxapi.WXPayEntryActivity.
		assertEquals(app().getPackageName() + ".wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
		// The started screen does not run by itself, so it is built here and its result handed
		// back by hand.
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
		shadowOf(pay).receiveResult(charge, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
	}

	/** The button without an id (the pay screen's XML onClick button). */
	static Button button(View v) {
		// Depth first; the first Button without an id wins, null if there is none.
		if (v instanceof Button && v.getId() == View.NO_ID) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert has been shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The count must match exactly; a list that grows past it is waited on to no end.
	 */
	static ListView rows(Activity a, int id, int count) {
		waitFor(() -> {
			ListView lv = (ListView) a.findViewById(id);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == count;
		});
		return (ListView) a.findViewById(id);
	}

	static void clickRow(ListView lv, int position) {
		// The row view is built fresh from the adapter and clicked with id 0.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	/** The RecyclerView's row once laid out. */
	static View row(RecyclerView rv, int position) {
		waitFor(() -> {
			// The clock moves 20 ms each round so layout and posted adapter updates run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(position) != null;
		});
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** A finger tap in the middle of the RecyclerView's row. */
	static void tap(RecyclerView rv, int position) {
		View item = row(rv, position);
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		// DOWN at 0 ms and UP at 50 ms on the same point, so the list sees a tap and not a drag.
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Waits for the condition while the clock moves on (players and timers post with delays). */
	static void waitTicking(BooleanSupplier condition) {
		waitFor(() -> {
			// The clock moves 100 ms each round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Waits until the media player was given this file under the music base. */
	static void waitPlayed(String music) {
		// The source must equal the music base plus this path exactly.
		waitFor(() -> played.contains(DataSource.toDataSource(MainActivity.getMusic() + music)));
	}

	/** The Button showing this text. */
	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Sends one command to the server replacement as the app would, returning its reply. */
	static JsonObject ask(String json) throws IOException {
		// The same endpoint the app posts to; the "pid" in the body chooses the command.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/taijiao/p1").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	static void assertStarted(Activity from, Class<?> type) {
		assertEquals(type.getName(), nextStarted(from).getComponent().getClassName());
	}

	static void noneStarted(Activity from) {
		// Idles first so a start that is still posted is caught.
		idle();
		assertNull(shadowOf(from).getNextStartedActivity());
	}
}
