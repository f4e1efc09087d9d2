/*
 * Shows the doctor's remark as plain text in a single text view. newInstance stores the value in
 * both a field and the arguments, and onCreateView falls back to the arguments.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;

/**
 * Doctor page tab: the doctor's introduction (remark) as plain text.
 */
public class LocalIntroduceFragment extends BaseFragment {

	private String remark;

	public static LocalIntroduceFragment newInstance(String remark) {
		LocalIntroduceFragment f = new LocalIntroduceFragment();
		// Set directly for a new instance. After the system recreates the fragment, the field is
		// null and the value comes from the arguments instead.
		f.remark = remark;
		Bundle args = new Bundle();
		args.putString("remark", remark);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// If both the field and the arguments are empty, an empty string is shown.
		if (remark == null && getArguments() != null) {
			remark = getArguments().getString("remark");
		}
		View view = inflater.inflate(R.layout.fragment_local_text, null);
		((TextView) view.findViewById(R.id.tv_content)).setText(remark == null ? "" : remark);
		return view;
	}
}
