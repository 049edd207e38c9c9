/*
 * Shows the settings root with four entries and sets the activity's title. Tapping an entry swaps
 * a new fragment for that entry into the activity's container. Each swap goes on the back stack,
 * so Back pops it and brings this list back.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.AboutFragment;

/**
 * The settings root that SettingActivity shows: account, system, about and the service address,
 * each opened in the activity's container with Back returning here.
 */
public class SettingFragment extends RootFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, container, false);
		view.findViewById(R.id.account).setOnClickListener(this);
		view.findViewById(R.id.system).setOnClickListener(this);
		view.findViewById(R.id.about).setOnClickListener(this);
		view.findViewById(R.id.service_setting).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after the activity's views exist, because the title view belongs to the activity,
		// not to this fragment's layout.
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.center_title)).setText(getString(R.string.setting));
	}

	@Override
	public void onClick(View v) {
		// Each tap builds a new fragment, so entry screens keep no state between visits.
		switch (v.getId()) {
		case R.id.account:
			open(new SettingAccountFragment());
			break;
		case R.id.system:
			open(new SettingSystemFragment());
			break;
		case R.id.about:
			open(new AboutFragment());
			break;
		case R.id.service_setting:
			open(new ServiceAddressFragment());
			break;
		}
	}

	private void open(Fragment fragment) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		// Without the back-stack entry, Back would leave the activity instead of returning to this
		// list.
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
