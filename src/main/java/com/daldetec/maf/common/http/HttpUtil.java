/*
 * Sends signed HTTP POST and plain GET requests through one shared Volley queue, with an optional
 * loading dialog shared by overlapping requests. Before a wrapped POST, initApp fetches a clock
 * offset and a key pair from the init endpoint when no public key is held, decrypting the key JSON
 * with an AES key derived from the app id. Each signed POST merges its params with generated
 * headers, sorts them by lower-cased key, RSA-signs the concatenation and sends the URL-encoded
 * result as the "sign" header. JSON responses persist any new token, turn the expired-session code
 * into a logout and login prompt, and otherwise pass the code's numeric tail and raw body to the
 * listener. File uploads build the same signed headers but hand them to HttpworkTask on a worker
 * thread.
 */
package com.daldetec.maf.common.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.Apis;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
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
import com.daldetec.maf.utils.PreferencesUtils;
import com.daldetec.maf.utils.RSAUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton whose queue, dialog counter and login flag are shared by every caller;
 * it also offers cancellation by tag.
 */
public class HttpUtil implements VolleyRequestCancelable {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HttpUtil mHttpUtil;

    AppManager appManager = AppManager.getInstance();

    /**
     * Used by both retry-policy overrides: 30 seconds becomes a 30000 ms timeout with zero
     * retries, so a slow request fails after one attempt.
     */
    int timeoutSeconds = 30;

    ProgressDialog progressDialog;

    /**
     * Number of dialog-wanting requests in flight: showDialog adds one, dismissDialog takes one
     * away, and closeDialog or any dismissal of the dialog resets it to 0.
     */
    int loadCount = 0;

    /**
     * Set once an expired-session response has opened the login screen, so further expired
     * responses do not open it again; cleared by createHeaderParams when a stored token is found.
     */
    boolean toLogin = false;

    /**
     * Application context used for network checks, preferences and the queue, so those work
     * without any Activity.
     */
    Context mContext = DaldeTecApplication.getInstance();

    private RequestQueue mRequestQueue;

    /**
     * Bound to the main looper, so the delayed dialog dismissals run on the UI thread whatever
     * thread the callback came from.
     */
    private Handler mHandler;

