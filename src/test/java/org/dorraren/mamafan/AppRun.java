package org.dorraren.mamafan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.activity.login.SplashActivity;
import org.dorraren.mamafan.utils.SPUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=AppRun): launches the app from its launcher against the server
 * replacement, follows the screens it moves to, prints each screen's activity and visible texts and saves a PNG of
 * each to target/. A first start goes through the guide to sign-up; then a user stored in the server replacement
 * starts the app again and the main screen's tabs are shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestCase {

	private int shot;

	@Test
	public void run() throws Exception {
		follow(start(SplashActivity.class));

		JsonObject user = new JsonObject();
		user.addProperty("id", server.nextId());
		user.addProperty("userName", "13800000000");
		user.addProperty("nickName", "小米妈妈");
		user.addProperty("stage", "1");
		user.addProperty("codeState", "0");
		user.addProperty("birthday", String.valueOf(System.currentTimeMillis() + 100L * 24 * 3600 * 1000));
		server.users.put("13800000000", user);
		SPUtils.put(app(), "username", "13800000000");
		Activity main = follow(start(SplashActivity.class));
		RadioGroup tabs = main.findViewById(R.id.rg_main_tabs);
		for (int i = 1; tabs != null && i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			show(main);
		}
	}

	/** Shows each screen the app moves to on its own (the guide's button pressed), and returns the last. */
	private Activity follow(Activity activity) throws Exception {
		while (true) {
			show(activity);
			View guideStart = activity.findViewById(R.id.btn_guide_start);
			if (guideStart != null) {
				guideStart.performClick();
			}
			Intent next;
			try {
				next = nextStarted(activity);
			} catch (AssertionError timedOut) {
				return activity;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		}
	}

	private void show(Activity activity) throws Exception {
		long settled = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > settled);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
