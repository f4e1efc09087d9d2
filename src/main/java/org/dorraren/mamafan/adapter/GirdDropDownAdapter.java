/*
 * Keeps all of ListDropDownAdapter's behaviour unchanged and only adds its own type name.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;

import java.util.List;

/**
 * 下拉菜单里的选项表（城市），与ListDropDownAdapter相同：选中项高亮
 */
public class GirdDropDownAdapter extends ListDropDownAdapter {

	public GirdDropDownAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
