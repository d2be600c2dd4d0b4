/*
 * An activity with no behaviour beyond the base creation; it sets no content view.
 */
package com.ixvivel.cloudinstalment.ui;

import android.app.Activity;
import android.os.Bundle;

public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
