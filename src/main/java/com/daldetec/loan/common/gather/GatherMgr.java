package com.daldetec.loan.common.gather;

import android.content.Context;
import android.os.Build;

import com.android.volley.VolleyError;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.maf.utils.AppUtil;
import com.daldetec.maf.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Gathers the device data the gateway's risk check uses once a user has logged in: sends it
 * (FRAUD_RANK_DATA), then the time of the gathering (SAVE_APPDATATIME). Failures stay silent.
 */
public class GatherMgr {

    private static GatherMgr instance;

    public static synchronized GatherMgr getInstance() {
        if (instance == null) {
            instance = new GatherMgr();
        }
        return instance;
    }

    public void startGather() {
        // The application context is used so the requests do not hold on to a screen.
        final Context context = DaldeTecApplication.getInstance();
        // One empty error listener serves both requests, so failures show nothing to the user.
        final SystemErrorListenter silent = new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {
            }
        };
        Map<String, String> data = new HashMap<String, String>();
        data.put("DeviceId", AppUtil.getIMEI(context));
        data.put("Brand", Build.BRAND);
        data.put("Model", Build.MODEL);
        data.put("OsVersion", Build.VERSION.RELEASE);
        data.put("AppVersion", AppUtil.getVersionName(context));
        data.put("NetworkType", String.valueOf(NetWorkUtils.getCurrentNetworkTypeInt()));
        ESBHttpUtils.getInstance().httpPost(context, ESBApis.getApi().FRAUD_RANK_DATA, data, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int state, String content) {
                // The time is saved only once the device data was accepted (state 0). Any other
                // state sends nothing more.
                if (state == 0) {
                    Map<String, String> time = new HashMap<String, String>();
                    // The time is in whole seconds: 1234567 ms gives "1234".
                    time.put("CollectTime", String.valueOf(System.currentTimeMillis() / 1000));
                    // No process listener is given, so this code never reads the reply to the time
                    // save.
                    ESBHttpUtils.getInstance().httpPost(context, ESBApis.getApi().SAVE_APPDATATIME, time, null, silent);
                }
            }
        }, silent);
    }
}
