/*
 * Page that shows one piece of text handed in through newInstance.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 只显示标题文字的页
 */
public class TestFragment extends Fragment {

	/**
	 * Use this factory rather than the constructor: onCreateView reads "content" from the
	 * arguments and throws when there are none.
	 */
	public static TestFragment newInstance(String content) {
		TestFragment fragment = new TestFragment();
		Bundle args = new Bundle();
		args.putString("content", content);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText(getArguments().getString("content"));
		return text;
	}
}
