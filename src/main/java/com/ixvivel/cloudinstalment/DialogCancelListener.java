/*
 * Click listener that cancels the owning activity's serviceDialog, which must exist when the click
 * arrives.
 */
package com.ixvivel.cloudinstalment;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener
{
	final BaseActivity activity;

	DialogCancelListener(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.serviceDialog.cancel();
	}
}
