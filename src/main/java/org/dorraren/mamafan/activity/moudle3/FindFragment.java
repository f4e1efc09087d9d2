/*
 * Builds the discovery screen. `onCreateView` inflates the layout. `onActivityCreated` hides the
 * back button, sets the title and wires four entries that each start an activity: doctors,
 * hospitals, the frankly screen and local service. The first three entries also log an analytics
 * event. `onResume` and `onPause` start and end page tracking under the same page name.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;

public class FindFragment extends BaseFragment implements View.OnClickListener {

	private ImageButton ib_back;
	private TextView message_title;
    private LinearLayout find_doctor;
	private RelativeLayout rl_frame;
    private LinearLayout find_hospital;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after `onCreateView` has returned, so `getView()` already
        // holds the inflated layout.
        LinearLayout local_service = (LinearLayout) getView().findViewById(
                R.id.local_service);

		ib_back = (ImageButton) getView().findViewById(R.id.ib_back);
        message_title = (TextView) getView().findViewById(R.id.message_title);
		ib_back.setVisibility(View.GONE);
		message_title.setText("发现");
        find_doctor = (LinearLayout) getView().findViewById(R.id.find_doctor);
        find_doctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 找医生
				 */
				MobclickAgent.onEvent(getActivity(), "找医生");
				// `context` comes from `BaseFragment`.
				startActivity(new Intent(context, LocalActivity.class));
			}
		});
        find_hospital = (LinearLayout) getView().findViewById(R.id.find_hospital);
        find_hospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 找医院
                 */
                MobclickAgent.onEvent(getActivity(), "找医院");
                startActivity(new Intent(context, HospitalActivity.class));
            }
        });
        /**
         * 痛快说
         */
        LinearLayout ll_frankly = (LinearLayout) getView().findViewById(R.id.ll_frankly);
        ll_frankly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "痛快说");
                startActivity(new Intent(context, FranklyActivity.class));
            }
        });
        // `local_service` uses the fragment's own `onClick`, while the other entries use inline
        // listeners.
        local_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
		// Only `local_service` is handled, and any other id is ignored.
		switch (v.getId()) {
		case R.id.local_service:
			startActivity(new Intent(context, ServiceActivity.class));
			break;
		}
	}
    @Override
    public void onResume() {
        super.onResume();
        // Paired with `onPageEnd` using the same name, so the tracked page time spans resume to
        // pause.
        MobclickAgent.onPageStart("发现首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发现首页");
    }
}
