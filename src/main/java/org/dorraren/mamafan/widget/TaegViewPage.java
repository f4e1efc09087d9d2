package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * 今日胎教项目的自动轮播：每页显示一项的名称，指示点用drop_ret/drop_white
 */
public class TaegViewPage extends RollViewPager {

	public TaegViewPage(Context context, List<RetEntity> rets, List<View> dotLists,
			OnPagerClickListener onPagerClickListener) {
		super(context, dotLists, onPagerClickListener);
		dotFocusId = R.drawable.drop_ret;
		dotNormalId = R.drawable.drop_white;
		for (RetEntity ret : rets) {
			TextView page = new TextView(context);
			page.setText(ret.getName());
			page.setTextSize(20);
			page.setTextColor(Color.WHITE);
			page.setGravity(Gravity.CENTER);
			addPage(page);
		}
	}
}
