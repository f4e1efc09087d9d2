/*
 * Renders the doctor's forte as HTML in a single text view. newInstance stores the value both in a
 * field and in the arguments, and onCreateView takes it from whichever is available.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;

/**
 * Doctor page tab: the fields the doctor is good at (forte, HTML text).
 */
public class LocalGoodFieldFragment extends BaseFragment {

	private String forte;

	public static LocalGoodFieldFragment newInstance(String forte) {
		LocalGoodFieldFragment f = new LocalGoodFieldFragment();
		// The field gives a fresh instance its value directly. The Bundle copy is what remains
		// after the system recreates the fragment, when the field starts out null.
		f.forte = forte;
		Bundle args = new Bundle();
		args.putString("forte", forte);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The value is re-read from the arguments only when the field is empty. A null forte is
		// shown as an empty string, so Html.fromHtml never receives null.
		if (forte == null && getArguments() != null) {
			forte = getArguments().getString("forte");
		}
		View view = inflater.inflate(R.layout.fragment_local_text, null);
		((TextView) view.findViewById(R.id.tv_content)).setText(Html.fromHtml(forte == null ? "" : forte));
		return view;
	}
}
