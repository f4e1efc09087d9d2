/*
 * Builds wheel items as text views and leaves subclasses to supply the count and each item's text.
 * An item view comes either from a layout resource, found by an optional text-view id, or from a
 * generated centred single-line TextView. Views passed back in are reused, and data-set observers
 * are kept in a DataSetObservable.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字显示条目的滚轮适配器；子类给出条目数和每项文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 不用布局文件，直接生成TextView */
	protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * The size in sp for generated text views. It is applied at creation and again on every bind,
	 * so a later setTextSize also reaches reused views.
	 */
	private int textSize = 18;
	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		// The text-view id 0 means the item view itself is the TextView.
		this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null instead of a view, which also keeps getItemText from
		// being called with a bad index.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// A new view is built only when none is offered for reuse, either generated or
			// inflated into the parent without attaching it.
			convertView = itemResourceId == TEXT_VIEW_ITEM_RESOURCE ? newTextView()
					: inflater.inflate(itemResourceId, parent, false);
		}
		// With a text id of 0, the whole item view must be a TextView. Otherwise a missing child
		// id makes textView null, and the item keeps no text.
		TextView textView = itemTextResourceId == 0 ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResourceId);
		if (textView != null) {
			textView.setText(getItemText(index));
			// The size is forced only on generated views, so an inflated layout keeps the size set
			// in its XML.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				textView.setTextSize(textSize);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Empty slots reuse the given view or get a blank generated TextView with the same
		// styling.
		return convertView != null ? convertView : newTextView();
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setTextSize(textSize);
		// 6dp of vertical padding is converted to pixels, for example 12px at density 2.0. The
		// cast truncates any fraction.
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		view.setLines(1);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registering and unregistering both go to the single observable, so observers follow its
		// add and remove rules.
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
