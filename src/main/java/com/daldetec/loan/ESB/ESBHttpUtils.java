/*
 * Sends signed JSON POST requests through one shared Volley queue, and manages the RSA key pair
 * and clock offset those requests depend on. Each post builds a fresh header map with a
 * server-adjusted timestamp, device and token fields. It signs a sorted key/value string of the
 * body with the client private key and enqueues a JsonObjectRequest, whose response is reduced to
 * a "Result" code for a SystemProcessListenter. Failures are sorted by the X-PPD-CODE response
 * header: key and signature errors clear the stored keys and refetch them, timestamp errors
 * recompute the clock offset, and token errors log the user out. Keys, timestamps, the refetch
 * counter and the login flag are fields of the single instance, so every request shares them.
 */
package com.daldetec.loan.ESB;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.common.LoadManager;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.task.HttpworkTask;
import com.daldetec.loan.utils.VolleyHttpLifeCircleHelper;
import com.daldetec.loan.utils.VolleyRequestCancelable;
import com.daldetec.loan.utils.VolleyRequestFilter;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.utils.AES;
import com.daldetec.maf.utils.AppUtil;
import com.daldetec.maf.utils.Base64;
import com.daldetec.maf.utils.MD5Util;
import com.daldetec.maf.utils.NetWorkUtil;
import com.daldetec.maf.utils.NetWorkUtils;
import com.daldetec.maf.utils.PreferencesUtils;
import com.daldetec.maf.utils.RSAUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyRequestCancelable so that requests queued here can be cancelled by tag through
 * cancelRequest.
 */
public class ESBHttpUtils implements VolleyRequestCancelable {
    AppManager appManager = AppManager.getInstance();
    /**
     * Lazily created by getInstance; there is no other way to obtain an instance because the
     * constructor is private.
     */
    static ESBHttpUtils instance;
    /**
     * Created once in the constructor; every request method adds to this same queue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Default timeout in seconds for the overloads that take none and for every httpPostACChannel
     * request; the retry policy override turns 30 into 30000 ms.
     */
    int timeoutSeconds = 30;
    /**
     * Set after the login screen has been opened for an expired token, so later token errors don't
     * open it again; createHeaderParams clears it whenever a stored token is sent.
     */
    boolean toLogin = false;
    String content_type = "application/json; charset=utf-8";
    /**
     * Filled by getClientCryptoKey from preferences or from the server. While clientPrivateKey is
     * empty, requests carry an empty X-PPD-SIGN, and the checkKeyOrPost methods fetch keys before
     * posting.
     */
    public String serverPublicKey, clientPrivateKey;
    public int keyVersion;
    Context mContext;
    /**
     * Timestamp written into the most recent header map; the invalid-timestamp branch of the
     * httpPost error listener feeds it back into saveTimeDifference.
     */
    long lastTimestamp = 0l;
    /**
     * Seconds by which the local clock is ahead of the server; timestamp() subtracts it.
     */
    private long timeDifference = 0l;
    /**
     * Number of key refetches triggered by key or signature errors, capped at 5. A successful
     * response on either channel resets it to 0, and all requests share it.
     */
    int postCount = 0;

    public void setServerPublicKey(String serverPublicKey) {
        this.serverPublicKey = serverPublicKey;
    }

