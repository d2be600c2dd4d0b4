/*
 * Click listener that swallows taps: onClick ignores its view and leaves the activity untouched.
 */
package com.ixvivel.cloudinstalment;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener
{
	final BaseActivity activity;

	EmptyClickListener(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// do nothing
	}
}
