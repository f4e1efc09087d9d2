/*
 * Shows two tabs. Each tab has its own fragment in R.id.fragment_container, and the code switches
 * between them with hide and show transactions instead of replacing one with the other. onCreate
 * looks up or creates both fragments and wires the clicks; on a fresh start it adds only the
 * TaiJiao fragment. onClick adds the other fragment the first time its tab is chosen.
 * currentTabIndex remembers which tab is shown, so clicking that tab again does nothing.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

public class YunQiAcitivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_taijiao;
	private RelativeLayout rl_fenmian;
	private ImageButton ib_back;
	private View v_taijiao;
	private View v_fenmian;
	private int index;
	private int currentTabIndex;
	private TaiJiaoFragment taiJiaoFragment;
	private FenMianFragment fenMianFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yunqi);
		initData();
		initView();
		// After recreation, the fragment manager already holds the tagged fragment that initData
		// found, so adding it again would put a second copy in the container.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment_container, taiJiaoFragment,
					"taiJiaoFragment");
			transaction.show(taiJiaoFragment);
			transaction.commit();
		}
	}

	private void initData() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		taiJiaoFragment = (TaiJiaoFragment) fragmentManager
				.findFragmentByTag("taiJiaoFragment");
		// Reusing the instances found by tag keeps the fields pointing at the fragments the
		// manager restored, so later hide and show calls act on the fragments on screen. The tags
		// here must match the ones passed to add.
		if (taiJiaoFragment == null) {
			taiJiaoFragment = TaiJiaoFragment.newInstance();
		}
		fenMianFragment = (FenMianFragment) fragmentManager
				.findFragmentByTag("fenMianFragment");
		if (fenMianFragment == null) {
			fenMianFragment = FenMianFragment.newInstance();
		}

	}

	private void initView() {

		rl_taijiao = (RelativeLayout) findViewById(R.id.rl_taijiao);
		rl_fenmian = (RelativeLayout) findViewById(R.id.rl_fenmian);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		rl_taijiao.setOnClickListener(this);
		rl_fenmian.setOnClickListener(this);

		v_taijiao = findViewById(R.id.v_taijiao);
		v_fenmian = findViewById(R.id.v_fenmian);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_taijiao:
			index = 0;
			if (currentTabIndex != index) {
				v_taijiao.setVisibility(View.VISIBLE);
				v_fenmian.setVisibility(View.INVISIBLE);
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fenMianFragment);
				if (!taiJiaoFragment.isAdded()) {
					trx.add(R.id.fragment_container, taiJiaoFragment,
							"taiJiaoFragment");
				}
				trx.show(taiJiaoFragment).commit();
			} else {
				return;
			}
			break;
		case R.id.rl_fenmian:
			index = 1;
			// Example: starting at 0, a click on rl_fenmian sets index to 1. It hides TaiJiao,
			// adds FenMian on first use, shows it and stores 1. A second click returns before that
			// assignment.
			if (currentTabIndex != index) {
				v_taijiao.setVisibility(View.INVISIBLE);
				v_fenmian.setVisibility(View.VISIBLE);
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(taiJiaoFragment);
				if (!fenMianFragment.isAdded()) {
					trx.add(R.id.fragment_container, fenMianFragment,
							"fenMianFragment");
				}
				trx.show(fenMianFragment).commit();
			} else {
				return;
			}
			break;
		default:
			break;
		}
		currentTabIndex = index;
	}
}
