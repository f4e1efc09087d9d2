package org.dorraren.mamafan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mamaserver.MamaServer;

import org.dorraren.mamafan.utils.SPUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Robolectric tests of the app's jobs, against the server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static MamaServer server;
	/** The screens opened with open(), destroyed after each test. */
	protected final List<ActivityController<?>> started = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = new MamaServer(MamaServer.DEFAULT_PORT, new File("stubs/server"));
		}
	}

	@Before
	public void clearUsers() {
		server.users.clear();
	}

	@After
	public void destroy() throws InterruptedException {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a client id and a logged-in user in the app's SP, as a log-in would. */
	protected static void loggedIn(String userName, String id) {
		SPUtils.put(app(), "ret", "1");
		SPUtils.put(app(), "username", userName);
		SPUtils.put(app(), "id", id);
		SPUtils.put(app(), "login_status", true);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	/** Opens the screen that the given one started, checking its class. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	/** Re-creates the screen opened last, as turning the device does, and returns the new one. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreated() {
		T turned = (T) started.get(started.size() - 1).recreate().get();
		idle();
		return turned;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The TextView showing this text in a view tree, or null. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (the app's requests answer on it), at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that the given one started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