    public void setClientPrivateKey(String clientPrivateKey) {
        this.clientPrivateKey = clientPrivateKey;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    /**
     * Not synchronized: the first caller creates the instance, which binds to the application
     * context rather than to any caller's context.
     */
    public static ESBHttpUtils getInstance() {
        if (instance == null) {
            instance = new ESBHttpUtils();
        }
        return instance;
    }

    private ESBHttpUtils() {
        mContext = DaldeTecApplication.getInstance();
        mRequestQueue = getRequestQueue();
    }

    /**
     * The user agent is computed only when the queue is built, so later network-type changes are
     * not reflected in it.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String userAgent = createUserAgent();
            HurlStack httpStack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url)
                        throws IOException {
                    HttpURLConnection ret = super.createConnection(url);
                    // Redirect responses are handed to Volley as they are instead of being
                    // followed.
                    ret.setInstanceFollowRedirects(false);
                    ret.setRequestProperty("User-agent", userAgent);
                    return ret;
                }
            };
            mRequestQueue = Volley.newRequestQueue(mContext, httpStack);
        }
        return mRequestQueue;
    }

    /**
     * Builds "loan-" plus the app version name, then two spaces and
     * "(brand;model;imei;release;network)". For example, brand B and model M give "loan-<version>
     * (B;M;<imei>;<release>;<networkType>)".
     */
    public String createUserAgent() {
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        String imei = AppUtil.getIMEI(mContext);
        String release = android.os.Build.VERSION.RELEASE;
        int network = NetWorkUtils.getCurrentNetworkTypeInt();
        return "loan-"
                + AppUtil.getVersionName(DaldeTecApplication.getInstance())
                + (String.format("  (%s)", brand + ";" + model + ";" + imei
                + ";" + release + ";" + network));
    }

    /**
     * Encrypts with the server public key using the platform default charset and Base64-encodes
     * the result. With no server key, or if encryption throws, it returns the input unchanged.
     */
    public String rsaEncrypt(String must_encrypt_info) {
        try {
            if (!TextUtils.isEmpty(serverPublicKey)) {
                byte[] data = RSAUtil.encryptByPublicKey(
                        must_encrypt_info.getBytes(), serverPublicKey);
                must_encrypt_info = Base64.encodeBytes(data);
            }
        } catch (Exception e) {
        }
        return must_encrypt_info;

    }

    /**
     * Returns a new map on every call, so the header set and signature of one request never leak
     * into another.
     */
    private Map<String, String> createHeaderParams() {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("X-PPD-APPID", "10080031");
        // Kept in a field so that the error path can reuse the value sent.
        lastTimestamp = timestamp();
        headerParams.put("X-PPD-TIMESTAMP", lastTimestamp + "");
        headerParams.put("X-PPD-DEVICEID", AppUtil.getIMEI(mContext) + "");
        headerParams.put("X-PPD-KEY", "tc-010");
        headerParams.put("X-PPD-KEYVERSION", keyVersion + "");
        headerParams.put("X-PPD-APPVERSION", AppUtil.getVersionName(mContext) + "");
        String token = PreferencesUtils.getString(mContext, "token").trim();
        // The token header is added only when a non-blank token is stored; sending one also
        // re-arms the login redirect by clearing toLogin.
        if (!TextUtils.isEmpty(token)) {
            headerParams.put("X-PPD-TOKEN", token);
            toLogin = false;
        }
        return headerParams;
    }

    // Builds the string to sign: lower-cased keys in sorted order, each followed by its value, then the given suffix.
    private String parmsAppend(Map<String, String> parmsword, String key) {
        StringBuilder stringBuffer = new StringBuilder();
        Map<String, String> parmsword_tmp = new HashMap<>();

        // Keys that differ only in case collapse into one entry, and which one wins depends on
        // HashMap iteration order. Either extra-info key, in any case, is signed as a fixed
        // placeholder text instead of its JSON content.
        for (String word : parmsword.keySet()) {
            if (word.equalsIgnoreCase("extroinfo") || word.equalsIgnoreCase("extrainfo"))
                parmsword_tmp.put(word.toLowerCase(), "System.Collections.Generic.Dictionary`2[System.String,System.String]");
            else
                parmsword_tmp.put(word.toLowerCase(), parmsword.get(word));
        }

        // Keys are sorted in natural String order after lower-casing; for example
        // {"Name":"a","Age":"3"} with suffix "" yields "age3namea". A null value is appended as
        // "null".
        Object[] keys_toLowerCased = parmsword_tmp.keySet().toArray();
        Arrays.sort(keys_toLowerCased);
        for (Object i : keys_toLowerCased) {
            stringBuffer.append(i).append(parmsword_tmp.get(i));
        }

        stringBuffer.append(key);

        return stringBuffer.toString();
    }
    /**
     * Same string-building as parmsAppend, except that only the exact key "ExtroInfo" gets the
     * placeholder; "ExtraInfo" or other spellings are signed with their real value.
     */
    private String parmsAppendACChannel(Map<String, String> parmsword, String key) {
        StringBuilder stringBuffer = new StringBuilder();
        Map<String, String> parmsword_tmp = new HashMap<String, String>();

        for (String word : parmsword.keySet()) {
            if (word.equals("ExtroInfo"))
                parmsword_tmp.put("extroinfo", "System.Collections.Generic.Dictionary`2[System.String,System.String]");
            else
                parmsword_tmp.put(word.toLowerCase(), parmsword.get(word));
        }

        Object[] keys_toLowerCased = parmsword_tmp.keySet().toArray();
        Arrays.sort(keys_toLowerCased);
        for (Object i : keys_toLowerCased) {
            stringBuffer.append(i).append(parmsword_tmp.get(i));
        }

        stringBuffer.append(key);

        return stringBuffer.toString();
    }

    /**
     * Server-adjusted Unix seconds; with a local time of 1000 s and timeDifference 60, it returns
     * 940.
     */
    private long timestamp() {
        return System.currentTimeMillis() / 1000 - timeDifference;
    }

    /**
     * Uses the default 30-second timeout and passes errors to the given SystemErrorListenter.
     */
    public void httpPost(final Context context, String url,
                         Map<String, String> map,
                         SystemProcessListenter listenter, SystemErrorListenter errorListenter) {
        httpPost(context, url, map, listenter, errorListenter, timeoutSeconds);
    }



    /**
     * Without an error listener, failures end in the generic network-error toast in the full
     * overload.
     */
    public void httpPost(final Context context, String url,
                         Map<String, String> map,
                         SystemProcessListenter listenter) {
        httpPost(context, url, map, listenter, null, timeoutSeconds);
    }



    public void httpPost(final Context context, String url,
                         Map<String, String> map,
                         SystemProcessListenter listenter, long timeoutSeconds) {
        httpPost(context, url, map, listenter, null, timeoutSeconds);
    }

    /**
     * Fetches keys first when no client private key is in memory, then posts once the keys are
     * ready. If the key fetch fails, delayedCall never runs and nothing is posted.
     */
    public void checkKeyOrPost(final Context context, final String url,
                               final Map<String, String> map,
                               final SystemProcessListenter listenter) {
        if (TextUtils.isEmpty(clientPrivateKey)) {
            this.getClientCryptoKey(context, new DelayedCallListenter() {
                @Override
                public void delayedCall() {
                    // Only on this branch is "Password" RSA-encrypted. The caller's map is changed
                    // in place, so reusing it would encrypt an already encrypted value.
                    if (map.containsKey("Password")) {
                        map.put("Password", rsaEncrypt(map.get("Password").toString()));
                    }
                    httpPost(context, url, map, listenter, null, timeoutSeconds);
                }
            });
        } else {

            httpPost(context, url, map, listenter, null, timeoutSeconds);
        }
    }

    /**
     * Same flow as checkKeyOrPost, but the post goes through httpPostACChannel with no error
     * listener.
     */
    public void checkKeyOrPostACChannel(final Context context, final String url,
                                        final Map<String, String> map,
                                        final SystemProcessListenter listenter) {
        if (TextUtils.isEmpty(clientPrivateKey)) {
            this.getClientCryptoKey(context, new DelayedCallListenter() {
                @Override
                public void delayedCall() {
                    if (map.containsKey("Password")) {
                        map.put("Password", rsaEncrypt(map.get("Password").toString()));
                    }
                    httpPostACChannel(context, url, map, listenter, null);
                }
            });
        } else {

            httpPostACChannel(context, url, map, listenter, null);
        }
    }

    /**
     * Adapts the raw Volley callbacks to SystemProcessListenter and SystemErrorListenter and
     * applies the X-PPD-CODE error handling shared with httpPostACChannel.
     */
    public void httpPost(final Context context, final String url,
                         final Map<String, String> map,
                         final SystemProcessListenter listenter, final SystemErrorListenter errorListenter, final long timeoutSeconds) {


        httpPost(context, url, map, timeoutSeconds, new Response.Listener<JSONObject>() {

            // the request's tag comes from this toString: the caller's listener names the owner to cancel with
            @Override
            public String toString() {
                return String.valueOf(listenter);
            }

            @Override
            public void onResponse(JSONObject response) {
                String responseText = response.toString();
                // Any successful response means the keys work again, so the refetch budget is
                // restored to 5.
                postCount = 0;
                appManager.setLog("Response:", url + "————" + response.toString());
                try {
                    // A body without an integer "Result" field ends in a toast, and the listener
                    // is not called.
                    int result = new JSONObject(responseText).getInt("Result");
                    if (listenter != null) {
                        listenter.divisionSystemProcess(result, responseText);
                    }
                } catch (JSONException e) {
                    appManager.showTaost("JSONException：" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the global loading indicator before any branch, including the silent
                // returns below.
                LoadManager.getInstance().dismiss();
                if (error.networkResponse != null) {
                    if (error.networkResponse.headers == null) {
                        // An error response without headers is dropped without notifying the error
                        // listener.
                        return;
                    }

                    if (error.networkResponse.headers != null) {
                        String errorCode = error.networkResponse.headers.get("X-PPD-CODE");
                        // Any of these key or signature codes discards the stored keys and starts
                        // a background key fetch with no follow-up call. The failed request is not
                        // resent, and the caller still gets the error below.
                        if ("SRV-BRQ-INVALIDSIGN".equals(errorCode) || "SRV-BRQ-NOSIGN".equals(errorCode) || "SRV-BRQ-NOKEY".equals(errorCode) || "SRV-BRQ-INVALIDKEY".equals(errorCode) || "SRV-BRQ-NOKEYVERSION".equals(errorCode) || "SRV-BRQ-INVALIDKEYVERSION".equals(errorCode) || "SRV-BRQ-OLDKEYVERSION".equals(errorCode) || "GTW-BRQ-NOHEADER".equals(errorCode)) {
                            cleanKeys();
                            if (postCount < 5) {
                                postCount++;
                                getClientCryptoKey(context, null);
                            }
                        } else if ("GTW-BRQ-INVALIDTIMESTAMP".equals(errorCode)) {
                            // Recomputes timeDifference as local now minus the timestamp last
                            // sent, then still reports the error below.
                            cleanKeys();
                            saveTimeDifference(lastTimestamp + "");
                        } else if ("GTW-BRQ-INVALIDTOKEN".equals(errorCode)) {
                            appManager.showTaost("登录信息已过期，请重新登录");
                            cleanKeys();
                            appManager.exitLogin();
                            if (!toLogin) {
                                appManager.isLogin(context);
                                toLogin = true;
                            }
                            return;
                        }
                    }
                }

                // Codes outside the three branches above, and errors without a network response
                // such as timeouts, reach this point.
                if (errorListenter != null) {
                    errorListenter.error(error);
                } else {
                    appManager.setLog("url-error", url);
                    appManager.showTaost("网络通信异常，请稍后再试");
                }

                LoadManager.getInstance().dismiss();
                appManager.setLog("Response:", url + "————" + error.getMessage());
                if (error != null && error.networkResponse != null) {
                    appManager.setLog("Response:", url + "————" + JSON.toJSONString(error.networkResponse.headers));
                }
            }
        });

    }

    /**
     * Lowest-level post: checks connectivity, builds headers and signature, and enqueues a JSON
     * request whose callbacks are exactly the given Volley listeners.
     */
    public void httpPost(final Context context, final String url,
                         final Map<String, String> map,
                         final long timeoutSeconds, final Response.Listener<JSONObject> relisner, final Response.ErrorListener errorListener) {

        if (!NetWorkUtil.checkNet(mContext)) {
            appManager.showTaost("当前网络不可用，请检查网络！");
            if (errorListener != null) {
                // The offline path reports a bare VolleyError synchronously, on the calling
                // thread, before anything is queued.
                errorListener.onErrorResponse(new VolleyError());
            }
            return;
        }
        final Map<String, String> headerParams = createHeaderParams();

        // The signature covers only the body map, flattened by parmsAppend with an empty suffix;
        // the header values are not part of it.
        String params = parmsAppend(map, "");
        String sign = "";
        try {
            if (!TextUtils.isEmpty(clientPrivateKey)) {
                sign = RSAUtil.sign(params.getBytes(), clientPrivateKey);
            }

        } catch (Exception e1) {
            e1.printStackTrace();

        }

        // Without a client private key, or if signing throws, the header is still sent with an
        // empty value.
        headerParams.put("X-PPD-SIGN", sign);


        // The body differs from the signed text for the extra-info keys: the body carries the
        // parsed JSON objects, while the signature uses the placeholder.
        JSONObject mjsonObject = handleExtraInfo(map);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                mjsonObject, relisner, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerParams;
            }

            // Replaces any policy set on this request with one using the timeoutSeconds argument
            // in milliseconds, zero retries and a backoff multiplier of 1, so each request is
            // attempted once.
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                return super
                        .setRetryPolicy(new DefaultRetryPolicy(
                                (int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
                                0, 1));
            }

            @Override
            public String getBodyContentType() {

                return content_type;
            }

            // Runs on Volley's network thread for every parsed response and resynchronizes the
            // clock offset from the server's X-PPD-TIMESTAMP header when it is present.
            @Override
            protected Response<JSONObject> parseNetworkResponse(
                    NetworkResponse response) {
                if (response.headers != null) {
                    saveTimeDifference(response.headers.get("X-PPD-TIMESTAMP"));
                }
                return super.parseNetworkResponse(response);
            }

        };

        // The tag is derived from the URL and the listener objects; in the SystemProcessListenter
        // overload, the success listener's toString makes the caller's listener part of it, so
        // cancelRequest can match it.
        jsonRequest.setTag(VolleyHttpLifeCircleHelper
                .getTagFromListeners(url, relisner, errorListener));
        appManager.setLog("params", url + "————" + JSON.toJSONString(map));
        appManager.setLog("hander", url + "————" + JSON.toJSONString(headerParams));
        // Sets a process-wide system property that turns off HTTP keep-alive for
        // HttpURLConnection, so it affects every connection in the app, not just this request.
        System.setProperty("http.keepAlive", "false");
        mRequestQueue.add(jsonRequest);

    }


    /**
     * Copies the map into a JSONObject and expands both extra-info spellings in place.
     */
    private JSONObject handleExtraInfo(Map<String, String> map) {
        JSONObject mjsonObject = new JSONObject(map);
        extraInfoProcess(mjsonObject, "ExtraInfo");
        extraInfoProcess(mjsonObject, "ExtroInfo");

        return mjsonObject;
    }

    // Replaces a JSON-encoded string value with the parsed object.
    private void extraInfoProcess(JSONObject mjsonObject, String key) {
        // A missing key is left alone. A value that isn't a JSON object text throws inside the
        // try, is printed, and stays a plain string. For example, "{\"a\":1}" becomes the nested
        // object {"a":1}.
        if (mjsonObject.has(key)) {
            try {
                String extraInfoStr = mjsonObject.getString(key);
                JSONObject extraInfoObj = new JSONObject(extraInfoStr);
                mjsonObject.remove(key);
                mjsonObject.put(key, extraInfoObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Variant used by the AC channel: it signs with parmsAppendACChannel, always uses the
     * 30-second field timeout, and handles responses and errors inline like the wrapping httpPost.
     */
    public void httpPostACChannel(final Context context, final String url,
                                  final Map<String, String> map,
                                  final SystemProcessListenter listenter, final SystemErrorListenter errorListenter) {

        if (!NetWorkUtil.checkNet(mContext)) {
            appManager.showTaost("当前网络不可用，请检查网络！");
            if (errorListenter != null) {
                // This offline path passes null to the error listener instead of a VolleyError.
                errorListenter.error(null);
            }
            return;
        }
        final Map<String, String> headerParams = createHeaderParams();
        String params = parmsAppendACChannel(map, "");
        String sign = "";
        try {
            if (!TextUtils.isEmpty(clientPrivateKey)) {
                sign = RSAUtil.sign(params.getBytes(), clientPrivateKey);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        headerParams.put("X-PPD-SIGN", sign);
        JSONObject mjsonObject = new JSONObject(map);
        try {
            // Replaces ExtroInfo with its parsed object. When the key is absent, optString gives
            // "", the JSONObject constructor throws, and the body is sent without an ExtroInfo
            // field.
            mjsonObject.put("ExtroInfo", new JSONObject(mjsonObject.optString("ExtroInfo")));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                mjsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String responseText = response.toString();
                postCount = 0;
                appManager.setLog("Response:" + url, responseText);
                try {
                    int result = new JSONObject(responseText).getInt("Result");
                    if (listenter != null) {
                        listenter.divisionSystemProcess(result, responseText);
                    }
                } catch (JSONException e) {
                    appManager.showTaost("JSONException：" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadManager.getInstance().dismiss();
                if (error.networkResponse != null) {
                    if (error.networkResponse.headers == null) {
                        return;
                    }
                    if (error.networkResponse.headers != null) {
                        String errorCode = error.networkResponse.headers.get("X-PPD-CODE");
                        if ("SRV-BRQ-INVALIDSIGN".equals(errorCode) || "SRV-BRQ-NOSIGN".equals(errorCode) || "SRV-BRQ-NOKEY".equals(errorCode) || "SRV-BRQ-INVALIDKEY".equals(errorCode) || "SRV-BRQ-NOKEYVERSION".equals(errorCode) || "SRV-BRQ-INVALIDKEYVERSION".equals(errorCode) || "SRV-BRQ-OLDKEYVERSION".equals(errorCode) || "GTW-BRQ-NOHEADER".equals(errorCode)) {
                            cleanKeys();
                            if (postCount < 5) {
                                postCount++;
                                getClientCryptoKey(context, null);
                            }
                        } else if ("GTW-BRQ-INVALIDTIMESTAMP".equals(errorCode)) {
                            cleanKeys();
                            // Unlike the other channel, this uses the timestamp sent with this
                            // very request rather than the shared lastTimestamp.
                            saveTimeDifference(headerParams.get("X-PPD-TIMESTAMP"));
                        } else if ("GTW-BRQ-INVALIDTOKEN".equals(errorCode)) {
                            appManager.showTaost("登录信息已过期，请重新登录");
                            cleanKeys();
                            appManager.exitLogin();
                            if (!toLogin) {
                                appManager.isLogin(context);
                                toLogin = true;
                            }
                            return;
                        }
                    }
                }

                if (errorListenter != null) {
                    errorListenter.error(error);
                } else {
                    appManager.setLog("url-error", url);
                    appManager.showTaost("网络通信异常，请稍后再试");
                }

                LoadManager.getInstance().dismiss();
                appManager.setLog("Response:" + url, error.getMessage() + "");

                if (error != null && error.networkResponse != null) {
                    appManager.setLog("Response:" + url, JSON.toJSONString(error.networkResponse.headers));
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerParams;
            }

            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                return super
                        .setRetryPolicy(new DefaultRetryPolicy(
                                (int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
                                0, 1));
            }

            @Override
            public String getBodyContentType() {

                return content_type;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(
                    NetworkResponse response) {
                if (response.headers != null) {
                    saveTimeDifference(response.headers.get("X-PPD-TIMESTAMP"));
                }
                return super.parseNetworkResponse(response);
            }

        };

        // The tag is built from the caller's listeners rather than from the inline Volley ones.
        jsonRequest.setTag(VolleyHttpLifeCircleHelper
                .getTagFromListeners(url, listenter, errorListenter));
        appManager.setLog(url + "  -------params", JSON.toJSONString(map));
        appManager.setLog(url + "  -------hander", JSON.toJSONString(headerParams));
        System.setProperty("http.keepAlive", "false");
        mRequestQueue.add(jsonRequest);

    }


    /**
     * Returns a new array in reverse order and leaves the input untouched; an empty array gives an
     * empty array.
     */
    private static char[] reverse(char[] data) {
        char[] reversed = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            reversed[i] = data[data.length - i - 1];
        }
        return reversed;
    }

    // Stores the offset between the local clock and the server timestamp (in seconds); without a timestamp it stays.
    final void saveTimeDifference(String Timestamp) {
        if (TextUtils.isEmpty(Timestamp)) {
            return;
        }
        // Positive when the local clock is ahead. For example, local 1000 and server 940 give 60,
        // so later timestamps are shifted back by 60 seconds. A non-numeric header value would
        // make parseLong throw.
        long serverTs = Long.parseLong(Timestamp);
        long currentTs = System.currentTimeMillis() / 1000;
        timeDifference = currentTs - serverTs;
    }

    // AES passkey used to decrypt the keys returned by the server.
    final String buildESBPasskey() {
        // Chains Base64 of the fixed key id, upper-casing, character reversal, MD5Util.encode,
        // upper-casing again, and the first 16 characters. Every input is constant, so each call
        // yields the same passkey.
        String str = MD5Util.encode(String.valueOf(reverse(Base64
                .encodeBytes(("tc-010").getBytes()).toUpperCase()
                .toCharArray())));
        return str.toUpperCase().substring(0, 16);
    }

    /**
     * Clears only the persisted copies, while the in-memory key fields keep their values. Writing
     * KeyVersion 0 ensures the next getClientCryptoKey call goes to the server.
     */
    final void cleanKeys() {
        PreferencesUtils.putInt(mContext, "KeyVersion", 0);
        PreferencesUtils.putString(mContext, "ClientPrivateKey", "");
        PreferencesUtils.putString(mContext, "ServerPublicKey", "");
    }

    /**
     * Loads the key pair into the fields, from preferences when the cache is valid or else from
     * the server. It calls listenter.delayedCall once the keys are set: synchronously on a cache
     * hit, or from the response callback after a fetch.
     */
    public void getClientCryptoKey(final Context context,
                                   final DelayedCallListenter listenter) {

        String versionFromCache = PreferencesUtils.getString(mContext, "version");
        String currentVersion = AppUtil.getVersionName(mContext);

        // The cache counts only when the stored app version name equals the current one and all
        // three stored values are present, with KeyVersion non-zero.
        if (versionFromCache.equals(currentVersion)) {
            int keyVersionFromPrefs = PreferencesUtils.getInt(mContext, "KeyVersion");
            String clientPrivaggeKeyFromPrefs = PreferencesUtils.getString(mContext, "ClientPrivateKey");
            String serverPublicKeyFromPrefs = PreferencesUtils.getString(mContext, "ServerPublicKey");
            if (keyVersionFromPrefs != 0 && !TextUtils.isEmpty(clientPrivaggeKeyFromPrefs) && !TextUtils.isEmpty(serverPublicKeyFromPrefs)) {
                clientPrivateKey = clientPrivaggeKeyFromPrefs;
                serverPublicKey = serverPublicKeyFromPrefs;
                keyVersion = keyVersionFromPrefs;
                if (listenter != null) {
                    listenter.delayedCall();
                }
                return;


            }
        }

        // Registers the key URL with the request lifecycle helper before posting to it.
        VolleyHttpLifeCircleHelper
                .registerWhiteUrl(ESBApis.getApi().getClientCryptoKey);
        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("CryptoKeyID", "tc-010");

        // The key request itself goes through the normal httpPost, so it is signed with whatever
        // client key is in memory. If it fails with a key code, the error handler may call this
        // method again, up to the 5-refetch cap.
        httpPost(
                context,
                ESBApis.getApi().getClientCryptoKey,
                bodyParams,
                new SystemProcessListenter() {

                    @Override
                    public void divisionSystemProcess(int result, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On Result 0 both keys arrive AES-encrypted under buildESBPasskey;
                            // they are decrypted, set on the fields, and persisted before the
                            // listener runs.
                            if (result == 0) {
                                setKeyVersion((jsonObject.getInt("Version")));
                                setClientPrivateKey(AES.Decrypt(buildESBPasskey(),
                                        (jsonObject.getString("ClientPrivateKey"))));
                                setServerPublicKey(AES.Decrypt(buildESBPasskey(),
                                        (jsonObject.getString("ServerPublicKey"))));
                                PreferencesUtils.putInt(mContext, "KeyVersion", keyVersion);
                                PreferencesUtils.putString(mContext, "ClientPrivateKey", clientPrivateKey);
                                PreferencesUtils.putString(mContext, "ServerPublicKey", serverPublicKey);
                                if (listenter != null) {
                                    listenter.delayedCall();
                                }

                            } else {
                                // On any other Result, the server's "message" field is shown and
                                // the listener is never called.
                                Toast.makeText(context,
                                        jsonObject.getString("message"),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Does nothing for a null tag. Otherwise it hands Volley a filter object that exposes the tag.
     */
    @Override
    public void cancelRequest(final String tag) {
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(new VolleyRequestFilter() {

                @Override
                public Object getTag() {
                    return tag;
                }
            });
        }
    }

    /**
     * Signs the body and headers together with AppManager's private key and sends them through
     * HttpworkTask on a new thread instead of the Volley queue.
     */
    public void httpPostMobileDetailAndJDAuth(final Context context, final String url,
                                              final Map<String, String> map,
                                              final SystemProcessListenter listenter, final SystemErrorListenter errorListenter, final long timeoutSeconds) {
        Map<String, String> allParams = new HashMap<String, String>();
        Map<String, String> headerParams = createHeaderParams();
        allParams.putAll(map);
        // Header values are added after the body, so a body key with the same name as a header is
        // overwritten in the signed string.
        allParams.putAll(headerParams);

        String params = parmsAppend(allParams, "");
        String sign = null;
        try {
            // The signature is URL-encoded as UTF-8 and sent in a header named "sign"; if signing
            // fails, that header's value is null.
            sign = URLEncoder.encode(RSAUtil.sign(params.getBytes(), appManager.appprivateKey), "utf-8");

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        headerParams.put("sign", sign);
        // Flattens the header map into Apache Header objects in HashMap iteration order.
        final Header[] headers = new Header[headerParams.size()];
        int i = 0;
        for (String name : headerParams.keySet()) {
            headers[i] = new HttpHeader(name, headerParams.get(name));
            i++;
        }

        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper so that code run on this new background thread can create
                // Handlers or show toasts.
                Looper.prepare();
                HttpworkTask.sendMobileDetailAndJDAuth(url, map, headers, listenter, errorListenter, timeoutSeconds);
            }
        };
        new Thread(networkTask).start();
    }

    /**
     * Minimal Header holding just a name and a value, used to pass the signed headers to
     * HttpworkTask.
     */
    class HttpHeader implements Header {
        private String name;
        private String value;

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }

        /**
         * Header elements are never parsed out of the value; the array is always empty.
         */
        @Override
        public HeaderElement[] getElements() throws ParseException {
            return new HeaderElement[0];
        }
    }

}
