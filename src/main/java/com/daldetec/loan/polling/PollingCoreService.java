/*
 * One polling step run by the schedule service: each intent triggers a blocking POST for the
 * amount status, and the reply decides whether PollingManager advances to the next step or stops.
 * When the server asks to show a message, the amount is stored under a per-user key and a
 * notification is posted. toPageOneShot later consumes that stored amount to open the progress
 * page once.
 */
package com.daldetec.loan.polling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.ServerError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.v3.ui.ProgressActivity;
import com.daldetec.maf.utils.PreferencesUtils;
import com.daldetec.module.watchdog.ScheduleCoreService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingCoreService extends ScheduleCoreService {

    private static final String PREF_KEY = "polling_amount_";

    @Override
    public void handleIntent(Intent intent) {
        queryData();
    }

    /**
     * Sends the request with the RequestFuture as both listener and error listener, then waits on
     * it, so this runs synchronously on the thread that called handleIntent.
     */
    private void queryData() {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Map<String, String> params = new HashMap<>();
        params.put("AppId", "10080031");
        params.put("SourceType", "1");
        ESBHttpUtils.getInstance().httpPost(this, ESBApis.getApi().POLLING_AMOUNT_STATUS, params,
                20L, future, future);
        try {
            JSONObject response = future.get(20000L, TimeUnit.SECONDS);
            VolleyLog.d("RESPONSE => \n%s", response);
            // A JSONException thrown while parsing also lands in the catch below; its cause is not
            // a ServerError, so the step is not advanced.
            parseData(response);
        } catch (Exception e) {
            VolleyLog.e(e, "RESPONSE => \n%s", "Error");
            // Only a ServerError (which the future wraps) moves the schedule on. Timeouts and other errors leave the task
            // index where it is.
            if(e.getCause() instanceof ServerError){
                PollingManager.getInstance().doNextTask(this);
            }
        }
    }

    /**
     * Result 0 with isShowMsg true notifies and stops polling. Result 0 with isContinueRequest
     * false stops silently. Any other Result, or Result 0 asking to continue, advances to the next
     * step.
     */
    private void parseData(JSONObject data) throws JSONException {
        int result = data.getInt("Result");
        if (result == 0) {
            JSONObject content = data.getJSONObject("Content");
            boolean isShowMsg = content.getBoolean("isShowMsg");
            if (isShowMsg) {
                showNotify(data.getString("ResultMessage"), content.getInt("Amount"));
                PollingManager.getInstance().stopTask(this);
                return;
            }

            boolean isContinueRequest = content.getBoolean("isContinueRequest");
            if (!isContinueRequest) {
                PollingManager.getInstance().stopTask(this);
                return;
            }
        }
        PollingManager.getInstance().doNextTask(this);
        Log.d("###", "doNextTask");
    }

    private void showNotify(String msg, int amount) {
        storeNotifyAmountValue(amount);
        // FLAG_ONE_SHOT lets the notification's intent, which opens FakeInitActivity, be used only
        // once.
        PendingIntent resumePi = PendingIntent.getActivity(this, 0, new Intent(this, FakeInitActivity.class), PendingIntent.FLAG_ONE_SHOT);
        Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(getApplicationInfo().icon)
                        .setTicker(getString(R.string.ppd_notify_ticket_amount))
                        .setContentTitle(getString(R.string.ppd_notify_ticket_amount))
                        .setContentText(msg)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(resumePi)
                        .getNotification();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 288 is the same id clearNotify cancels, so a new notification replaces the previous one.
        manager.notify(288, notification);
    }

    private void storeNotifyAmountValue(int amount) {
        // The key is the prefix plus the stored user id; user id 42 gives polling_amount_42.
        PreferencesUtils.putInt(this, PREF_KEY + PreferencesUtils.getString(this, "userid"), amount);
    }

    /**
     * -1 means nothing is pending. Any stored amount of 0 or more opens ProgressActivity once and
     * then resets the value to -1, so a second call does nothing.
     */
    public static void toPageOneShot(Context context) {
        int amount = PreferencesUtils.getInt(context, PREF_KEY + PreferencesUtils.getString(context, "userid"), -1);
        if (amount >= 0) {
            Intent page = new Intent(context, ProgressActivity.class);
            page.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(page);
            clearNotifyAmountValue(context);
        }
    }

    public static void clearNotifyAmountValue(Context context) {
        PreferencesUtils.putInt(context, PREF_KEY + PreferencesUtils.getString(context, "userid"), -1);
    }

    public static void clearNotify(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(288);
    }
}
