/*
 * Persists the master notification switch under "notified" and shows or hides the sound and
 * vibrate rows to match. SettingsActivity reads the same key and rows when it builds the screen.
 */
package com.ixvivel.cloudinstalment.ui.more;

import android.view.View;
import android.widget.CompoundButton;

import com.cyvedor.util.PreferenceStore;

final class NotifyCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	NotifyCheckedListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Reads the state from msgNoticeBox, the box this listener is attached to, rather than
		// from the isChecked argument.
		if (activity.msgNoticeBox.isChecked()) {
			PreferenceStore.getInstance(activity.getApplicationContext()).putBoolean(
												"notified", true);
			activity.soundLayout.setVisibility(View.VISIBLE);
			activity.vibrateLayout.setVisibility(View.VISIBLE);
		} else {
			PreferenceStore.getInstance(activity.getApplicationContext()).putBoolean(
												"notified", false);
			activity.soundLayout.setVisibility(View.GONE);
			activity.vibrateLayout.setVisibility(View.GONE);
		}
	}
}
