package com.daldetec.loan.v2.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.daldetec.loan.Apis;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.maf.common.http.HttpUtil;
import com.daldetec.maf.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen that collects a credit-check login name, password, identity verification code and
 * captcha, and posts them with the device id.
 */
public class CreditActivity extends BaseActivity {

    private EditText nameText, pwdText, cradText, codeText;
    ImageView codeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v2_activity_credit);
        nameText = (EditText) findViewById(R.id.credit_name);
        pwdText = (EditText) findViewById(R.id.credit_pwd);
        cradText = (EditText) findViewById(R.id.credit_card);
        codeText = (EditText) findViewById(R.id.credit_code);

        codeImageView = (ImageView) findViewById(R.id.credit_code_img);
        codeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCodeImg();
            }
        });
        initTitileBar();
        initCallBar();
        // Loads the first captcha right away. The measured size of the image view may still be
        // zero here, and in that case the request gets no size to scale the bitmap to.
        refreshCodeImg();
    }

    @Override
    protected String getTag() {
        return "征信认证";
    }

    @Override
    protected void onDestroy() {
        // Cancels every captcha image request still queued under this tag, so a late response
        // cannot set a bitmap on a view that is being destroyed.
        HttpUtil.getInstance().getRequestQueue().cancelAll("request-code-image");
        super.onDestroy();
    }

    final void refreshCodeImg() {
        // The current time in milliseconds makes each URL different, so each refresh fetches a new
        // image instead of a cached one. The device id ties the captcha to this device.
        String url = Apis.getApi().API_ROOT + "/api/userauth/getcreditcodeimage/2.0/?deviceid=" + AppUtil.getIMEI(this) + "&timeMillis=" + System.currentTimeMillis();
        ImageRequest imageRequest = new ImageRequest(url, mCodeImageRequestListener, codeImageView.getMeasuredWidth(), codeImageView.getMeasuredHeight(), ImageView.ScaleType.FIT_CENTER,
                Bitmap.Config.ARGB_8888, null);
        // This tag must match the one cancelled in onDestroy.
        imageRequest.setTag("request-code-image");
        HttpUtil.getInstance().getRequestQueue().add(imageRequest);
    }

    Response.Listener<Bitmap> mCodeImageRequestListener = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap bitmap) {
            codeImageView.setImageBitmap(bitmap);
        }
    };

    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_btn) {
            submit();

        } else if (id == R.id.download_credit_app) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("即将跳转到浏览器下载，是否确认？");
            // The "confirm" label sits on the negative button and "cancel" on the positive one, so
            // the two appear in swapped positions. Only the negative button opens the download.
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(down_url);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        appManager.showTaost("没有找到可以打开的应用");
                    }

                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Checks fields in order and stops at the first empty one, so only one message shows at a
     * time.
     */
    private void submit() {

        Map<String, String> params = new HashMap<String, String>();
        String name = nameText.getText().toString();
        String pwd = pwdText.getText().toString();
        String card = cradText.getText().toString();
        String code = codeText.getText().toString();

        if (TextUtils.isEmpty(name)) {
            appManager.showTaost("登录名不能为空");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            appManager.showTaost("密码不能为空");
            return;
        }

        if (TextUtils.isEmpty(card)) {
            appManager.showTaost("身份证验证码不能为空");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            appManager.showTaost("验证码不能为空");
            return;
        }

        params.put("DeviceId", AppUtil.getIMEI(this));
        params.put("LoginName", name);
        params.put("Password", pwd);
        // The identity verification code is sent under "Vcode", and the captcha is sent separately
        // under "Captcha".
        params.put("Vcode", card);
        params.put("Captcha", code);
        params.put("ClientId", "2");

        loadManager.show(this);

        esbHttpUtils.httpPost(this, ESBApis.getApi().SAVE_CREDIT, params, new SystemProcessListenter() {

            @Override
            public void divisionSystemProcess(final int result, String json) {
                loadManager.dismiss();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(json);
                    // Zero means success. The result code 22 tells the calling screen the credit
                    // check was saved.
                    if (result == 0) {
                        setResult(22);
                        finish();
                        appManager.showTaost(jo.getString("ResultMessage"));
                    } else {
                        appManager.showTaost(jo.getString("ResultMessage"));
                        // a failed attempt invalidates the captcha, so load a new one
                        Handler handler = new Handler();
                        // The 500 ms delay lets the failure toast show before the image changes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshCodeImg();
                            }
                        }, 500);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    String down_url = "https://cdn.loanapp.example/app/client/credit_signed_aligned.apk";
}
