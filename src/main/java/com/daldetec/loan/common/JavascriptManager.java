/*
 * Runs an off-screen WebView that holds a cached HTML calculator page. The constructor compares
 * url with the stored "jsUrl" preference. An empty url clears it, a changed url is downloaded on a
 * worker thread by save into files/html/fee.html and then loaded on the main thread, and an
 * unchanged url loads the cached file at once. The oper methods store a listener and call the
 * page's calforandroid function. The page answers through cbkrate, which decodes the text and
 * forwards it. Only the latest listener is kept, so overlapping calls all report to the most
 * recent one.
 */
package com.daldetec.loan.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daldetec.loan.listenter.SendStringListenter;
import com.daldetec.maf.utils.PreferencesUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class JavascriptManager {

    private WebView webView;
    private Handler mHandler;
    private SendStringListenter listenter;

    /**
     * Counts save attempts for this instance, and retryCount caps them.
     */
    private int retry = 0;

    private int retryCount = 3;

    public JavascriptManager(final Context context,final String url) {
        // Bound to the main looper so that save, running on a worker thread, can hand loadUrl back
        // to the thread that owns the WebView.
        mHandler=new Handler(context.getMainLooper());
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // An empty url clears the stored url and loads no page.
        if(TextUtils.isEmpty(url)) {
            PreferencesUtils.putString(context, "jsUrl", "");
        }else{
            // On first run the stored value is "", so any non-empty url triggers a download.
            if (!PreferencesUtils.getString(context, "jsUrl", "").equals(url)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            save(context,url);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                loadUrl(context);
            }
        }
    }

    final void loadUrl(Context context) {
        webView.loadUrl(get(context));
        // The page script reaches cbkrate through the name daldetec.
        webView.addJavascriptInterface(this, "daldetec");
    }


    final void save(final Context context, String url) throws IOException {
        // Counted before each attempt: the first call sets retry to 1, a failure recurses with 2,
        // and a third failure stops because 3 < 3 is false, so there are at most three downloads.
        retry++;
        String msg;
        String filePath = context.getFilesDir() + "/html/";//获取保存位置
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File htmlFile = new File(filePath + "fee.html");
        FileOutputStream fileOutputStream = null;
        try {
            msg = doGet(url);
            fileOutputStream = new FileOutputStream(htmlFile);
            // getBytes uses the platform default charset.
            fileOutputStream.write(msg.getBytes());//保存文件
            // The stored url changes only after a successful write, so a failed download is tried
            // again on the next construction.
            PreferencesUtils.putString(context,"jsUrl",url);
        } catch (Exception e) {
            if (retry < retryCount) {
                save(context,url);
            }
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
        // Posted even when every attempt failed. get then returns the older cached file, or "" if
        // none exists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(context);
            }
        });
    }

    /**
     * Builds the file URL of the cached page, creating the directory if it is missing. It returns
     * "" when the file does not exist yet.
     */
    private String get(Context context) {
        String filePath = context.getFilesDir() + "/html/";//获取保存位置
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File htmlFile = new File(filePath + "fee.html");
        String path = "";
        if (htmlFile.exists()) {
            path = "file:///" + htmlFile.getAbsolutePath();
        }
        return path;
    }

    @JavascriptInterface
    public void oper(double money, int type, float rate, double full, boolean frist, double repaymentAmount,SendStringListenter listenter) {
        this.listenter = listenter;
        String state = frist ? "1" : "0";
        // %f gives six decimals and %d an integer. For example, money 1000 becomes '1000.000000'.
        // The arguments go in the order money, rate, type, fixed "1", full, the frist flag as "1"
        // or "0", repaymentAmount.
        webView.loadUrl(String.format("javascript:calforandroid('%f','%f','%d','%s','%f','%s','%f')",
                money, rate, type, "1", full, state, repaymentAmount));
    }

    @JavascriptInterface
    public void oper(String amount, int day, String rate,String guarantee, String management, String mail, String risk, String repaymentAmount,
                     SendStringListenter listenter) {

        // Strips leading zeros: "00500" becomes "500", and "000" becomes "".
        String tempAmount=amount.replaceFirst("^0*","");

        this.listenter = listenter;
        // JSONObject.quote escapes quotes and backslashes, so each string arrives as one JS string
        // argument. day is passed as a number and the last argument is a fixed 3.
        String cmd = String.format(
                "javascript:calforandroid(%s, %d, %s, %s, %s, %s, %s, %s, 3)",
                JSONObject.quote(tempAmount), day, JSONObject.quote(rate), JSONObject.quote(guarantee),
                JSONObject.quote(management), JSONObject.quote(mail), JSONObject.quote(risk),
                JSONObject.quote(repaymentAmount));
        webView.loadUrl(cmd);
    }

    @JavascriptInterface
    public void cbkrate(String str) {
        if (listenter != null) {
            try {
                // URLDecoder also turns '+' into a space: "a+b%2Cc" becomes "a b,c".
                String s = URLDecoder.decode(str, "utf-8");//解码
                listenter.delayedString(s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public String doGet(String path)
            throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        StringBuffer buffer = new StringBuffer();
        // Any code of 300 or above throws, which save counts as a failed attempt.
        if (conn.getResponseCode() >= 300) {
            throw new Exception("HTTP Request is not success, Response code is "
                    + conn.getResponseCode());
        }

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = conn.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String s = null;
            while ((s = br.readLine()) != null) {
                // Lines are rejoined with '\n', so CRLF endings become LF and a trailing newline
                // is always added.
                buffer.append(s).append('\n');
            }

        } finally {
            if (br != null) {
                br.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (is != null) {
                is.close();
            }
        }

        return buffer.toString();
    }

}
