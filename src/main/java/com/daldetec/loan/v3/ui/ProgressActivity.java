/*
 * Shows the loan's progress as a list of steps, rebuilt from the server each time the screen
 * starts. requestData posts to the loan-progress API. On success, onRequestSuccess clears the
 * shared mStepData list, and the update methods append steps in a fixed order: evaluation, bank
 * card, extra info and loan confirmation first, then pre-audit, borrowing progress and final
 * audit, each only once the stage before it is complete. updateStepsData then hands the list on.
 * Clickable steps lead to card binding, info completion, or an amount check that opens either
 * activation or withdrawal.
 */
package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ScheduleAdapter;
import com.daldetec.loan.common.AmountManager;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.LoanScheduleContent;
import com.daldetec.loan.model.LoanScheduleContent.LoanProcessDetail;
import com.daldetec.loan.model.LoanScheduleResponse;
import com.daldetec.loan.ui.CompleteMoreInfoActivity;
import com.daldetec.loan.v2.ui.BindBankCardACtivity;
import com.daldetec.loan.v3.utils.EventAgent;
import com.daldetec.maf.common.AppManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贷款进度
 */

public class ProgressActivity extends LoanScheduleActivity{
	/**
	 * Reused across refreshes: it is created with room for seven steps on the first success and
	 * cleared afterwards, so a repeated request never duplicates rows.
	 */
	private ArrayList<ScheduleAdapter.Step> mStepData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventAgent.onEvent(this, "page_start_loanStatus");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Requesting here rather than in onCreate refreshes the steps whenever the screen becomes
		// visible again, for example after returning from the card-binding screen this one opens.
		requestData();
    }

	@Override
	void requestData() {
		showLoading();
		HashMap<String, String> map = new HashMap<>();
		esbHttpUtils.httpPost(this, ESBApis.getApi().QUERY_LOAN_PRO, map, new SystemProcessListenter() {
			@Override
			public void divisionSystemProcess(int ret, String data) {
				// The try also covers onRequestSuccess, so any exception while building the steps,
				// not only a parse failure, is reported as the generic network error.
				try{
					LoanScheduleResponse response = JSON.parseObject(data, LoanScheduleResponse.class);
					if (ret == 0) {
						onRequestSuccess(response.content);
					} else {
						onRequestError(response.resultMessage);
					}
				}catch (Exception ex){
					onRequestError("网络通信异常，请稍后再试");
				}
			}
		}, new SystemErrorListenter() {
			@Override
			public void error(VolleyError volleyError) {
				onRequestError("网络通信异常，请稍后再试");
			}
		});
	}

	void onRequestSuccess(LoanScheduleContent content){
		dismissLoading();
		onRequestFinished();

		if (mStepData == null){
			mStepData = new ArrayList<>(7);
		}else{
			mStepData.clear();
		}

		updateEvaluateStatusAndDate(content.processDetail.evaluateStatus, content.processDetail.getFormatDate());

		updateBindBankCardStatus(content.isBindBankCard());

		updateSupplementInfoStatus();

		updateLoanStatus(content.processDetail.loanStatus, content.isBindBankCard());

		// Adds nothing unless the loan is confirmed; when it does add a step, it may go on to add
		// the progress and final-audit steps.
		updatePreAuditStatus(content);

		updateStepsData(mStepData);
	}

	private void updateEvaluateStatusAndDate(int evaluateStatus, String date){
		// evaluateStatus is used directly as an array index, so the server value must lie within
		// the resource array's length.
		String title = getResources().getStringArray(R.array.ppd_loan_schedule_status_evaluate)[evaluateStatus];
		mStepData.add(new ScheduleAdapter.DateStep(title, R.drawable.ppd_ic_schedule_evaluate, date));
	}

	private void updateBindBankCardStatus(boolean isBindBankCard){
		// Index 1 holds the bound title and 0 the unbound one. A bound card gives a plain step; an
		// unbound one gives a highlighted, clickable step that opens card binding.
		String title = getResources().getStringArray(R.array.ppd_loan_schedule_status_bind_bank_card)[isBindBankCard ? 1 : 0];
		if( isBindBankCard ){
			mStepData.add(new ScheduleAdapter.Step(title, R.drawable.ppd_ic_schedule_bind_bank_card));
		}else{
			ScheduleAdapter.ActionStep step = new ScheduleAdapter.ActionStep(title, R.drawable.ppd_ic_schedule_bind_bank_card){
				@Override
				public void onClick(View v) {
					onBindBankCardAction();
				}
			};
			step.isTextHighLight = true;
			mStepData.add(step);
		}
	}

	private void updateSupplementInfoStatus(){
		String title = getString(R.string.ppd_loan_schedule_status_supplement_info);
		ScheduleAdapter.ActionStep step = new ScheduleAdapter.ActionStep(title, R.drawable.ppd_ic_schedule_info) {
			@Override
			public void onClick(View v) {
				onSupplementMoreInfoAction();
			}
		};
		mStepData.add(step);
	}

	private void updateLoanStatus(int loanStatus, boolean isBindBankCard){
		String title = getResources().getStringArray(R.array.ppd_loan_schedule_status_loan)[loanStatus];

		ScheduleAdapter.Step step;
		//确认出借后 图标高亮
		if( LoanProcessDetail.STATUS_LOAN_DONE == loanStatus ){
			// A confirmed loan needs no further action, so it becomes a non-clickable step with a
			// lit icon.
			step = new ScheduleAdapter.Step(title, R.drawable.ppd_schedule_loan_status_selector);
			step.isIconHighLight = true;
		}else{
			step = new ScheduleAdapter.ActionStep(title, R.drawable.ppd_schedule_loan_status_selector){
				@Override
				public void onClick(View v) {
					onConfirmLoanStatus();
				}
			};
			//绑定后，明亮
			boolean isHighLight = isBindBankCard && LoanProcessDetail.STATUS_LOAN_PENDING == loanStatus;
			// Only a bound card together with a pending loan makes the step clickable and
			// highlighted; for example, an unbound card with a pending loan leaves it disabled.
			step.isTextHighLight = isHighLight;
			step.enable = isHighLight;
		}
		mStepData.add(step);
	}

	private void updatePreAuditStatus(LoanScheduleContent content){
		if( LoanProcessDetail.STATUS_LOAN_DONE == content.processDetail.loanStatus   ){
			int preAuditStatus = content.processDetail.preAuditStatus;
			// A pending pre-audit is shown as failed once the listing has failed or the callback
			// status is no longer idle; for example, pending plus a non-idle callback picks the
			// failure title.
			if( LoanProcessDetail.STATUS_AUDIT_PENDING == preAuditStatus && isFailListingOrCallback(content) ){
				preAuditStatus = LoanProcessDetail.STATUS_AUDIT_FAILURE;
			}
			String title = getResources().getStringArray(R.array.ppd_loan_schedule_status_pre_audit)[preAuditStatus];

			ScheduleAdapter.Step step = new ScheduleAdapter.Step(title, R.drawable.ppd_schedule_pre_audit_status_selector);
			// The step is changed after being added; the list holds the same object, so the later
			// flags still reach updateStepsData.
			mStepData.add(step);
			step.enable = LoanProcessDetail.STATUS_AUDIT_FAILURE != preAuditStatus;
			step.isIconHighLight = LoanProcessDetail.STATUS_AUDIT_SUCCESS == preAuditStatus;
			updateProgressStatus(content);
		}
	}

	private void updateProgressStatus(LoanScheduleContent content){
		// Checks the server value rather than the value adjusted in updatePreAuditStatus. That
		// adjustment only turns pending into failure, so a success reading is the same either way.
		if( LoanProcessDetail.STATUS_AUDIT_SUCCESS == content.processDetail.preAuditStatus ){
			ScheduleAdapter.ProgressStep step = new ScheduleAdapter.ProgressStep(getString(R.string.ppd_loan_schedule_status_progress_pending), R.drawable.ppd_schedule_progress_status_selector);
			step.progress = content.getBorrowProgress();
			mStepData.add(step);
			if( isFailListingOrCallback(content) ){
				step.title = getString(R.string.ppd_loan_schedule_status_progress_error);
				step.enable = false;
			}else{
				// Progress of 100 or more marks borrowing done and appends the final-audit step;
				// for example, 99 keeps the pending title.
				if (step.progress < 100){
					step.title = getString(R.string.ppd_loan_schedule_status_progress_pending);
				}else{
					step.title =  getString(R.string.ppd_loan_schedule_status_progress_done);
					step.isIconHighLight = true;

					updateLastAuditStatus(content.processDetail.lastAuditStatus);
				}
			}
		}
	}

	private boolean isFailListingOrCallback(LoanScheduleContent content){
		// True when the listing failed or when callbackStatus holds any value other than
		// STATUS_CALLBACK_IDLE.
		return content.isFailListing() || LoanProcessDetail.STATUS_CALLBACK_IDLE != content.processDetail.callbackStatus;
	}

	private void updateLastAuditStatus(int lastAuditStatus){
		String title = getResources().getStringArray(R.array.ppd_loan_schedule_status_last_audit)[lastAuditStatus];
		ScheduleAdapter.Step step = new ScheduleAdapter.Step(title, R.drawable.ppd_schedule_last_audit_status_selector);
		mStepData.add(step);

		// Success lights both text and icon, failure disables the step, and any other status keeps
		// the step's defaults.
		if( LoanProcessDetail.STATUS_AUDIT_SUCCESS == lastAuditStatus ){
			step.isTextHighLight = true;
			step.isIconHighLight = true;
		}else if( LoanProcessDetail.STATUS_AUDIT_FAILURE == lastAuditStatus ){
			step.enable = false;
		}
	}

	void onBindBankCardAction() {
		EventAgent.onEvent(this, "click_bindCard_loanStatus");
		startActivity(new Intent(this, BindBankCardACtivity.class));
	}

	void onSupplementMoreInfoAction() {
		EventAgent.onEvent(this, "click_moreInfo_loanStatus");
		startActivity(new Intent(this, CompleteMoreInfoActivity.class));
	}

	void onConfirmLoanStatus(){
		EventAgent.onEvent(this, "click_confirm_loanStatus");
		getUserAmount();
	}

	@Override
	protected void onBackBtnClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The preference defaults to false, in which case the screen simply finishes; when it is
		// true, the back warning dialog is shown instead.
		boolean isFirst = AppManager.getPreferencesBool("isFirst", false);
		if (!isFirst) {
			super.finish();
		} else {
			showBackWarningDialog();
		}
	}

	/**
	 * 查询用户可用金额
	 */
	private void getUserAmount() {
		AmountManager.getInstance().getUserAmount(this, new AmountManager.AmountListenter() {
			@Override
			public void divisionSystemProcess(double usableAmount, double amount, double waittingPayAmount) {
				// An amount under 100 sends the user to activate credit instead of withdrawing,
				// e.g. 99.5 goes to the info screen, 100 to withdrawal.
				if (amount < 100) {
					//去激活额度
					startActivity(new Intent(ProgressActivity.this, NewsUserInfoActivity.class));
				} else {
					Intent intent = new Intent(ProgressActivity.this, V3WithdrawalsActivity.class);
					intent.putExtra("userStutas", 2);
					startActivity(intent);
				}
			}
		}, true);
	}
}