    private HttpUtil() {
        // The field is still null here, so this call builds the queue.
        mRequestQueue = getRequestQueue();
        mHandler = new Handler(DaldeTecApplication.getInstance().getMainLooper());

    }

    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (mRequestQueue == null) {
            final String userAgent = "loan-"
                    + AppUtil.getVersionName(DaldeTecApplication.getInstance().getApplicationContext());
            // Custom HurlStack: every connection keeps redirects from being followed automatically
            // and carries a "loan-" plus version-name User-agent.
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection urlConnection = super.createConnection(url);
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setRequestProperty("User-agent", userAgent);
                    return urlConnection;
                }
            });
        }
        return mRequestQueue;
    }

    // 请求头
    private Map<String, String> createHeaderParams() {
        // Every value put here is also merged into the signed text in httpPost, so adding a header
        // changes the signature as well.
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("appid", "YOUR_APP_ID");
        // Seconds since the epoch, shifted by the server offset learned in initApp.
        headerParams.put("timestamp", timestamp() + "");
        headerParams.put("deviceid", AppUtil.getIMEI(mContext));
        headerParams.put("version", "v2.0");
        headerParams.put("clientversion", "v" + AppUtil.getVersionName(mContext));
        String token = PreferencesUtils.getString(mContext, "token").trim();
        // The token header is only sent when a non-empty token is stored; finding one also
        // re-enables the login prompt.
        if (!TextUtils.isEmpty(token)) {
            headerParams.put("token", token);
            toLogin = false;
        }
        return headerParams;
    }

    // 签名
    private String parmsAppend(Map<String, String> frommap, String appPrivateKey) {
        // Builds the text to sign: keys are lower-cased (a later key that lower-cases to the same
        // text overwrites an earlier one), sorted, and each key is followed directly by its value
        // with no separators, then the suffix is added. Example: {"B":"2","a":"1"} with suffix ""
        // gives "a1b2".
        StringBuilder sb = new StringBuilder();
        Map<String, String> map = new HashMap<String, String>();
        for (String s : frommap.keySet()) {
            map.put(s.toLowerCase(), frommap.get(s));
        }
        Object keys[] = map.keySet().toArray();
        // Sorting makes the text independent of HashMap iteration order, so client and signature
        // stay consistent between runs.
        Arrays.sort(keys);
        for (Object t : keys) {
            sb.append(t);
            sb.append(map.get(t));
        }

        sb.append(appPrivateKey);
        return sb.toString();
    }

    private long timestamp() {
        // Example: device clock 1000 s and an offset of 30 give 1030.
        Date date = new Date();
        return date.getTime() / 1000 + appManager.timestampOffset;
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static synchronized HttpUtil getInstance() {
        // Synchronized so two threads cannot each build an instance and a queue.
        if (mHttpUtil == null) {
            mHttpUtil = new HttpUtil();
        }
        return mHttpUtil;
    }

    /**
     * post简要封装
     *
     * @param context
     * @param url      请求路径
     * @param params   请求参数
     * @param listener 成功回调
     */
    public void initAppHttpPost(final Context context, final String url, final Map<String, String> params, final SystemProcessListenter listener) {
        // Runs initApp first so the signing keys exist, then sends the POST without a dialog.
        initApp(context, new DelayedCallListenter() {

            @Override
            public void delayedCall() {
                httpPost(context, url, params, listener, null, false);
            }
        });
    }

    /**
     * post简要封装
     *
     * @param context
     * @param url      请求路径
     * @param params   请求参数
     * @param listener 成功回调
     * @param dialog   是否显示加载框
     */
    public void initAppHttpPost(final Context context, final String url, final Map<String, String> params,
                                final SystemProcessListenter listener, final Boolean dialog) {
        // dialog must not be null, because httpPost unboxes it in an if test.
        initApp(context, new DelayedCallListenter() {
            @Override
            public void delayedCall() {
                httpPost(context, url, params, listener, null, dialog);
            }
        });
    }

    /**
     * post简要封装
     *
     * @param context
     * @param url           请求路径
     * @param params        请求参数
     * @param listener      成功回调
     * @param errorListener 失败回调
     * @param dialog        是否显示加载框
     */
    public void initAppHttpPost(final Context context, final String url, final Map<String, String> params,
                                final SystemProcessListenter listener, final SystemErrorListenter errorListener, final Boolean dialog) {
        initApp(context, new DelayedCallListenter() {
            @Override
            public void delayedCall() {
                httpPost(context, url, params, listener, errorListener, dialog);
            }
        });
    }

    /**
     * post简要封装
     *
     * @param url      请求路径
     * @param params   请求参数
     * @param listener 成功回调
     */
    public void httpPost(Context context, String url, Map<String, String> params, SystemProcessListenter listener) {
        // Shows the loading dialog by default.
        httpPost(context, url, params, listener, null, true);
    }

    /**
     * post简要封装
     *
     * @param url           请求路径
     * @param params        请求参数
     * @param listener      成功回调
     * @param errorListener 失败回调
     */
    public void httpPost(Context context, String url, Map<String, String> params, SystemProcessListenter listener,
                         SystemErrorListenter errorListener) {
        httpPost(context, url, params, listener, errorListener, true);
    }

    /**
     * post简要封装
     *
     * @param url      请求路径
     * @param params   请求参数
     * @param listener 成功回调
     */
    public void httpPost(Context context, String url, Map<String, String> params, SystemProcessListenter listener, Boolean dialog) {
        httpPost(context, url, params, listener, null, dialog);
    }

    public void showDialog(Context c) {
        // A negative count, left by a dismissal while requests were still pending, is clamped back
        // to 0 first.
        if (loadCount < 0) {
            loadCount = 0;
        }
        loadCount++;
        // Only the call that raises the count to 1 builds a dialog, and only for an Activity that
        // is not finishing; other contexts just count. Example: two requests give count 2 and one
        // dialog; the first dismissDialog leaves 1, the second reaches 0 and closes it.
        if (loadCount == 1) {
            try {
                if (c instanceof Activity && !((Activity) c).isFinishing()) {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = new ProgressDialog(c, R.style.ppd_loading_dialog);
                        progressDialog.setMessage("加载中...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Back can cancel the dialog; its dismiss listener then zeroes the count
                        // even though requests are still running.
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        // Any dismissal, by user or by code, resets the counter so the next
                        // request can show a fresh dialog.
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                loadCount = 0;
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void closeDialog() {
        // Forces the dialog closed after 500 ms regardless of the count; if no dialog was ever
        // built, the resulting exception is caught and ignored.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    loadCount = 0;
                } catch (Exception e) {
                }
            }
        }, 500);
    }

    public void dismissDialog() {
        // Only when the count reaches 0 or below is the close scheduled, 500 ms later on the main
        // thread.
        loadCount--;
        if (loadCount <= 0) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        loadCount = 0;
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }
    }

    /**
     * Plain form POST with no headers, no signing and Volley's default retry policy; errors are
     * only shown as a toast of the error message.
     */
    public void post(final String url, final Response.Listener<String> listener, final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                appManager.showTaost(error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map becomes the form-encoded body.
                return params;
            }

        };
        mRequestQueue.add(stringRequest);
    }

    public void httpPost(final Context context, final String url, final Map<String, String> params, final SystemProcessListenter listener,
                         final SystemErrorListenter errorListener, final Boolean dialog) {

        // Without a network the request is never built: a toast is shown, the error listener
        // receives null and no dialog is opened.
        if (!NetWorkUtil.checkNet(mContext)) {
            appManager.showTaost("当前网络不可用，请检查网络！");
            if (errorListener != null) {
                errorListener.error(null);
            }
            return;
        }
        // Shown before signing so every path that reaches the queue is matched by one
        // dismissDialog in a callback.
        if (dialog) {
            showDialog(context);
        }
        Map<String, String> paramsAll = new HashMap<String, String>();
        final Map<String, String> headerMap = createHeaderParams();

        paramsAll.putAll(params);
        // Headers go in second, so a header value replaces a param with the same name in the
        // signed text.
        paramsAll.putAll(headerMap);
        String signText = parmsAppend(paramsAll, "");
        String encodedSign = "";
        try {
            // When the keys are not in memory, the offset and both keys are read back from
            // preferences before signing.
            if (TextUtils.isEmpty(appManager.appprivateKey) || TextUtils.isEmpty(appManager.apppublickey)) {
                appManager.timestampOffset = PreferencesUtils.getLong(context, "timestampOffset");
                appManager.apppublickey = PreferencesUtils.getString(context, "apppublickey");
                appManager.appprivateKey = PreferencesUtils.getString(context, "appprivateKey");
            }
            // If signing throws, encodedSign stays "" and the request is still sent.
            String sign = RSAUtil.sign(signText.getBytes(), appManager.appprivateKey);
            encodedSign = URLEncoder.encode(sign, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Added after the sign text was built, so the signature never covers itself.
        headerMap.put("sign", encodedSign);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed body still closes the dialog.
                if (dialog) {
                    dismissDialog();
                }
                appManager.setLog("Response:", url + "————" + response);
                try {

                    JSONObject jsObj = new JSONObject(response);
                    // getString throws if "code" or "token" is missing; the catch then shows a
                    // toast and the listener is not called.
                    String codestr = jsObj.getString("code");
                    int state = codeSplit(codestr);
                    String nowToken = jsObj.getString("token").trim();
                    // A returned token is stored only when non-empty and different from the stored
                    // one, and is then sent on later requests.
                    if (!TextUtils.isEmpty(nowToken) && !PreferencesUtils.getString(mContext, "token").equals(nowToken)) {
                        PreferencesUtils.putString(mContext, "token", nowToken);
                    }
                    // The expired-session code logs out, and opens the login screen only if
                    // toLogin is still false; the listener is not called for this response.
                    if (codestr.equals("auth-sys001-00004")) {
                        appManager.showTaost("登录信息已过期，请重新登录");
                        appManager.exitLogin();
                        if (!toLogin) {
                            appManager.isLogin(context);
                            toLogin = true;
                        }
                    } else {
                        if (listener != null) {
                            // state is the numeric tail from codeSplit (-1 if the code has another
                            // shape) and response is the raw body.
                            listener.divisionSystemProcess(state, response);
                        }
                    }
                } catch (JSONException e) {
                    appManager.showTaost("JSONException：" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog) {
                    dismissDialog();
                }

                // A caller's error listener replaces the default toast; the error is logged either
                // way.
                if (errorListener != null) {
                    errorListener.error(error);
                } else {
                    appManager.setLog("url-error", url);
                    appManager.showTaost("网络通信异常，请稍后再试");
                }
                String msg = String.valueOf(error);
                appManager.setLog("Response:" + url, msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the caller's params go in the body; the header values and sign travel as
                // HTTP headers.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerMap;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Decodes the body as UTF-8 whatever charset the Content-Type header names.
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            // Volley's Request constructor installs a default policy through setRetryPolicy, so
            // this override replaces that and any later policy with the fixed timeout and zero
            // retries.
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // 超时时间
                RetryPolicy timeoutPolicy = new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                return super.setRetryPolicy(timeoutPolicy);
            }
        };

        // Tagged from the URL and listeners so cancelRequest can drop it when its owner goes away.
        stringRequest.setTag(VolleyHttpLifeCircleHelper.getTagFromListeners(url, listener, errorListener));
        appManager.setLog(url + "params", params.toString());
        appManager.setLog(url + "hander", headerMap.toString());
        // Turns off HTTP keep-alive for HttpURLConnection across the whole process before queuing.
        System.setProperty("http.keepAlive", "false");
        mRequestQueue.add(stringRequest);
    }

    /**
     * get请求
     *
     * @param url      请求路径
     * @param listener 成功回调
     */
    public void httpGet(String url, Response.Listener<String> listener) {
        httpGet(url, listener, null);
    }

    /**
     * get请求
     *
     * @param url           请求路径
     * @param listener      成功回调
     * @param errorListener 失败回调
     */
    public void httpGet(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {

        // Unlike httpPost, no toast is shown; the error listener receives null.
        if (!NetWorkUtil.checkNet(mContext)) {
            if (errorListener != null) {
                errorListener.onErrorResponse(null);
            }
            return;
        }
        // Unsigned GET with Volley's default string decoding and no custom headers.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }

                // Logged even when a caller's listener also handled the error.
                appManager.setLog("Error.Response", String.valueOf(error));
            }
        }) {
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // 超时时间
                RetryPolicy timeoutPolicy = new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                return super.setRetryPolicy(timeoutPolicy);
            }
        };

        stringRequest.setTag(VolleyHttpLifeCircleHelper.getTagFromListeners(url, listener, errorListener));
        System.setProperty("http.keepAlive", "false");
        mRequestQueue.add(stringRequest);
    }

    /**
     * 拿到状态码
     *
     * @param code
     * @return
     */
    public int codeSplit(String code) {
        // Expects exactly three dash-separated parts and returns the third as an int. Example:
        // "auth-sys001-00004" gives 4; "ok" or "a-b-c-d" gives -1; "a-b-x" throws
        // NumberFormatException, which is caught, giving -1.
        int state = -1;
        try {
            code = code.trim();
            String codeA[] = code.split("-");
            if (codeA.length == 3) {
                state = Integer.valueOf(codeA[2]);
            }
        } catch (Exception e) {

        }
        return state;
    }

    /**
     * 初始化应用
     */
    public void initApp(Context context, final DelayedCallListenter delayedCallListenter) {
        // Only the public key is checked; once it is set the wrapped call runs at once, with no
        // request.
        if (!TextUtils.isEmpty(appManager.apppublickey)) {
            if (delayedCallListenter != null) {
                delayedCallListenter.delayedCall();
            }
            return;
        }
        VolleyHttpLifeCircleHelper.registerWhiteUrl(Apis.getApi().INIT_APP);
        Map<String, String> params = new HashMap<String, String>();
        // The init request is itself a signed httpPost with empty params and a dialog; before any
        // key is known it uses whatever keys preferences hold.
        httpPost(context, Apis.getApi().INIT_APP, params, new SystemProcessListenter() {

            @Override
            public void divisionSystemProcess(int code, String content) {
                try {
                    JSONObject jsObj = new JSONObject(content);
                    jsObj = jsObj.getJSONObject("content");
                    // Offset in seconds: server time minus device time. Example: server 1700 and
                    // device 1650 give 50, added by timestamp() to later headers.
                    appManager.timestampOffset = jsObj.getLong("timestamp") - new Date().getTime() / 1000;
                    String rsakey = jsObj.getString("rsakey");
                    // rsakey is AES-decrypted with the derived passkey into JSON holding the
                    // upload public key and download private key.
                    String privateKeyJs = AES.Decrypt(buildPasskey(), rsakey);
                    jsObj = new JSONObject(privateKeyJs);
                    appManager.apppublickey = jsObj.getString("UpPublicKey");
                    appManager.appprivateKey = jsObj.getString("DownPrivateKey");
                    appManager.setLog("apppublickey", appManager.apppublickey);
                    // The toast is shown only when no callback was given; with one, the wrapped
                    // request runs next.
                    if (delayedCallListenter != null) {
                        delayedCallListenter.delayedCall();
                    } else {
                        appManager.showTaost("请求失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    // Parse or decrypt failures are only printed, so the keys stay unset and the
                    // wrapped request is not sent.
                    e.printStackTrace();
                }
            }

        }, new SystemErrorListenter() {
            @Override
            public void error(VolleyError error) {
                // On a network failure only a toast is shown; the wrapped call and the caller's
                // own error listener never run.
                appManager.showTaost("请求失败");
            }
        });
    }

    final String buildPasskey() {
        // Base64 of the app id bytes, upper-cased and reversed, goes through MD5Util; that hash
        // upper-cased and cut to its first 16 characters is the AES key.
        String key = MD5Util.encode(String.valueOf(reverse(Base64.encodeBytes("YOUR_APP_ID".getBytes()).toUpperCase().toCharArray())));
        key = key.toUpperCase().substring(0, 16);
        return key;
    }

    private static char[] reverse(char[] chars) {
        // Returns a new reversed array and leaves the input unchanged. Example: {'a','b','c'}
        // gives {'c','b','a'}.
        char[] reversed = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            reversed[i] = chars[chars.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Minimal Header carrying only a name and value; getElements returns an empty array, so no
     * header elements are parsed.
     */
    class HttpHeader implements Header {
        private String name;
        private String value;

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public HeaderElement[] getElements() throws ParseException {
            return new HeaderElement[0];
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public void httpPostFile(final Context context, final String url, Map<String, String> params, final Map<String, File> fileParams,
                             final SystemProcessListenter listener, final SystemErrorListenter errorListener) {

        // Always shows the dialog, does no network check and does not reload keys from
        // preferences, unlike httpPost.
        showDialog(context);
        Map<String, String> paramsAll = new HashMap<String, String>();
        final Map<String, String> headerMap = createHeaderParams();

        paramsAll.putAll(params);
        paramsAll.putAll(headerMap);
        String signText = parmsAppend(paramsAll, "");
        String encodedSign = null;
        try {
            String sign = RSAUtil.sign(signText.getBytes(), appManager.appprivateKey);
            encodedSign = URLEncoder.encode(sign, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // If signing threw, encodedSign is still null and is put under "sign" as null.
        headerMap.put("sign", encodedSign);

        int i = 0;
        // Sized after "sign" was added, so the array holds every generated header including the
        // signature.
        final Header hander[] = new Header[headerMap.size()];
        for (String s : headerMap.keySet()) {
            hander[i++] = new HttpHeader(s, headerMap.get(s));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper, which Android requires before a Handler can be
                // created on that thread.
                Looper.prepare();
                // params is copied into a new map of Objects, and the dialog reference is read
                // when the thread runs, not when it is started.
                HttpworkTask.sendFile(url, new HashMap<String, Object>(params), fileParams, hander, progressDialog, listener, errorListener);
            }
        }).start();

    }

    /**
     * 对外提供取消请求接口
     */
    @Override
    public void cancelRequest(final String tag) {
        // Does nothing for a null tag; otherwise cancels the queued requests that a
        // VolleyRequestFilter carrying this tag accepts, the same tags set when each request was
        // queued.
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(new VolleyRequestFilter() {
                @Override
                public Object getTag() {
                    return tag;
                }
            });
        }
    }


}
