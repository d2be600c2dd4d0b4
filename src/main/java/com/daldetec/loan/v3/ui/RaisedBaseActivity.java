/*
 * Screen for raising the loan limit, combining the inherited third-party authorization list with
 * controls for requesting a reassessment. On creation it sets the layout and title bar, then fires
 * three requests: the current amount, animated into the list header; the assessment status, stored
 * in mRaisedStatus; and the manual-info status, stored in mUserRiskStatus. The two buttons read
 * those fields. Manual review routes by mUserRiskStatus, while the assessment button checks
 * mRaisedStatus and a limit of two per day, kept in preferences, before showing a ConfirmDialog. A
 * successful submission records the attempt, re-reads the status and can be extended by
 * subclasses.
 */
package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.common.AmountManager;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.ThirdPartBindListResponse;
import com.daldetec.loan.task.NumAnimaTask;
import com.daldetec.loan.ui.UserInfoActivity;
import com.daldetec.loan.v3.fragment.dialog.ConfirmDialog;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.utils.CacheUtils;
import com.daldetec.maf.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class RaisedBaseActivity extends ThirdPartAuthListActivity implements ConfirmDialog.OnButtonsClickCallback {

    /**
     * onSubmitBtnClick treats any nonzero value as an assessment already running; the field stays
     * 0 until requestRaisedStatus stores InitStatus.
     */
    int mRaisedStatus; //评估额度的流程状态
    /**
     * Starts from a cached value. onManualBtnClick treats 2 as a review in progress and 5 or 3 as
     * a review already passed.
     */
    int mUserRiskStatus; //用户基本信息填写的流程状态

    /**
     * 当前可出借的额度数字展示控件
     */
    TextView mCurrentAmount;
    /**
     * Passed to all three requests, so a network error hides the loading indicator; when a
     * response arrives, each callback dismisses the indicator itself.
     */
    private SystemErrorListenter mErrorDismissLoadingListener = new SystemErrorListenter() {
        @Override
        public void error(VolleyError error) {
            loadManager.dismiss();
        }
    };

    @Override
    protected String getTag() {
        return DaldeTecApplication.getInstance().getString(R.string.ppd_raised_amount_activity);
    }

    @Override
    protected void onBackBtnClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_raised2);
        initTitileBar();
        requestData();
    }

    /**
     * The three requests are independent and their callbacks may arrive in any order; each writes
     * only its own field or view.
     */
    private void requestData() {
        requestCurrentAmount();
        requestRaisedStatus();
        requestUserRiskStatus();
    }

    @Override
    protected void beforeBindAdapter(ListView listView) {
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.addHeaderView(createAmountHeader(), null, false);
        listView.addFooterView(View.inflate(this, R.layout.ppd_footer_list_raised_info, null), null, false);
    }

    private View createAmountHeader() {
        View header = View.inflate(this, R.layout.ppd_header_list_raised_current_amount, null);
        // mCurrentAmount is assigned only here, so the amount animation relies on this header
        // having been built before the amount arrives.
        mCurrentAmount = (TextView) header.findViewById(R.id.raised_current_amount);
        return header;
    }

    @Override
    void onAuthListResponseSuccess(ThirdPartBindListResponse response) {
        super.onAuthListResponseSuccess(response);

        //一级界面有了授权列表试图
        getListView().setVisibility(View.VISIBLE);
    }

    @Override
    void onAuthListResponseError(String errorMessage) {
        super.onAuthListResponseError(errorMessage);

        // INVISIBLE rather than GONE keeps the list's space in the layout.
        getListView().setVisibility(View.INVISIBLE);
    }

    /**
     * 设置当前金额
     */
    private void requestCurrentAmount() {
        AmountManager.getInstance().getUserAmount(this, new AmountManager.AmountListenter() {
            @Override
            public void divisionSystemProcess(double usableAmount, double amount, double waittingPayAmount) {
                // Animates from the current text to amount over 1000 ms.
                new NumAnimaTask(mCurrentAmount, amount, 1000).start();
            }
        });
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Retrying from the empty view re-runs all three requests.
        requestData();
    }

    /**
     * 查询客户评估调额的流程状态
     */
    private void requestRaisedStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", PreferencesUtils.getString(this, "userid"));
        loadManager.show(this);
        ESBHttpUtils.getInstance().httpPost(this, ESBApis.getApi().INIT_AMOUNT_STATUS, params, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int ret, String responseString) {
                loadManager.dismiss();
                try {
                    JSONObject json = new JSONObject(responseString);
                    // When ret is 0 the server's InitStatus is stored; otherwise ResultMessage is
                    // toasted and mRaisedStatus keeps its old value.
                    if (ret == 0) {
                        mRaisedStatus = json.getInt("InitStatus");
                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    appManager.showShortTaost(getString(R.string.ppd_network_parse_failed));
                }
            }
        }, mErrorDismissLoadingListener);
    }

    /**
     * 查询用户基本信息填写状态
     */
    private void requestUserRiskStatus() {
        mUserRiskStatus = CacheUtils.getInstance().getCacheInt("manuakky");
        // A cached 5 skips the network call entirely; any other cached value is used until the
        // response replaces it.
        if (mUserRiskStatus == 5) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().GET_USER_DETAIL_STATUS, params, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int ret, String responseString) {
                loadManager.dismiss();
                try {
                    JSONObject json = new JSONObject(responseString);
                    if (ret == 0) {
                        // A parse failure is only logged and leaves the cached value in place.
                        mUserRiskStatus = json.getInt("Content");
                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, mErrorDismissLoadingListener);
    }

    /**
     * 人工申请额度按钮点击事件
     *
     * @param view view
     */
    public void onManualBtnClick(View view) {
        // Status 2 shows the in-progress toast, 5 or 3 show the already-passed toast, and any
        // other value opens UserInfoActivity.
        if (mUserRiskStatus == 2) {
            appManager.showTaost("人工审核正在进行中，请耐心等待");
        } else if (mUserRiskStatus == 5 || mUserRiskStatus == 3) {
            appManager.showTaost("您已经通过人工审核");
        } else {
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    /**
     * 主动评估额度按钮点击事件
     *
     * @param view view
     */
    public void onSubmitBtnClick(View view) {
        if (mRaisedStatus != 0) {
            appManager.showTaost("额度正在评估中，请耐心等待。");
        } else {
            // Only status 0 reaches the daily limit check.
            if (isCanRaised()) {
                ConfirmDialog.showDialog(getSupportFragmentManager(), getString(R.string.ppd_raised_dialog_message));
            } else {
                appManager.showTaost("抱歉哦！您今天的两次评估机会已用完，明天再来吧");
            }
        }
    }

    /**
     * 判断是否可以提交评估
     *
     * @return 每天有2次机会，今天已用完2次返回false，否则返回true
     */
    private Boolean isCanRaised() {
        String time = AppManager.getPreferences("raisedTime");
        // 记录的日期不是今天时，次数重新计算
        if (TextUtils.isEmpty(time) || !time.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            return true;
        }
        // On today's date the stored count decides: 1, which is also the default, allows another
        // try, and 2 blocks it. For example, after one success today the count is 1, so this
        // returns true; after a second success it is 2, so it returns false.
        return AppManager.getPreferencesInt("raisedCount", 1) <= 1;
    }

    @Override
    public void onPositiveBtnClick(DialogFragment dialog) {
        // The request is sent before the dialog is closed.
        doRaised();
        dialog.dismiss();
    }

    @Override
    public void onNegativeBtnClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * 提交评估额度
     */
    private void doRaised() {
        loadManager.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("UserId", PreferencesUtils.getString(this, "userid"));
        params.put("AppId", "YOUR_APP_ID");
        params.put("SourceType", "2");
        // SourceType is sent as 2. When ret is 0 the server's ResultMessage is passed to
        // onRaisedResponseSuccess for display; a parse failure is only logged.
        esbHttpUtils.httpPost(this, ESBApis.getApi().INIT_AMOUNTV2, params, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int ret, String responseString) {
                loadManager.dismiss();
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (ret == 0) {
                        onRaisedResponseSuccess(object.getString("ResultMessage"));
                    } else {
                        appManager.showTaost(object.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, mErrorDismissLoadingListener);
    }

    /**
     * 提交评估额度到esb并且成功
     */
    protected void onRaisedResponseSuccess(String message) {
        // The count is saved before the status is re-read, so the next button press sees both the
        // updated daily count and any running assessment.
        saveRaisedTimeAndCount();
        requestRaisedStatus();
        appManager.showTaost(message);
    }

    /**
     * 保存申请调额的时间和次数到本地
     */
    private void saveRaisedTimeAndCount() {
        // Dates are compared as yyyy-MM-dd strings in the device's default time zone, the same way
        // as in isCanRaised.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = AppManager.getPreferences("raisedTime");

        // The first success on a new day records the date and sets the count to 1; any later
        // success that day writes 2, so the stored count never goes above 2.
        if (TextUtils.isEmpty(time) || !time.equals(simpleDateFormat.format(new Date()))) {
            AppManager.savePreferences("raisedTime", simpleDateFormat.format(new Date()));
            AppManager.savePreferencesInt("raisedCount", 1);
        } else {
            AppManager.savePreferencesInt("raisedCount", 2);
        }
    }

}
