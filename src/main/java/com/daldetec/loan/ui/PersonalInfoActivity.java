/*
 * Walks the user through three profile steps, real name, portrait and other info, each shown as a
 * fragment in one container. The starting step comes from the launching intent. initCurrentTab
 * sets the title, enables the tab headers reached so far and swaps in that step's fragment.
 * Fragments move forward by calling onNextStep, which only ever advances the step. Pressing back
 * asks for confirmation, with wording that depends on the current step.
 */
package com.daldetec.loan.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.common.gather.GatherMgr;
import com.daldetec.loan.custom.view.CustomAlertDialogFragment;
import com.daldetec.loan.framgment.OtherPersonalInfoFragment;
import com.daldetec.loan.framgment.PortraitFragment;
import com.daldetec.loan.framgment.RealNameFragment;
import com.daldetec.loan.listenter.OnNextStepListener;

/**
 * 完善资料 界面
 */
public class PersonalInfoActivity extends BaseActivity implements OnNextStepListener {
	//tab
	private TextView mTabPortraitLineTextView;
	private TextView mTabPortraitTextView;
	private TextView mTabOtherLineTextView;
	private TextView mTabOtherTextView;

	public static final String EXTRA_CURRENT_TAB_STEP = "current_tab_step";
	public static final String EXTRA_IS_PORTRAIT_PASS_OR_CHECK = "is_portrait_pass_or_check";

	/**
	 * This default is replaced in onCreate by the intent extra, which itself defaults to the
	 * real-name step.
	 */
	private int mCurrentTabStep = TAB_STEP_REAL_NAME;

