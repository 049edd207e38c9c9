/*
 * Settings screen for text size, language, two action checkboxes that exclude each other, and
 * message notifications. initData sets the title and all label texts from string resources; it
 * runs again after a language switch so the labels are set again. Only the language and
 * notification choices are written to preferences: a text-size change is just logged and the
 * action boxes are not stored. onDestroy puts back the activity title that was saved in pTitle.
 */
package com.gartetro.field.pad.content;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.ApplicationField;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class SettingSystemFragment extends RootFragment {

	private static final String TAG = "SettingSystemFragment";
	/**
	 * Language codes stored under language_key; any stored value other than CHINESE shows as
	 * English.
	 */
	private static final String ENGLISH = "en";
	private static final String CHINESE = "zh";
	private String pTitle; // this initial pTitle string is used in onDestroy()
	/**
	 * Index 0 is rotation and 1 is zoom; filled in onActivityCreated, so onClick needs that to
	 * have run first.
	 */
	private CheckBox[] action_array;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_system_fragment,
				container, false);
	}
	/**
	 * Sets every label on this screen from string resources.
	 */
	private void initData() {
		View view = getView();
		TextView center_title = (TextView) getActivity().findViewById(
				R.id.center_title);
		pTitle = center_title.getText().toString();
		center_title.setText(getString(R.string.system));
		if (ToolMethod.isTablet(getActivity())) {
			TextView tv_previous_text = (TextView) view
				.findViewById(R.id.previous_text);
			tv_previous_text.setVisibility(View.VISIBLE);
			tv_previous_text.setText(getString(R.string.setting));
		}
		((TextView) view.findViewById(R.id.subject_character))
				.setText(R.string.character);
		((RadioButton) view.findViewById(R.id.radio_character_size_small))
				.setText(R.string.character_size_small);
		((RadioButton) view.findViewById(R.id.radio_character_size_middle))
				.setText(R.string.character_size_middle);
		((RadioButton) view.findViewById(R.id.radio_character_size_big))
				.setText(R.string.character_size_big);
		((TextView) view.findViewById(R.id.subject_language))
				.setText(R.string.language);
		((RadioButton) view.findViewById(R.id.radio_chinese))
				.setText(R.string.chinese);
		((RadioButton) view.findViewById(R.id.radio_english))
				.setText(R.string.english);
		((TextView) view.findViewById(R.id.subject_action))
				.setText(R.string.action);
		((TextView) view.findViewById(R.id.interface_rotation))
				.setText(R.string.interface_rotation);
		((TextView) view.findViewById(R.id.interface_zoom))
				.setText(R.string.interface_zoom);
		((TextView) view.findViewById(R.id.subject_message_notification))
				.setText(R.string.message_notification);
	}

	@Override
	public void onDestroy() {
		// The title is restored before super.onDestroy runs.
		TextView center_title = (TextView) getActivity().findViewById(R.id.center_title);
		center_title.setText(pTitle);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().findViewById(R.id.iv_home).setVisibility(View.VISIBLE);
		View view = getView();
		initData();


		RadioGroup radioGroup_character_size = (RadioGroup) view
				.findViewById(R.id.radioGroup_character_size);
		radioGroup_character_size
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.d(TAG, "checkedId==" + checkedId);
					}
				});

		RadioGroup radioGroup_language = (RadioGroup) view
				.findViewById(R.id.radioGroup_language);
		// When nothing is stored, the device locale's language is used, so for example "fr"
		// selects the English button.
		String lang = PreferencesUtil.getString(getActivity(),
				"language_key", Locale.getDefault().getLanguage());
		if (lang.equals(CHINESE)) {
			// The selection is made before the listener is attached, so it does not trigger a
			// language refresh.
			radioGroup_language.check(R.id.radio_chinese);

		} else {
			radioGroup_language.check(R.id.radio_english);
		}
		radioGroup_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d(TAG, "checkedId==" + checkedId);
				// The steps run in this order: refresh, store the code ("zh" only for the Chinese
				// button, "en" otherwise), refreshLanguage, then initData.
				if (checkedId == R.id.radio_chinese) {
					ApplicationField.getApp().refresh(CHINESE);
				} else if (checkedId == R.id.radio_english) {
					ApplicationField.getApp().refresh(ENGLISH);
				}
				PreferencesUtil.setString(getActivity(), "language_key",
						checkedId == R.id.radio_chinese ? CHINESE : ENGLISH);
				ApplicationField.getApp().refreshLanguage();
				initData();
			}
		});
		view.findViewById(R.id.ll_interface_rotation).setOnClickListener(this);
		view.findViewById(R.id.ll_interface_zoom).setOnClickListener(this);
		view.findViewById(R.id.ll_message_notification)
				.setOnClickListener(this);
		action_array = new CheckBox[2];
		action_array[0] = (CheckBox) view
				.findViewById(R.id.cb_interface_rotation);
		action_array[1] = (CheckBox) view.findViewById(R.id.cb_interface_zoom);
		// the action check boxes are mutually exclusive
		for (final CheckBox cb : action_array) {
			// Checking one box unchecks the other. That uncheck calls this listener with false,
			// which does nothing, so there is no loop.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						for (CheckBox cb1 : action_array) {
							if (!cb.equals(cb1)) {
								cb1.setChecked(false);
							}
						}
					}
				}
			});
		}

		CheckBox cb = (CheckBox) view
				.findViewById(R.id.cb_message_notification);
		// Notifications default to on when the key is unset.
		if (PreferencesUtil.getBoolean(getActivity(),
				"SETTINGS_NOTIFICATION_ENABLED", true)) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		// Attached after the initial state is set, so setup does not write to preferences.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = PreferencesUtil
						.getEditor(getActivity());
				editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", isChecked);
				editor.commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_interface_rotation:
			// Checking rotation this way also unchecks zoom through the exclusion listener, and
			// the zoom case works the same way.
			action_array[0].setChecked(action_array[0].isChecked() ? false
					: true);
			break;
		case R.id.ll_interface_zoom:
			action_array[1].setChecked(action_array[1].isChecked() ? false
					: true);
			break;
		case R.id.ll_message_notification:
			CheckBox cb = (CheckBox) v
					.findViewById(R.id.cb_message_notification);
			// setChecked fires the listener, which stores SETTINGS_NOTIFICATION_ENABLED.
			cb.setChecked(cb.isChecked() ? false : true);
			break;
		default:
			break;
		}
	}

}
