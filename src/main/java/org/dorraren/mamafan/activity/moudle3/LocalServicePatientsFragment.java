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
 * Lists the patients given to newInstance through FriendsAdapter; tapping an item does nothing.
 */
public class LocalServicePatientsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView list_view;
	private FriendsAdapter mAdapter;
	private ArrayList<HospitalEntity.Patients> ret;

	/**
	 * Each call makes its own fragment holding the list it was given; the list is read when the
	 * view is created.
	 */
	public static LocalServicePatientsFragment newInstance(
			ArrayList<HospitalEntity.Patients> patients) {
		LocalServicePatientsFragment fragment = new LocalServicePatientsFragment();
		Bundle args = new Bundle();
		args.putSerializable("patients", patients);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// 列表放在参数里，系统重建页面时也能拿回
		ret = (ArrayList<HospitalEntity.Patients>) getArguments().getSerializable("patients");
		View view = inflater.inflate(R.layout.fragment_doctors, null);

		list_view = (ListView) view.findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		
		// Uses this fragment's own list when the view is built.
		mAdapter = new FriendsAdapter(ret, getActivity());
		list_view.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
