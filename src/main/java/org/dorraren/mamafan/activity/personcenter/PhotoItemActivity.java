/*
 * Shows the album's photos in a swipeable ViewPager through MyPagerAdapter, opening at the tapped
 * photo. The photo list comes from the "item" extra and the start index from the intent's type.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.adapter.MyPagerAdapter;
import org.dorraren.mamafan.domain.photo;

/**
 * 相册大图：左右滑动浏览相册（"item"），从点中的那一张（type 为位置）开始
 */
public class PhotoItemActivity extends BaseActivity implements View.OnClickListener {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_item);
		// The extra must be an ArrayList of photo.Ret. The cast is unchecked, and getExtras must
		// not be null.
		ArrayList<photo.Ret> items = (ArrayList<photo.Ret>) getIntent().getExtras().get("item");
		((TextView) findViewById(R.id.message_title)).setText("相册");
		findViewById(R.id.ib_back).setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_photo);
		pager.setAdapter(new MyPagerAdapter(items, this));
		// The intent's type field carries the start position as a decimal string, for example "3"
		// opens the fourth photo. A non-numeric or null type makes parseInt throw.
		pager.setCurrentItem(Integer.parseInt(getIntent().getType()));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
