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

/**
 * List page of the hospital's local mothers.
 */
public class HospitalFriendsFieldFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * One shared instance for the whole process; every newInstance call returns the same fragment.
	 */
	private static HospitalFriendsFieldFragment instance = null;

	private ListView list_view;
	private static ArrayList<HospitalEntity.Patients> ret;
	private FriendsAdapter mAdapter;

	public static HospitalFriendsFieldFragment newInstance(
			ArrayList<HospitalEntity.Patients> patients) {
		// The list is held statically and replaced on each call, so the shared instance shows
		// whatever list was passed last once its view is recreated.
		ret = patients;
		if (instance == null) {
			synchronized (HospitalFriendsFieldFragment.class) {
				if (instance == null) {
					instance = new HospitalFriendsFieldFragment();

				}
			}
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reuses the doctors layout, which must contain list_view.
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
