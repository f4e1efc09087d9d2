/*
 * Exercises the local services screen: loading on open and on a pull-down, three filter tabs, a
 * seller's page with collecting, calling and its result, and a product page. choose drives the
 * filter popups. frames and loaded step the main looper on a moving clock so the pull animation
 * can finish. The user JSON that mama() returns is read through stypes to check what collecting
 * stored.
 */
package org.dorraren.mamafan.moudle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BusinessDetailActivity;
import org.dorraren.mamafan.activity.moudle3.ProductDetailActivity;
import org.dorraren.mamafan.activity.moudle3.ServiceActivity;
import org.dorraren.mamafan.domain.RetEntity;
import in.srain.cube.views.ptr.PtrFrameLayout;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** Local services with their filters, a seller's page, collecting it and its products. */
public class ServiceTest extends M3Case {

	/**
	 * Tapping a filter tab opens a PopupWindow. The option is then picked from its lv_list, with
	 * the index passed as both position and id.
	 */
	private static void choose(ServiceActivity service, int tab, int option) {
		service.findViewById(tab).performClick();
		PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.lv_list);
		options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
	}

	/**
	 * The whole stores value is turned into one JSON string, or "" when the user has none, so
	 * tests can look for a stype entry in it.
	 */
	private static String stypes(JsonObject user) {
		return user.has("stores") ? user.get("stores").toString() : "";
	}

	/** Runs the main looper a frame (16 ms) at a time until the condition holds and nothing is due: the pull's scroller posts itself until its time is up. */
	private static void frames(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() || !shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Moving the clock before each task lets delayed posts come due; without it the
			// scroller's posts would never run out and the looper would never be idle.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** The services list once the screen's pull has loaded it and its header has gone back up. */
	private static ListView loaded(ServiceActivity service) {
		ListView list = (ListView) service.findViewById(R.id.load_more_small_image_list_view);
		View content = service.findViewById(R.id.load_more_list_view_container);
		// A content top of 0 means the pull header has gone back up.
		frames(() -> count(list) == 3 && content.getTop() == 0);
		return list;
	}

	@Test
	public void theServicesListLoadsOnOpenAndOnAPull() {
		mama();
		MainActivity main = findTab();
		main.findViewById(R.id.local_service).performClick();
		ServiceActivity service = follow(main, ServiceActivity.class);
		loaded(service);
		PtrFrameLayout ptr = (PtrFrameLayout) service.findViewById(R.id.load_more_list_view_ptr_frame);
		// Touches go down at y 10, move in 30 px steps and lift at 310: eleven events over a 300
		// px drag, the first DOWN and the last UP.
		for (int y = 10; y <= 310; y += 30) {
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 310 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
		}
		// The drag must have started a refresh, which loaded then waits out.
		assertTrue(ptr.isRefreshing());
		loaded(service);
	}

	@Test
	public void servicesAreFilteredAndASellerIsCollected() {
		JsonObject user = mama();
		MainActivity main = findTab();
		main.findViewById(R.id.local_service).performClick();
		ServiceActivity service = follow(main, ServiceActivity.class);
		ListView list = loaded(service);
		// The top seller's name shows that the rest of the screen has loaded.
		waitFor(() -> "贝贝母婴馆".equals(((TextView) service.findViewById(R.id.tv_top_business1)).getText().toString()));
		// Option 2 of the first filter tab leaves a single service.
		choose(service, R.id.rl_tab0, 2);
		// the user scrolls on while the filtered page is still on its way
		list.scrollListBy(list.getHeight());
		waitFor(() -> count(list) == 1);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("安心妇幼诊所"));
		choose(service, R.id.rl_tab0, 0);
		waitFor(() -> count(list) == 3);
		choose(service, R.id.rl_tab1, 2);
		waitFor(() -> count(list) == 1);
		choose(service, R.id.rl_tab1, 0);
		waitFor(() -> count(list) == 3);
		choose(service, R.id.rl_tab2, 2);
		// Option 2 of the third tab keeps all three rows but puts 安心妇幼诊所 first.
		waitFor(() -> count(list) == 3 && texts(list.getAdapter().getView(0, null, list)).contains("安心妇幼诊所"));
		tap(list, 0);
		BusinessDetailActivity seller = follow(service, BusinessDetailActivity.class);
		assertEquals("安心妇幼诊所", ((TextView) seller.findViewById(R.id.top_tv_detail)).getText().toString());
		seller.findViewById(R.id.ib_collect).performClick();
		toast("关注成功");
		// Collecting a seller adds a store with stype 5 to the user's record on the server.
		assertTrue(stypes(user).contains("\"stype\":\"5\""));
		seller.findViewById(R.id.call).performClick();
		// The call button starts an ACTION_CALL intent.
		assertEquals(Intent.ACTION_CALL, shadowOf(seller).getNextStartedActivity().getAction());
		seller.finish();
		// Finishing returns result code 1, with the seller's item and a store ID other than "0".
		assertEquals(1, shadowOf(seller).getResultCode());
		RetEntity back = (RetEntity) shadowOf(seller).getResultIntent().getSerializableExtra("item");
		assertTrue(!"0".equals(back.getStoreID()));
	}

	@Test
	public void aSellersProductIsOpenedAndCollected() {
		JsonObject user = mama();
		ServiceActivity service = open(ServiceActivity.class);
		loaded(service);
		waitFor(() -> ((TextView) service.findViewById(R.id.tv_top_business1)).length() > 0);
		// The left banner opens the top seller's page.
		service.findViewById(R.id.rl_left).performClick();
		BusinessDetailActivity seller = follow(service, BusinessDetailActivity.class);
		ListView products = ((PullToRefreshListView) seller.findViewById(R.id.local_service_detail_listview)).getRefreshableView();
		waitFor(() -> count(products) == 2);
		// Of the two products, position 1 is opened, 孕妇防辐射服.
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
		ProductDetailActivity product = follow(seller, ProductDetailActivity.class);
		assertEquals("孕妇防辐射服", ((TextView) product.findViewById(R.id.product_name)).getText().toString());
		product.findViewById(R.id.ib_collect).performClick();
		// Collecting a product adds a store with stype 6.
		waitFor(() -> stypes(user).contains("\"stype\":\"6\""));
	}
}
