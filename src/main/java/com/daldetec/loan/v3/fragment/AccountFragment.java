/*
 * Shows the signed-in user's name, mobile number and two amounts, and offers links to repayment,
 * progress and logout. onCreateView binds the views and starts an AmountManager request whose
 * callback fills the two amount fields. onResume fills the name and mobile from CacheUtils and
 * falls back to a USER_DETAIL post only when either value is blank; that reply writes both values
 * back to the cache. Logout is confirmed in a dialog before polling is stopped and the session is
 * closed.
 */
package com.daldetec.loan.v3.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.common.AmountManager;
import com.daldetec.loan.framgment.BaseFragment;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.polling.PollingManager;
import com.daldetec.loan.v3.ui.NewsRegisterActivity;
import com.daldetec.loan.v3.ui.ProgressActivity;
import com.daldetec.loan.v3.ui.RepaymentActivity;
import com.daldetec.maf.utils.CacheUtils;
import com.daldetec.maf.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountFragment extends BaseFragment implements View.OnClickListener{

    TextView nameText,mobileText,maxamountText,amountText;

    CacheUtils cacheUtils=CacheUtils.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.ppd_v3_fragment_account, null);
        view. findViewById(R.id.account_repayment_btn).setOnClickListener(this);
        view. findViewById(R.id.account_progress_btn).setOnClickListener(this);
        view. findViewById(R.id.exit_btn).setOnClickListener(this);
        nameText=(TextView) view.findViewById(R.id.account_name);
        mobileText=(TextView) view.findViewById(R.id.account_mobile);
        maxamountText=(TextView)view.findViewById(R.id.account_maxamount);
        amountText =(TextView)view.findViewById(R.id.account_amount);

        loadUserAmount();
        return view;
    }


    private void loadUserAmount(){

        AmountManager.getInstance().getUserAmount(getActivity(), new AmountManager.AmountListenter() {

            @Override
            public void divisionSystemProcess(double usableAmount, double amount, double waittingPayAmount) {

                // The amounts are cast to int, which drops the fraction rather than rounding, so
                // 1234.9 shows as "1234".
                maxamountText.setText(String.valueOf((int)usableAmount));
                amountText.setText(String.valueOf((int)waittingPayAmount));

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The values are trimmed before the emptiness check, so a cached value that is only
        // whitespace counts as missing and triggers a fetch.
        String truename=cacheUtils.getCacheString("name").trim();
        String mobile=cacheUtils.getCacheString("mobile").trim();

        // If either value is missing, both are refetched; once the reply has cached them, later
        // resumes do no network call.
        if(TextUtils.isEmpty(truename)||TextUtils.isEmpty(mobile)){
            getUserDetail();
        }else{
            nameText.setText(String.format("Hi,%s",truename));
            mobileText.setText(mobile);
        }
    }


    @Override
    public void onClick(View v) {

        int viewId=v.getId();

        if(viewId==R.id.account_repayment_btn){
            startActivity(new Intent(getActivity(), RepaymentActivity.class));
        }else if(viewId==R.id.account_progress_btn){
            startActivity(new Intent(getActivity(), ProgressActivity.class));
        }else if(viewId==R.id.exit_btn){

            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The polling task and its stored notify amount and notifications are cleared
                    // before navigation and exitLogin, so this cleanup runs while getActivity()
                    // still returns the current activity.
                    PollingManager.getInstance().stopTask(getActivity());
                    PollingCoreService.clearNotifyAmountValue(getActivity());
                    PollingCoreService.clearNotify(getActivity());

                    appManager.toMain(getActivity(), NewsRegisterActivity.class);

                    appManager.exitLogin();

                    // finish() removes this screen, so Back does not return to the logged-out
                    // account view.
                    getActivity().finish();
                }
            });
            // A null listener means Cancel only dismisses the dialog and leaves the session
            // untouched.
            builder.setNegativeButton("取消",null);
            builder.setMessage("是否退出登录?");
            builder.show();


        }

    }



    private void getUserDetail(){


        Map<String,String> map=new HashMap<String,String>();
        // The user id is read from the "userid" preference and is the only request parameter.
        map.put("UserId", PreferencesUtils.getString(getActivity(),"userid"));

        loadManager.show(getActivity());

        esbHttpUtils.httpPost(getActivity(), ESBApis.getApi().USER_DETAIL, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int flag, String msg) {

                // The loading indicator is dismissed before parsing, so it closes even when the
                // reply is not valid JSON.
                loadManager.dismiss();
                try {

                    JSONObject object=new JSONObject(msg);

                    // On a non-zero flag, nothing is cached or shown, so the views keep whatever
                    // text they had.
                    if(flag==0){

                        String truename=object.getString("RealName");

                        String mobile=object.getString("MobilePhone");


                        // Caching both values lets the next onResume fill the views without
                        // another request.
                        cacheUtils.setCacheString("name",truename);

                        cacheUtils.setCacheString("mobile",mobile);


                        nameText.setText(String.format("Hi,%s",truename));

                        mobileText.setText(mobile);

                    }


                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
