/*
 * Hosts six tab pages in one container and switches between them by hiding and showing, so each
 * page keeps its state once it exists. The RadioGroup drives onCheckedChanged, which maps the
 * checked button's child index into the fragments array and tags each added page "tab" plus its
 * index. After recreation, onCreate uses those tags to swap in the restored pages. EventBus is
 * registered only between onStart and onStop, and the static helpers build resource addresses from
 * the server address.
 */
package org.dorraren.mamafan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import org.dorraren.mamafan.activity.moudle1.IndexActivity;
import org.dorraren.mamafan.activity.moudle1.TaegyoFragment;
import org.dorraren.mamafan.activity.moudle2.DeliveryFragment;
import org.dorraren.mamafan.activity.moudle2.MamaCollegeFragment;
import org.dorraren.mamafan.activity.moudle3.FindFragment;
import org.dorraren.mamafan.activity.personcenter.MyCenterFragment;
import org.dorraren.mamafan.utils.GetCommonMessageNetUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 主页面：底部标签栏，每个标签一个主页面 Fragment
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	/** 为 true 时回到主页面要刷新首页 */
	public static boolean isRefurbish;
	/** 胎教页的动画类型 */
	public static int animtype = 1;

	/**
	 * Indexed in the same order as the buttons in rg_main_tabs. A page is added to the container
	 * only the first time its tab is chosen.
	 */
	private Fragment[] fragments;
	private RadioGroup rg_main_tabs;
	/**
	 * Index of the page now shown. It is -1 until the first check, so nothing is hidden on that
	 * first switch.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 首页、胎教、分娩、妈妈学院、发现、我的
		fragments = new Fragment[] { new IndexActivity(), new TaegyoFragment(), new DeliveryFragment(), new MamaCollegeFragment(), new FindFragment(), new MyCenterFragment() };
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction restoreFt = fm.beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				Fragment restored = fm.findFragmentByTag("tab" + i);
				if (restored != null) {
					fragments[i] = restored;
					// Restored pages are hidden so they do not all appear at once; the check below
					// then shows only the chosen page.
					restoreFt.hide(restored);
				}
			}
			restoreFt.commit();
		}
		rg_main_tabs = (RadioGroup) findViewById(R.id.rg_main_tabs);
		rg_main_tabs.setOnCheckedChangeListener(this);
		// Checking the first button calls onCheckedChanged with index 0, which adds or shows the
		// first page.
		rg_main_tabs.check(R.id.rb_main_index);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onEvent is a sticky subscriber, so a string posted while this activity was stopped is
		// delivered right after registering.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/** 改了预产期（UserYcqActivity 发出的 "REFRESH"）时刷新胎教页 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
	public void onEvent(String event) {
		// A page is added only once its tab has been opened; before that, refreshUI is skipped.
		if (fragments[1].isAdded()) {
			((TaegyoFragment) fragments[1]).refreshUI(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 首页数据变了（如改了预产期）时重新加载首页
		if (isRefurbish && fragments[0].isAdded()) {
			((IndexActivity) fragments[0]).IndexHttp();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Example: checking the third button gives index 2. The shown page is hidden, and
		// DeliveryFragment is added with tag "tab2", or shown if it was already added.
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
		} else {
			ft.add(R.id.fl_main_content, fragments[index], "tab" + index);
		}
		ft.commit();
		current = index;
	}

	/** 图片地址的头 */
	public static String getPicture() {
		return GetCommonMessageNetUtils.getPicture();
	}

	/** 音乐地址的头 */
	public static String getMusic() {
		return MyApplication.getServer() + "/app-resource/resources/music/";
	}

	/** 视频地址的头 */
	public static String getVideo() {
		return MyApplication.getServer() + "/app-resource/resources/video/";
	}
}
