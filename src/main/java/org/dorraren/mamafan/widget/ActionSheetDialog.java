/*
 * Builds a bottom-anchored sheet of tappable text rows plus a separate cancel row, through a
 * fluent chain. builder() must run first, because it creates the Dialog and the content layout
 * that setCancelable, setCanceledOnTouchOutside and show() all use. addSheetItem only records an
 * item in a list. show() then clears the content layout and turns every recorded item into a row,
 * so items added after show() appear only on the next show(). A row click reports the row's
 * zero-based position and then dismisses the dialog.
 */
package org.dorraren.mamafan.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.R;

/**
 * 底部弹出的选项菜单：new ActionSheetDialog(context).builder().addSheetItem(...).show()
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	/**
	 * Items are kept in insertion order; an item's index in this list is the which value its
	 * listener receives.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		lLayout_content = new LinearLayout(context);
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		root.addView(lLayout_content);
		// The cancel row is built once here and added to root after lLayout_content, so it stays
		// last however many items show() adds. createItem already gave it
		// LinearLayout.LayoutParams, so the cast on the next line succeeds. The 8dp top margin
		// opens a gap that shows the root background.
		TextView txt_cancel = createItem("取消", Color.BLACK);
		((LinearLayout.LayoutParams) txt_cancel.getLayoutParams()).topMargin = dp(8);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(txt_cancel);

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// Bottom-left gravity, zero x/y offsets and MATCH_PARENT width pin the window to the
		// bottom edge across the full width.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem 条目名称
	 * @param color 条目字体颜色
	 * @param listener 点击后回调，which为条目序号（从0开始）
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Cleared first so that a second show() rebuilds the rows instead of duplicating them.
		lLayout_content.removeAllViews();
		for (int i = 0; i < sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem item = sheetItemList.get(i);
			// Each item after the first gets a 1px top margin on the next line, so the root
			// background shows as a thin line between the white rows. The color string of
			// item.color is parsed again on every show().
			TextView textView = createItem(item.name, Color.parseColor(item.color.getName()));
			((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = i == 0 ? 0 : 1;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; the row then only dismisses the dialog.
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
		dialog.show();
	}

	private TextView createItem(String text, int color) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(18);
		textView.setTextColor(color);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(Color.WHITE);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));
		return textView;
	}

	/**
	 * Converts dp to pixels and rounds. At density 2.0, dp(45) = (int)(90 + 0.5) = 90; at density
	 * 1.5, dp(8) = (int)(12 + 0.5) = 12.
	 */
	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * Each constant carries a color string that show() passes to Color.parseColor. getName returns
	 * that string, not the constant's name.
	 */
	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
