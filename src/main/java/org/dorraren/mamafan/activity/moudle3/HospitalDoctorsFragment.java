/*
 * Shows a list of RetEntity rows handed in through the fragment's arguments, and opens
 * LocalDetailActivity for a tapped row. newInstance stores the list under "doctors", onCreateView
 * reads it back into ret, and onItemClick indexes ret by the tapped position.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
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
import org.dorraren.mamafan.adapter.LocalAdapter;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * Hospital page tab: the hospital's doctors; tapping one opens the doctor's page.
 */
public class HospitalDoctorsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreateView and read in onItemClick, so it stays null until the view has been
	 * created.
	 */
	ArrayList<RetEntity> ret;

	public static HospitalDoctorsFragment newInstance(ArrayList<RetEntity> doctors) {
		HospitalDoctorsFragment f = new HospitalDoctorsFragment();
		Bundle args = new Bundle();
		// The key has to match the one read in onCreateView; HospitalZCSFragment stores its
		// midwives under the same key and so inherits onCreateView unchanged.
		args.putSerializable("doctors", doctors);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// 列表放在参数里，系统重建页面时也能拿回
		ret = (ArrayList<RetEntity>) getArguments().getSerializable("doctors");
		View view = inflater.inflate(R.layout.fragment_doctors, null);
		ListView list_view = (ListView) view.findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		list_view.setAdapter(new LocalAdapter(ret, getActivity()));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), LocalDetailActivity.class);
		// The tapped position indexes ret directly, which holds only while the adapter's rows line
		// up one to one with the list.
		intent.putExtra("localId", ret.get(position).getId());
		startActivity(intent);
	}
}
