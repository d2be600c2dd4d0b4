/*
 * Lazily created singleton that posts an empty parameter map to the GET_USER_AMOUNT endpoint. On
 * response code 0 it reads three doubles from Content, keeps them in fields and passes them to the
 * AmountListenter. Other codes and parse errors produce no callback. With showDialog, the shared
 * LoadManager dialog is shown before the post and dismissed when a response arrives.
 */
package com.daldetec.loan.common;

import android.content.Context;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.maf.common.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class AmountManager {


    private ESBHttpUtils esbHttpUtils = ESBHttpUtils.getInstance();

    public static AmountManager getInstance() {
        if (instance == null) {
            instance = new AmountManager();
        }
        return instance;
    }

    public interface AmountListenter {
        void divisionSystemProcess(double usableAmount, double amount,double waittingPayAmount);
    }

    static AmountManager instance;

    /**
     * Last received figures. They stay 0 until a code-0 response is parsed.
     */
    double currentUsableAmount;

    double currentAmount;

    double waittingPayAmount;

    public void getUserAmount(final Context context, final AmountListenter listenter) {
        // Defaults showDialog to false, so no loading dialog and no error toast.
        getUserAmount(context, listenter, false);
    }

    public void getUserAmount(final Context context, final AmountListenter listenter, final boolean showDialog) {

        HashMap<String, String> map = new HashMap<String, String>();
        if (showDialog) {
            LoadManager.getInstance().show(context);
        }
        esbHttpUtils.httpPost(
                context, ESBApis.getApi().GET_USER_AMOUNT, map,
                new SystemProcessListenter() {

                    @Override
                    public void divisionSystemProcess(int code, String data) {
                        // Dismissed before parsing, so the LoadManager count drops even when the
                        // code is non-zero or the body fails to parse.
                        if (showDialog) {
                            LoadManager.getInstance().dismiss();
                        }
                        try {
                            // The body is parsed before the code check, so a non-JSON body with
                            // any code ends in the JSONException branch.
                            JSONObject json = new JSONObject(data);
                            if (code == 0) {
                                // Fields are assigned one by one. For example, if
                                // WaittingPayAmount is missing, the first two fields are already
                                // updated when the exception stops the listener call.
                                JSONObject user = json.getJSONObject("Content");
                                currentUsableAmount = user.getDouble("CurrentUsableAmount");
                                currentAmount = user.getDouble("CurrentAmount");
                                waittingPayAmount = user.getDouble("WaittingPayAmount");
                                listenter.divisionSystemProcess(currentUsableAmount, currentAmount,waittingPayAmount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new SystemErrorListenter() {
                    @Override
                    public void error(VolleyError error) {
                        // the loading dialog was shown for this request: say why no amount came
                        if (showDialog) {
                            AppManager.getInstance().showTaost("网络通信异常，请稍后再试");
                        }
                    }
                }
        );
    }
}
