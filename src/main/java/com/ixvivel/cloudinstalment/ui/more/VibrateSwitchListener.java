package com.ixvivel.cloudinstalment.ui.more;

import android.widget.CompoundButton;

import com.cyvedor.util.PreferenceStore;

/**
 * Saves the vibrate switch under the pref "openVibrate" on every change.
 */
final class VibrateSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	VibrateSwitchListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		PreferenceStore.getInstance(activity.getApplicationContext()).putBoolean(
				"openVibrate", isChecked);
	}

}
