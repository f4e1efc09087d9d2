/*
 * Lists a hospital's patients. newInstance stores the given list in the fragment's arguments, and
 * onCreateView reads it back and binds it to a ListView through a FriendsAdapter. Item clicks are
 * received but do nothing.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.FriendsAdapter;
import org.dorraren.mamafan.domain.HospitalEntity;

public class HospitalFriendsFieldFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Not used; every newInstance call returns a new fragment.
	 */
	private static HospitalFriendsFieldFragment instance = null;

	private ListView list_view;
	private ArrayList<HospitalEntity.Patients> ret;
	private FriendsAdapter mAdapter;

	public static HospitalFriendsFieldFragment newInstance(
			ArrayList<HospitalEntity.Patients> patients) {
		// Each call makes its own fragment holding the list it was given in its arguments.
		HospitalFriendsFieldFragment fragment = new HospitalFriendsFieldFragment();
		Bundle args = new Bundle();
		args.putSerializable("patients", patients);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 列表放在参数里，系统重建页面时也能拿回
		ret = (ArrayList<HospitalEntity.Patients>) getArguments().getSerializable("patients");
		// Reuses the doctors list layout; it is inflated with no parent, so the container's layout
		// parameters are not applied to its root.
		View view = inflater.inflate(R.layout.fragment_doctors, null);
		list_view = (ListView) view.findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		mAdapter = new FriendsAdapter(ret, getActivity());
		list_view.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
