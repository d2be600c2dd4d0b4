package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.fragment.AccountFragment;
import com.daldetec.loan.v3.fragment.MainFragment;

/**
 * The SDK's main screen (AppManager.toMain): the home tab (MainFragment) and the account tab
 * (AccountFragment). AppManager.toMain arrives with CLEAR_TOP on this single-top screen and shows
 * the home tab.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup barGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_v3_activity_main);
		initTitileBar();
		barGroup = (RadioGroup) findViewById(R.id.main_bar_group);
		// The listener is set before check, so the first check already puts MainFragment into
		// fragment_content.
		barGroup.setOnCheckedChangeListener(this);
		barGroup.check(R.id.main_home);
	}

	@Override
	protected String getTag() {
		return DaldeTecApplication.getInstance().getString(R.string.ppd_app_name);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// RadioGroup.check ignores an id that is already checked, so the home tab is not rebuilt
		// while it is showing.
		barGroup.check(R.id.main_home);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// replace drops the previous tab's fragment; each switch builds a new fragment instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
				checkedId == R.id.main_user ? new AccountFragment() : new MainFragment()).commit();
	}
}
