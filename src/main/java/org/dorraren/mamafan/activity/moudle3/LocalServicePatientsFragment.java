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
 * Lists patients from a static list through FriendsAdapter; tapping an item does nothing.
 */
public class LocalServicePatientsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView list_view;
	private FriendsAdapter mAdapter;
	private static LocalServicePatientsFragment instance;
	private static ArrayList<HospitalEntity.Patients> ret;

	/**
	 * As with the other fragments, the list is replaced on every call but the single instance is
	 * reused, and it is read only when the view is created.
	 */
	public static LocalServicePatientsFragment newInstance(
			ArrayList<HospitalEntity.Patients> patients) {
		ret = patients;
		if (instance == null) {
			synchronized (LocalServicePatientsFragment.class) {
				if (instance == null) {
					instance = new LocalServicePatientsFragment();
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctors, null);

		list_view = (ListView) view.findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		
		// Captures the current static list when the view is built.
		mAdapter = new FriendsAdapter(ret, getActivity());
		list_view.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
