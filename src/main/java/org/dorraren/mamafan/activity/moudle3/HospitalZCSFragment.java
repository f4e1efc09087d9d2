package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;

import java.util.ArrayList;

import org.dorraren.mamafan.domain.RetEntity;

/**
 * Hospital page tab: the hospital's midwives; tapping one opens the doctor's page.
 */
public class HospitalZCSFragment extends HospitalDoctorsFragment {

	public static HospitalZCSFragment newInstance(ArrayList<RetEntity> midwives) {
		HospitalZCSFragment f = new HospitalZCSFragment();
		Bundle args = new Bundle();
		args.putSerializable("doctors", midwives);
		f.setArguments(args);
		return f;
	}
}