	/**
	 * Read from the intent; false when the extra is absent.
	 */
	private boolean mIsPortraitPass = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_personal_info);
		mCurrentTabStep = getIntent().getIntExtra(EXTRA_CURRENT_TAB_STEP, TAB_STEP_REAL_NAME);
		mIsPortraitPass = getIntent().getBooleanExtra(EXTRA_IS_PORTRAIT_PASS_OR_CHECK, false);
		initTitileBar();
		setTitleText(getTitleText(mCurrentTabStep));
		setBackBtnOnClickListenr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initViews();

		//开始收集
		GatherMgr.getInstance().startGather();
	}

	//防止连续两次提示框
	CustomAlertDialogFragment mCustomAlertDialogFragment;

	/**
	 * A first back press shows a confirmation dialog instead of leaving; only the give-up button,
	 * or a back press while that dialog is visible, runs the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if (mCustomAlertDialogFragment != null && mCustomAlertDialogFragment.isVisible()) {
			super.onBackPressed();
		} else {
			mCustomAlertDialogFragment = new CustomAlertDialogFragment();
			// Any step other than portrait or other info gets the real-name wording; only the
			// other-info step has no summary line.
			if (mCurrentTabStep == TAB_STEP_OTHER) {
				mCustomAlertDialogFragment.setDialogTitle("离完成借款申请只有一步之遥\n确认要放弃完善资料？");
			} else if (mCurrentTabStep == TAB_STEP_PORTRAIT) {
				mCustomAlertDialogFragment.setDialogTitle("确定要放弃肖像认证？");
				mCustomAlertDialogFragment.setDialogSummary("（已填写的资料将无法保存）");
			} else {
				mCustomAlertDialogFragment.setDialogTitle("确定要放弃实名认证？");
				mCustomAlertDialogFragment.setDialogSummary("（已填写的资料将无法保存）");

			}
			mCustomAlertDialogFragment.setNegativeTextAndListener("放弃", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Calls the superclass version directly so this override's dialog is not shown
					// again.
					PersonalInfoActivity.super.onBackPressed();
					mCustomAlertDialogFragment.dismiss();
					// Clearing the field lets the next back press build a new dialog.
					mCustomAlertDialogFragment = null;
				}
			});

			mCustomAlertDialogFragment.setPositiveTextAndListener("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCustomAlertDialogFragment.dismiss();
					mCustomAlertDialogFragment = null;

				}
			});
			mCustomAlertDialogFragment.show(getSupportFragmentManager(), getClass().getSimpleName());
		}
	}

	private void initViews() {
		//init tab
		initTabs();
		initCurrentTab(mCurrentTabStep);
	}

	private void initTabs() {
		mTabPortraitLineTextView = (TextView) findViewById(R.id.tv_personal_info_tab_line_portrait);
		mTabPortraitTextView = (TextView) findViewById(R.id.tv_personal_info_tab_text_portrait);
		mTabOtherLineTextView = (TextView) findViewById(R.id.tv_personal_info_tab_line_other);
		mTabOtherTextView = (TextView) findViewById(R.id.tv_personal_info_tab_text_other);

	}

	private void setTabContent(int currentTabStep) {
		Class toClass = null;
		// A step outside the three cases leaves toClass null, so the container is not touched.
		switch (currentTabStep) {
		case TAB_STEP_REAL_NAME:
			toClass = RealNameFragment.class;
			break;
		case TAB_STEP_PORTRAIT:
			toClass = PortraitFragment.class;
			break;
		case TAB_STEP_OTHER:
			toClass = OtherPersonalInfoFragment.class;
			break;
		}

		if (toClass != null) {
			// The fragment's class name is its tag, so a fragment the manager already holds under
			// that tag is reused rather than created again.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(toClass.getName());
			if (fragment == null) {
				try {
					// Reflective creation needs a public no-argument constructor; if it fails the
					// fragment stays null and nothing is replaced.
					fragment = (Fragment) toClass.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			if (fragment != null)
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment, toClass.getName()).commit();

		}

	}

	/**
	 * Enabling is cumulative: the portrait header is on from the portrait step onward and the
	 * other-info header only at the last step; unknown steps turn both off.
	 */
	private void setTabEnable(int currentTabStep) {
		switch (currentTabStep) {
		case TAB_STEP_REAL_NAME:
			mTabPortraitLineTextView.setEnabled(false);
			mTabPortraitTextView.setEnabled(false);
			mTabOtherLineTextView.setEnabled(false);
			mTabOtherTextView.setEnabled(false);
			break;
		case TAB_STEP_PORTRAIT:
			mTabPortraitLineTextView.setEnabled(true);
			mTabPortraitTextView.setEnabled(true);
			mTabOtherLineTextView.setEnabled(false);
			mTabOtherTextView.setEnabled(false);
			break;
		case TAB_STEP_OTHER:
			mTabPortraitLineTextView.setEnabled(true);
			mTabPortraitTextView.setEnabled(true);
			mTabOtherLineTextView.setEnabled(true);
			mTabOtherTextView.setEnabled(true);
			break;
		default:
			mTabPortraitLineTextView.setEnabled(false);
			mTabPortraitTextView.setEnabled(false);
			mTabOtherLineTextView.setEnabled(false);
			mTabOtherTextView.setEnabled(false);
			break;
		}
	}

	private String getTitleText(int currentTabStep) {
		String title;
		switch (currentTabStep) {
		case TAB_STEP_REAL_NAME:
			title = getString(R.string.ppd_string_personal_info_tab_text_real_name);
			break;
		case TAB_STEP_PORTRAIT:
			title = getString(R.string.ppd_string_personal_info_tab_text_portrait);
			break;
		case TAB_STEP_OTHER:
			title = getString(R.string.ppd_string_personal_info_tab_text_other);
			break;
		// Unknown steps fall back to the real-name title.
		default:
			title = getString(R.string.ppd_string_personal_info_tab_text_real_name);
			break;
		}
		return title;
	}

	/**
	 * Title, header states and fragment are refreshed from the same step so the three agree.
	 */
	private void initCurrentTab(int currentTabStep) {
		setTitleText(getTitleText(currentTabStep));
		setTabEnable(currentTabStep);
		setTabContent(currentTabStep);
	}

	@Override
	public void onNextStep(int nextStep) {
		// Relies on the step constants rising in the order real name, portrait, other. From the
		// real-name step, a portrait nextStep switches screens; a repeated or earlier step is
		// ignored, and once at the other-info step no call changes anything.
		if (mCurrentTabStep < TAB_STEP_OTHER && mCurrentTabStep < nextStep) {
			mCurrentTabStep = nextStep;
			initCurrentTab(mCurrentTabStep);
		}
	}
}
