/*
 * Binds forum posts from RetEntity records to rows. Each row shows a URL-decoded title, led by up
 * to three inline icons, along with the weeks value, the author's nickname, a comment count and
 * the creation time. The three icon sequences are built once in the constructor with
 * Html.fromHtml, using an ImageGetter that reads each img src as a drawable resource id, and every
 * row reuses them. Row views are stored in fields that each getView call overwrites. The inner
 * listener compares against one of those fields, which works for any row because every row's
 * button has the same id. Rows alternate between two backgrounds by position parity.
 */
package org.dorraren.mamafan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;

public class CircleDetailsAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private final String TAG = "CircleDetailsAdapter";
	private ImageButton ib_collect;
	private ImageButton ib_no_collect;
	private TextView tv_title, tv_createrName, tv_comments, tv_createDateTime,
			tv_gesWeeks;
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<RetEntity> items;
	private LinearLayout list_item_layout;
	private CharSequence charSequence, charSequence2, charSequence3;

	public CircleDetailsAdapter(Activity context, ArrayList<RetEntity> items) {
		super();
		this.context = context;
		this.items = items; // 设置数据源
		this.inflater = LayoutInflater.from(this.context);
		// The getter below parses each src with Integer.parseInt, so it must be a decimal integer
		// naming an existing drawable, or the constructor throws.
		String s = "<img src='2130838010'/>";
		String s2 = "<img src='2130838008'/>";
		String s3 = "<img src='2130838022'/>";

		// 通过资源id找到图片
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d;
				int id = Integer.parseInt(source);
				d = context.getResources().getDrawable(id);
				// Each icon is fixed at 40x40 pixels, whatever the screen density.
				d.setBounds(0, 0, 40, 40);
				return d;
			}
		};
		// These are built once here and appended to the titles of all rows.
		charSequence = Html.fromHtml(s, imgGetter, null);
		charSequence2 = Html.fromHtml(s2, imgGetter, null);
		charSequence3 = Html.fromHtml(s3, imgGetter, null);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 为每个子项绑定数据
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.circledetail_item, null);

		// 取出当前帖子数据
		RetEntity item = items.get(position);

		String card_title = null;
		try {
			// Java guarantees UTF-8 support, so the catch branch does not run in practice. The
			// title must be non-null, or decode throws.
			card_title = URLDecoder.decode(item.getCardTitle(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		ib_collect = (ImageButton) view.findViewById(R.id.ib_collect);
		ib_no_collect = (ImageButton) view.findViewById(R.id.ib_no_collect);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_createrName = (TextView) view.findViewById(R.id.tv_createrName);
		tv_gesWeeks = (TextView) view.findViewById(R.id.tv_gesWeeks);
		tv_createDateTime = (TextView) view
				.findViewById(R.id.tv_createDateTime);
		tv_comments = (TextView) view.findViewById(R.id.tv_comments);
		// Each listener captures its row's position, so the toast names the row that was tapped.
		ib_collect.setOnClickListener(new lvButtonListener(position));
		list_item_layout = (LinearLayout) view
				.findViewById(R.id.list_item_layout);

		// Any storeID other than "0" swaps ib_collect for ib_no_collect. storeID, newold and
		// isCream must be non-null, because equals is called on them.
		if (!item.getStoreID().equals("0")) {
			ib_collect.setVisibility(View.GONE);
			ib_no_collect.setVisibility(View.VISIBLE);
		}

		// 设置标题前的图标，加上UTF-8解码的标题
		if (item.getNewold().equals("1")) {
			tv_title.setText(charSequence);
		}
		if (item.getIsCream().equals("1")) {
			tv_title.append(charSequence2);
		}
		if (item.getAttachments() != null && item.getAttachments().size() > 0) {
			tv_title.append(charSequence3);
		}
		tv_title.append(card_title);

		// 设置周期数、发起人
		tv_gesWeeks.setText(item.getGesWeeks());
		tv_createrName.setText(item.getNickName());
		// A missing count is shown as "0".
		if (item.getCardCnt() == null) {
			tv_comments.setText("0");
		} else {
			tv_comments.setText(item.getCardCnt()); // 评论数
		}

		// 设置发帖时间
		tv_createDateTime.setText(MyDateUtils.getDateToString(Long
				.parseLong(item.getCreateDateTime())));

		// Even positions get listview_selector and odd positions get listview_selector_grey; for
		// example, rows 0, 1 and 2 alternate plain, grey, plain.
		if (position % 2 == 0) {
			list_item_layout.setBackgroundResource(R.drawable.listview_selector);
		} else {
			list_item_layout
					.setBackgroundResource(R.drawable.listview_selector_grey);
		}

		return view;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		public lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == ib_collect.getId()) {
				MyToast.showShort(context, "点击了" + position);
			}
		}
	}
}
