/*
 * Backs a sticky-header city list grouped by the first letter of each area name's spelling, as
 * produced by Cn2Spell. The constructor finds the start row of each run of equal letters, then
 * that run's letter. The section indexer methods use these two parallel arrays to map fast-scroll
 * letters to rows and back. Header views and header ids come from the first character of each
 * row's full spelling. Runs are found only by comparing neighbouring rows, so a list not ordered
 * by letter puts the same letter in several sections.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Cn2Spell;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ListCityAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	private ArrayList<RetEntity> ret;
	private Activity context;
	private ViewHolder viewHolder;
	private int[] mSectionIndices;
	private Character[] mSectionLetters;

	public ListCityAdapter(Activity context, ArrayList<RetEntity> ret) {
		super();
		this.context = context;
		this.ret = ret;
		// Indices must be built before letters, since getSectionLetters sizes its array from
		// mSectionIndices and reads rows through it.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			// Each letter is read from the row that opens its run, so mSectionLetters[i] labels
			// the rows starting at mSectionIndices[i].
			letters[i] = Cn2Spell.converterToFirstSpell(
					ret.get(mSectionIndices[i]).getArea_Name()).charAt(0);
		}
		return letters;
	}

	/**
	 * Records the start row of each run of equal first letters. For first letters A,A,B,C,C this
	 * gives {0,2,3}. An empty list gives no sections.
	 */
	private int[] getSectionIndices() {
		if (ret.isEmpty()) {
			return new int[0];
		}
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = Cn2Spell.converterToFirstSpell(
				ret.get(0).getArea_Name()).charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < ret.size(); i++) {
			if (Cn2Spell.converterToFirstSpell(ret.get(i).getArea_Name())
					.charAt(0) != lastFirstChar) {
				lastFirstChar = Cn2Spell.converterToFirstSpell(
						ret.get(i).getArea_Name()).charAt(0);
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	@Override
	public int getCount() {
		return ret.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored on the row view with setTag, so a recycled view skips findViewById;
		// the viewHolder field only holds the holder for the current call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_list_city,
					null);
			viewHolder.tv_item = (TextView) convertView
					.findViewById(R.id.tv_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_item.setText(ret.get(position).getArea_Name());
		// Even rows get the grey selector and odd rows the plain one, which stripes the list.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_selector);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(R.layout.header, parent, false);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header shows the first character of the full spelling, so the spelling must not be
		// empty.
		CharSequence headerChar = getListPin(ret, position).subSequence(0, 1);
		holder.text1.setText(headerChar);
		return convertView;
	}

	public char getListFirst(ArrayList<RetEntity> ret, int i) {
		return Cn2Spell.converterToFirstSpell(ret.get(i).getArea_Name())
				.charAt(0);

	}

	public String getListPin(ArrayList<RetEntity> ret, int i) {
		return Cn2Spell.converterToSpell(ret.get(i).getArea_Name());

	}

	private class HeaderViewHolder {
		private TextView text1;
	}

	public static final class ViewHolder {
		private TextView tv_item;
	}

	@Override
	public long getHeaderId(int position) {
		// The id is the character code of the leading spelling letter, so rows with the same
		// letter share an id and neighbouring ones are placed under one header.
		return getListPin(ret, position).subSequence(0, 1).charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// With no sections every letter maps to row 0; otherwise a section out of range is clamped
		// to the first or last one.
		if (mSectionIndices.length == 0) {
			return 0;
		}
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start row greater than the position. With starts
		// {0,2,3}, position 1 stops at i=1 and gives 0; position 4 passes every start and gives
		// the last section, 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {

		return mSectionLetters;
	}
}
