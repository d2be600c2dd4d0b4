/*
 * Builds the home screen and decides where a tap on the borrow or withdraw entry leads. When a
 * user is logged in, onResume fires four independent requests. They cover the auth flags, the
 * manual-review status, the available amount and any pending repayment, and each reply writes its
 * own fields. The first two are cached and skipped once they reach a final value. toPage reads
 * those fields when a tap arrives through onClickListener or the delayed-call listener. Because
 * the replies are asynchronous, a tap made before they arrive sees the defaults (-1 or 0). The
 * withdraw path runs a chain of gates and ends in a server publish check, which hands the statuses
 * to WithdrawalsNavManager.
 */
package com.daldetec.loan.v3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.common.AmountManager;
import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.framgment.BaseFragment;
import com.daldetec.loan.listenter.DelayedCallViewListenter;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.task.NumAnimaTask;
import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.loan.v2.ui.MarriageActivity;
import com.daldetec.loan.v2.ui.RealNameAuthenticationActivity;
import com.daldetec.loan.v2.ui.SelectCityActivity;
import com.daldetec.loan.v3.ui.RaisedActivity;
import com.daldetec.loan.v3.ui.RepaymentActivity;
import com.daldetec.maf.utils.CacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class MainFragment extends BaseFragment{

    private View raisedView;//我要借款

    View withdrawalsView;


    /**
     * -1 marks a flag that is not loaded yet; toPage ignores taps while hasIdValue is still -1.
     */
    int hasIdValue=-1, hasMarriageValue=-1, hasCityValue=-1; //用户认证信息
    int isPublish=-1;
    String isNotPublishMsg;

    /**
     * The first three are filled by the publish reply and the last by the detail-status reply. A
     * status of 2 blocks withdrawal, and 5 stops further status requests.
     */
    int bindStatus=-1,photoStatus=-1,faceAuthStatus=-1,manuakkyStatus=-1;

    double userAmount=0;

    TextView amountTextView, maxAmountTextView, repaymentDateTextView,repaymentAmountTextView,repaymentDateText;

    View repaymentLayout;

    ImageView mainLayout;

    /**
     * Delivers a view to toPage, so a delayed call takes the same route as a direct tap on that
     * view.
     */
    private DelayedCallViewListenter listenter=new DelayedCallViewListenter() {
        @Override
        public void delayedCall(View view) {
            toPage(view);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_v3_fragment_main_2, null);
        raisedView = view.findViewById(R.id.main_raised);
        withdrawalsView = view.findViewById(R.id.main_withdrawals);
        amountTextView = (TextView) view.findViewById(R.id.main_user_amount);
        maxAmountTextView = (TextView) view.findViewById(R.id.max_amount);
        repaymentDateTextView = (TextView) view.findViewById(R.id.repayment_date);
        repaymentAmountTextView = (TextView) view.findViewById(R.id.repayment_amount);
        repaymentDateText=(TextView)view.findViewById(R.id.repayment_date_text);
        mainLayout=(ImageView) view.findViewById(R.id.main_layout);
        repaymentLayout = view.findViewById(R.id.repayment_layout);
        // All three clickable views share one listener that branches on the view id.
        repaymentLayout.setOnClickListener(onClickListener);
        raisedView.setOnClickListener(onClickListener);
        withdrawalsView.setOnClickListener(onClickListener);
        return view;

    }


    private void getUserWaitingRepayment(){
        HashMap<String,String> map=new HashMap<String, String>();
        loadManager.show(getActivity());
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().GET_USER_WAITINGRELAYMENTAMOUNT, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int flag, String msg) {

                loadManager.dismiss();

                try {
                    JSONObject object = new JSONObject(msg);

                    // Content is read before the flag check, so a reply that lacks it throws and
                    // ends in the parse-failed toast instead of being skipped.
                    JSONObject content=object.getJSONObject("Content");

                    if (flag == 0) {


                        //是否有待还款
                        int isHasWaitingPaymentAmount=content.getInt("IsHasWaitingPaymentAmount");
                        // Only the value 1 shows the repayment row; any other value takes the hide
                        // branch.
                        if(isHasWaitingPaymentAmount==1){
                            //有待还款

                            repaymentLayout.setVisibility(View.VISIBLE);
                            mainLayout.setImageResource(R.drawable.ppd_main_bg_2);
                            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)withdrawalsView.getLayoutParams();
                            // The 25 dp margin is converted to pixels for the layout params, and
                            // re-setting the params applies it.
                            params.topMargin=appManager.dip2px(getActivity(),25);
                            withdrawalsView.setLayoutParams(params);

                            int repaymentDate=content.getInt("RepaymentDays");

                            // Zero days counts as not overdue; a value of -3 takes the else branch
                            // and shows 3天 in the account-money colour.
                            if(repaymentDate>=0){
                                repaymentDateText.setText("距还款日");
                                repaymentDateTextView.setText(String.format("%d天",repaymentDate));
                                repaymentDateTextView.setTextColor(getResources().getColor(R.color.ppd_color_text_default));
                            }else{
                                repaymentDateText.setText("已逾期天数");
                                repaymentDateTextView.setText(String.format("%d天",0-repaymentDate));
                                repaymentDateTextView.setTextColor(getResources().getColor(R.color.ppd_account_money));
                            }

                            // The repayment amount is shown exactly as the server's string, with
                            // no formatting.
                            repaymentAmountTextView.setText(content.getString("RepaymentMoney"));

                        }else{
                            // Nothing is due any more: the row, background and margin return to the layout's.
                            repaymentLayout.setVisibility(View.GONE);
                            mainLayout.setImageResource(R.drawable.ppd_main_bg_1);
                            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)withdrawalsView.getLayoutParams();
                            params.topMargin=appManager.dip2px(getActivity(),16);
                            withdrawalsView.setLayoutParams(params);
                        }


                    }
                }catch (JSONException e){
                    appManager.showShortTaost(getString(R.string.ppd_network_parse_failed));
                }
            }

        });
    }


    @Override
    protected String getTitle() {
        // Returns an empty title.
        return "";
    }

    public void toPage(View view){

        int viewId = view.getId();

        if(viewId==R.id.main_raised){

            if(getActivity()!=null){
                if(appManager.isLogin(getActivity())){
                    //检测用户信息
                    if(!checkRegisterInfo()||hasIdValue==-1){
                        return;
                    }
                    // An id flag of 0 sends the user to real-name authentication; any other loaded
                    // value goes to the borrow screen.
                    if(hasIdValue==0){
                        startActivity(new Intent(getActivity(), RealNameAuthenticationActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), RaisedActivity.class));

                    }
                }else{
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }

        }else if (viewId==R.id.main_withdrawals){

            if(getActivity()!=null){
                if(appManager.isLogin(getActivity())){
                    //检测用户信息
                    if(!checkRegisterInfo()||hasIdValue==-1){
                        return;
                    }

                    if(hasIdValue==0){
                        startActivity(new Intent(getActivity(), RealNameAuthenticationActivity.class));
                        return;
                    }

                    // Manual-review status 2 blocks the flow with a toast before the amount is
                    // even checked.
                    if(manuakkyStatus==2){
                        appManager.showTaost("亲爱的用户您正在进行人工审核中，暂时无法借款");
                        return;
                    }

                    // userAmount is the usableAmount from the last getUserAmount reply and stays 0
                    // until that reply arrives, so early taps show the insufficient-amount toast.
                    if(userAmount<=0){
                        appManager.showTaost("您当前额度不足");
                        return;
                    }


                    // Only after every local gate passes does the server decide whether publishing
                    // is allowed.
                    getUserIssurePublish();

                }else{
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    }


    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The repayment row opens its screen directly; the borrow and withdraw views go
            // through toPage's gates.
            if(v.getId()==R.id.repayment_layout){
                startActivity(new Intent(getActivity(), RepaymentActivity.class));
            }else{
                toPage(v);
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // When logged out, nothing is refreshed and the fields keep their previous values, so a
        // later tap routes to login anyway.
        if(getActivity()!=null){
            if(appManager.isLogin(getActivity())){
                // The calls run in parallel and their replies can arrive in any order; each one
                // only writes its own fields.
                getUserAuth();
                getUserDetailStatus();
                getUserAmount();
                getUserWaitingRepayment();

            }
        }
    }


    CacheUtils cacheUtils=CacheUtils.getInstance();

    private void getUserAuth(){

        // The cached flags are loaded into the fields first, so toPage has values even when no
        // request is sent.
        hasIdValue = cacheUtils.getCacheInt("hasId");
        hasMarriageValue =cacheUtils.getCacheInt("hasMarriage");
        hasCityValue = cacheUtils.getCacheInt("hasCity");

        // The request is skipped only when all three flags are 1; any 0 or unset flag triggers a
        // refresh.
        if(hasIdValue==1&&hasMarriageValue==1&&hasCityValue==1){
            return;
        }

        HashMap<String,String> map=new HashMap<String, String>();
        esbHttpUtils.httpPost(getActivity(), ESBApis.getApi().GET_USERAUTH, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int flag, String msg) {

                try {

                    JSONObject object=new JSONObject(msg);
                    if(flag==0){

                        JSONObject content=object.getJSONObject("Content");

                        hasIdValue = content.getInt("HasIdValue");
                        hasMarriageValue = content.getInt("HasMarriageValue");
                        hasCityValue = content.getInt("HasCityValue");

                        // Caching the reply lets a later resume skip the request once every flag
                        // has reached 1.
                        cacheUtils.setCache("hasCity",hasCityValue);
                        cacheUtils.setCache("hasMarriage",hasMarriageValue);
                        cacheUtils.setCache("hasId",hasIdValue);


                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new SystemErrorListenter() {
            // Network errors are ignored, so the fields keep the cached values read above.
            @Override
            public void error(VolleyError error) {

            }
        });
    }


    private void getUserIssurePublish(){
        HashMap<String,String> map=new HashMap<String, String>();

        loadManager.show(getActivity());

        esbHttpUtils.httpPost(getActivity(), ESBApis.getApi().GET_USERISSURE_PUBLISH, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int flag, String msg) {

                try {
                    // The indicator is dismissed first inside the try, so it closes even when
                    // parsing then fails.
                    loadManager.dismiss();
                    JSONObject object=new JSONObject(msg);
                    if(flag==0){

                        JSONObject content=object.getJSONObject("Content");
                        JSONObject jsonobj=content.getJSONObject("Result");

                        isPublish=jsonobj.getInt("IsPublish");
                        isNotPublishMsg=jsonobj.getString("IsNotPublishMsg");
                        bindStatus= jsonobj.getInt("BindStatus");
                        photoStatus= jsonobj.getInt("PhotoStatus");
                        faceAuthStatus=jsonobj.getInt("FaceAuthStatus");

                        // A reply with flag 0 but IsPublish -1 is still treated as a failed
                        // request.
                        if(isPublish==-1){
                            appManager.showTaost("网络请求失败，请稍后重试");
                            return;
                        }


                        // IsPublish 1 passes the four statuses to WithdrawalsNavManager, whose
                        // checkActivity picks the next screen; any other value shows the server's
                        // reason text.
                        if(isPublish==1){
                            //进入借款流程

                            WithdrawalsNavManager.getInstance().putData(bindStatus,photoStatus,faceAuthStatus,manuakkyStatus);
                            WithdrawalsNavManager.getInstance().checkActivity(getActivity());

                        }else{
                            appManager.showTaost(isNotPublishMsg);
                        }

                    }else{
                        // A non-zero flag shows the server's ResultMessage as a toast.
                        appManager.showTaost(object.getString("ResultMessage"));
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });
    }



    private void getUserAmount(){

        AmountManager.getInstance().getUserAmount(getActivity(), new AmountManager.AmountListenter() {
            @Override
            public void divisionSystemProcess(double usableAmount, double amount, double waittingPayAmount) {

                // The field is stored before the animation starts, so the withdraw gate sees the
                // new amount at once.
                userAmount=usableAmount;

                // The amount counts up to usableAmount over 1000 ms, while the second view shows
                // amount formatted with a 元 suffix.
                NumAnimaTask task=new NumAnimaTask(amountTextView,usableAmount,1000);
                task.start();
                maxAmountTextView.setText(appManager.toIntegerStr(amount)+"元");
            }
        });

    }


    private void getUserDetailStatus(){

        // The cached status is loaded first; a cached 5 is treated as final and no request is
        // made.
        manuakkyStatus=cacheUtils.getCacheInt("manuakky");

        if(manuakkyStatus==5){
            return;
        }

        loadManager.show(getActivity());
        final HashMap<String,String> map=new HashMap<String, String>();

        esbHttpUtils.httpPost(getActivity(), ESBApis.getApi().GET_USER_DETAIL_STATUS, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int flag, String msg) {
                loadManager.dismiss();
                try {
                    JSONObject object=new JSONObject(msg);
                    if(flag==0){
                        // Here Content is a plain integer, not an object as in the other replies.
                        manuakkyStatus= object.getInt("Content");
                        cacheUtils.setCache("manuakky",manuakkyStatus);
                    }else {
                        appManager.showTaost(object.getString("ResultMessage"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        },  new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {

            }
        });
    }

    /**
     * The city is checked before marriage, and only the first missing item is opened. Only a value
     * of 0 redirects, so an unloaded -1 passes this check. The false result tells toPage to stop.
     */
    private Boolean checkRegisterInfo(){
        Boolean flag=true;
        if(hasCityValue==0) {
            startActivity(new Intent(getActivity(), SelectCityActivity.class));
            flag=false;
        }else if(hasMarriageValue==0){
            startActivity(new Intent(getActivity(), MarriageActivity.class));
            flag=false;
        }
        return flag;
    }

}
