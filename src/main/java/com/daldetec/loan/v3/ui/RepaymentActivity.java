/*
 * Shows the user's current-month loan repayment and lets them pay it, either from their available
 * balance or by charging a bound bank card. onCreate binds the views and calls loadData, which
 * fetches the repayment data and shows either the repayment panel or the empty view. Tapping the
 * button runs getBalance. If the balance covers the amount, submit posts the repayment directly.
 * Otherwise loadBanks opens a WithholdDialog, getFeeMoney fills in its fee, and on confirm
 * withhold charges the card and then calls submit. The fields money and loanId, set by loadData,
 * are shared by every request in the chain, as are bankCardNum and withholdDialog, set by
 * loadBanks.
 */
package com.daldetec.loan.v3.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.dialog.WithholdDialog;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v2.ui.BindBankCardACtivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我要还款页面
 */
public class RepaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only one of these two layouts is visible at a time; loadData switches them according to
     * BorrowStatus and on failures.
     */
    View noRepaymentView;
    View repaymentView;
    /**
     * Display pattern for dates shown to the user; it has literal characters between the year,
     * month and day fields.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Parses the ServerDate, WithdrawDate and NextDate strings from the server, which must be in
     * year-month-day form with dashes.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v3_activity_repayment);
        findViewById(R.id.nav_repayment_btn).setOnClickListener(this);
        repaymentMoney = (TextView) findViewById(R.id.repayment_money);
        timeCount = (TextView) findViewById(R.id.time_count);
        currentListMoney = (TextView) findViewById(R.id.current_list_money);
        withdrawDate = (TextView) findViewById(R.id.withdraw_date);
        waitRepaymentCount = (TextView) findViewById(R.id.wait_repayment_count);
        nextDate = (TextView) findViewById(R.id.next_date);
        repaymentView = findViewById(R.id.repayment_layout);
        noRepaymentView = findViewById(R.id.no_repayment_layout);
        initTitileBar();
        loadData();
    }

    @Override
    protected String getTag() {
        return "我要还款";
    }

    @Override
    public void onClick(View view){
        // The spinner is shown here but not dismissed here; whichever request ends the getBalance
        // chain dismisses it.
        loadManager.show(this);
        getBalance();
    }

    /**
     * Formats the current time sent as the Date parameter of the repayment request in submit.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Amount due, taken from RepaymentMoney in loadData; it stays 0.0 until a successful load. It
     * is used as the repayment amount, the fee base and the withholding amount.
     */
    double money;
    /**
     * Balance from the most recent getBalance response; it is compared with money only there.
     */
    double balance;

    private void getBalance() {
        Map<String, String> maps = new HashMap<>();
        esbHttpUtils.httpPost(this, ESBApis.getApi().QUREY_AVAILABLE_BALANCE, maps, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int ResultCode, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (ResultCode == 0) {
                        balance = json.getDouble("Content");
                        // The comparison is strict. With a balance of 300 and money 500 the
                        // card-withholding path runs; with a balance of exactly 500 the repayment
                        // is submitted directly.
                        if (balance<money){
                            loadBanks();
                        }else{
                            // The spinner shown in onClick stays up until submit's callback
                            // dismisses it.
                            submit();
                        }
                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));
                        loadManager.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadManager.dismiss();
                }
            }
        }, new SystemErrorListenter() {
            @Override
            public void error(VolleyError volleyError) {
                loadManager.dismiss();
            }
        });

    }

    /**
     * Posts a repayment of money against loanId, stamped with the current time. Any response
     * dismisses the spinner; a success opens a dialog that an outside touch cannot close.
     */
    final void submit(){
        Map<String,String> maps = new HashMap<>();
        maps.put("Date",dateTimeFormat.format(new Date()));
        // Concatenation uses Java's double text, so an amount of 500 is sent as "500.0".
        maps.put("Money",""+money);
        maps.put("ListloanOrderId",""+loanId);
        esbHttpUtils.httpPost(this, ESBApis.getApi().JUST_REPAYMENT, maps, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int ResultCode, String response) {
                loadManager.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (ResultCode == 0) {
                        String content = json.getString("Content");
                        AlertDialog.Builder builder = new AlertDialog.Builder(RepaymentActivity.this);
                        builder.setTitle("还款成功");
                        // Both closing paths, the button and a back-press cancel, call loadData so
                        // the panel shows the state after the payment.
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loadData();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                loadData();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SystemErrorListenter() {
            @Override
            public void error(VolleyError volleyError) {
                loadManager.dismiss();
            }
        });
    }


    /**
     * Fetches the user's withholding bank accounts with BankType "3". An empty list sends the user
     * to BindBankCardACtivity; otherwise the first account is offered in a WithholdDialog.
     */
    final void loadBanks(){
        Map<String,String> params = new HashMap<>();
        params.put("BankType","3");
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().GET_USER_WHTHHOLD_BANKS, params,
                new SystemProcessListenter() {
                    @Override
                    public void divisionSystemProcess(int ResultCode, String response) {
                        loadManager.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (ResultCode == 0) {
                                if (json.getJSONArray("Content").length()==0){
                                    loadManager.dismiss();
                                    appManager.showTaost("请先绑定银行卡");
                                    startActivity(new Intent(RepaymentActivity.this,BindBankCardACtivity.class));
                                }else{
                                    // Only the first account in Content is used; any others are
                                    // ignored.
                                    JSONObject bank = json.getJSONArray("Content").getJSONObject(0);
                                    bankCardNum =  bank.getString("BankAccountId");
                                    // A new dialog is created on each call, and the field is
                                    // assigned before getFeeMoney, whose callback writes its fee
                                    // into this same dialog object.
                                    withholdDialog = new WithholdDialog(RepaymentActivity.this);
                                    // getFeeMoney is asynchronous. The dialog is configured and
                                    // shown without waiting, and the fee and updated amount arrive
                                    // later through its callback.
                                    getFeeMoney();
                                    withholdDialog.setCanceledOnTouchOutside(false);
                                    withholdDialog.setAmount(appManager.toDoubleStr(money));
                                    withholdDialog.setNum(bankCardNum);
                                    withholdDialog.setCancelDelayedCallListenter(new DelayedCallListenter() {
                                        @Override
                                        public void delayedCall() {
                                            withholdDialog.dismiss();
                                        }
                                    });
                                    withholdDialog.setConfirmDelayedCallListenter(new DelayedCallListenter() {
                                        @Override
                                        public void delayedCall() {
                                            // Dismissing does not clear the dialog, so withhold
                                            // can still read the fee and code from its getters.
                                            withholdDialog.dismiss();
                                            withhold();
                                        }
                                    });
                                    withholdDialog.show();
                                    loadManager.dismiss();
                                }
                            } else {
                                appManager.showTaost(json.getString("ResultMessage"));
                                loadManager.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadManager.dismiss();
                        }
                    }
                }, new SystemErrorListenter() {
            @Override
            public void error(VolleyError volleyError) {
                loadManager.dismiss();
            }
        });

    }

    /**
     * Requests the fee for money and writes the returned Content into withholdDialog as both the
     * fee and the basis for updateAmount. It relies on loadBanks having assigned withholdDialog
     * first.
     */
    final void getFeeMoney(){
        Map<String,String> maps = new HashMap<>();
        // The amount is sent in the same "500.0"-style double text as in the other requests.
        maps.put("Amount",""+money);
        esbHttpUtils.httpPost(this, ESBApis.getApi().CALCULTE_FEEMONEY, maps, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int ResultCode, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (ResultCode == 0) {
                        String content = json.getString("Content");
                        withholdDialog.setFeeMoney(content);
                        // The amount is passed as the raw double text together with the fee
                        // string; the dialog works out what it shows from them.
                        withholdDialog.updateAmount(money+"",content);
                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a withholding request that charges bankCardNum for money, with the fee and the
     * getBankCode value read from the dialog. On success it leaves the spinner up and calls
     * submit, so a card charge is always followed by the repayment request.
     */
    final void withhold(){
        Map<String,String> maps = new HashMap<>();
        maps.put("BankAccountId",bankCardNum);
        maps.put("Amount",""+money);
        // The fee is whatever getFeeMoney last stored in the dialog, so it depends on that request
        // having answered before confirm.
        maps.put("Fee",withholdDialog.getFeeMoney());
        maps.put("Requestor","4");
        maps.put("ValidationCode",withholdDialog.getBankCode());
        maps.put("OutTradeNo","3");
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().WITHHOLD_PROCESS, maps, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int ResultCode, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (ResultCode == 0) {
                        String content = json.getString("Content");
                        // submit is reached only after a zero ResultCode, and submit's callback
                        // then dismisses the spinner shown above.
                        submit();
                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));
                        loadManager.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadManager.dismiss();
                }
            }
        }, new SystemErrorListenter() {
            @Override
            public void error(VolleyError volleyError) {
                loadManager.dismiss();
            }
        });
    }


    /**
     * Set from LoanId in loadData and sent as ListloanOrderId by submit; it is 0 before any
     * successful load.
     */
    int loanId;
    /**
     * BankAccountId of the first withholding account; loadBanks sets it and withhold sends it.
     */
    String bankCardNum;
    WithholdDialog withholdDialog;

    /**
     * Fetches the current repayment and fills the panel. It runs at startup and after each
     * successful repayment, and it also refreshes money and loanId for the next payment.
     */
    final void loadData(){
        Map<String,String> params = new HashMap<>();
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().GET_CURRENT_MONTH_REPAYMENT, params,
                new SystemProcessListenter() {
                    @Override
                    public void divisionSystemProcess(int ResultCode, String response) {
                        loadManager.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (ResultCode == 0) {
                                JSONObject content = json.getJSONObject("Content");
                                int status = content.getInt("BorrowStatus");
                                // Only BorrowStatus 4 shows the repayment panel; every other value
                                // shows the empty view.
                                switch (status){
                                    case 4:
                                        repaymentView.setVisibility(View.VISIBLE);
                                        noRepaymentView.setVisibility(View.GONE);
                                        money = content.getDouble("RepaymentMoney");
                                        double currentListAmount  = content.getDouble("CurrentListAmount");
                                        String withdrawDateStr = content.getString("WithdrawDate");
                                        int currentIndex = content.getInt("CurrentIndex");
                                        int totalCount = content.getInt("TotalCount");
                                        String nextDateStr = content.getString("NextDate");
                                        // Each date stays null when its string is empty or cannot
                                        // be parsed, and the code below checks for null before
                                        // use.
                                        Date withdd=null,nextDateTime=null,serverTime=null;
                                        try {
                                            // A bad ServerDate leaves serverTime null, so the day
                                            // count below stays 0.
                                            serverTime = dayFormat.parse(content.getString("ServerDate"));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        loanId = content.getInt("LoanId");
                                        try {
                                            // Both dates share one try, so a parse failure on
                                            // WithdrawDate also skips parsing NextDate.
                                            if (!TextUtils.isEmpty(withdrawDateStr)){
                                                withdd = dayFormat.parse(withdrawDateStr);
                                            }
                                            if (!TextUtils.isEmpty(nextDateStr)){
                                                nextDateTime = dayFormat.parse(nextDateStr);
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // Whole days from the server date to the next due date.
                                        // For a next date three days later, the difference is
                                        // 259200000 ms, which gives 259200 s and then 3 days. For
                                        // a date two days earlier the count is -2. Integer
                                        // division truncates toward zero.
                                        long count = 0;
                                        if (nextDateTime!=null&&serverTime!=null){
                                            long millis = nextDateTime.getTime()-serverTime.getTime();
                                            long seconds = millis/1000;//s
                                            count = seconds/3600/24;//day

                                        }

                                        repaymentMoney.setText(String.format("%s", appManager.toDoubleStr(money)));
                                        currentListMoney.setText(String.format("%s元", appManager.toIntegerStr(currentListAmount)));
                                        // An empty or unparsable WithdrawDate shows the literal
                                        // not-withdrawn text instead of a date.
                                        if (withdd!=null)
                                            withdrawDate.setText(dateFormat.format(withdd));
                                        else
                                            withdrawDate.setText("未提现");
                                        waitRepaymentCount.setText(String.format("第%d期待还款(总计%d期)", currentIndex,totalCount));
                                        // A negative count means the due date has passed. The text
                                        // shows the count negated, so -2 reads as two days
                                        // overdue, in red.
                                        if (count<0) {
                                            timeCount.setText(String.format("您已逾期%d天", -count));
                                            timeCount.setTextColor(Color.RED);
                                            if (nextDateTime != null)
                                                nextDate.setText(String.format("%s", dateFormat.format(nextDateTime)));
                                        }else {
                                            timeCount.setText(String.format("距下一还款日%d天", count));
                                            // The color is reset to the normal font color only
                                            // when a next date exists, so a red color from an
                                            // earlier overdue load can remain when NextDate is
                                            // missing.
                                            if (nextDateTime != null) {
                                                timeCount.setTextColor(getResources().getColor(R.color.ppd_v3_font_color));
                                                nextDate.setText(String.format("%s", dateFormat.format(nextDateTime)));
                                            }
                                        }
                                        break;
                                    default:
                                        repaymentView.setVisibility(View.GONE);
                                        noRepaymentView.setVisibility(View.VISIBLE);
                                        break;
                                }
                            } else {
                                // On a non-zero ResultCode both layouts keep the visibility they
                                // already had.
                                appManager.showTaost(json.getString("ResultMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing or mistyped field in the response hides the panel, just as
                            // an unrecognised status does.
                            repaymentView.setVisibility(View.GONE);
                            noRepaymentView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new SystemErrorListenter() {
            @Override
            public void error(VolleyError volleyError) {
                // On a network error the empty view replaces the repayment panel, as on a
                // malformed response.
                loadManager.dismiss();
                repaymentView.setVisibility(View.GONE);
                noRepaymentView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Bound once in onCreate and written only by loadData's success path.
     */
    TextView repaymentMoney;
    TextView timeCount;
    TextView currentListMoney;
    TextView withdrawDate;
    TextView waitRepaymentCount;
    TextView nextDate;

}
