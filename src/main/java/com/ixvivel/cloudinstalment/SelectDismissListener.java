/*
 * Resets the BaseSelectActivity's state whenever the dialog it is attached to is dismissed, by any
 * means.
 */
package com.ixvivel.cloudinstalment;

import android.content.DialogInterface;

final class SelectDismissListener implements DialogInterface.OnDismissListener
{
	final BaseSelectActivity activity;

	SelectDismissListener(BaseSelectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.resetState();
	}
}
