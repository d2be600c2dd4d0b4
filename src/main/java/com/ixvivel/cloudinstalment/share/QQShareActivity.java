/*
 * Runs one QQ share and then closes. It reads the share type, link, title, description and image
 * URL from the starting intent. Type 0 sends them to QQ with the image as a single URL, type 1
 * sends them to Qzone with the image wrapped in a one-item list, and any other type shares
 * nothing. The inner listener toasts the outcome (shared, failed or cancelled) and finishes the
 * activity.
 */
package com.ixvivel.cloudinstalment.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.cyvedor.util.ToastUtil;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.config.ApiConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends Activity {

    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content is set, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The field is null on each new activity, so each activity creates its own SDK instance.
        if (tencent == null) {
            tencent = Tencent.createInstance(ApiConstants.qqAppId, getApplicationContext());
        }
        // The default is 0, so an intent without "shareFlag" shares to QQ.
        int shareType = getIntent().getIntExtra("shareFlag", 0);
        String targetUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");
        String imageUrl = getIntent().getStringExtra("imageUrl");
        if (shareType == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", description);
            bundle.putString("targetUrl", targetUrl);
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("appName", getResources().getString(R.string.app_name));
            tencent.shareToQQ(this, bundle, new QQShareListener());
        } else if (shareType == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", description);
            bundle.putString("targetUrl", targetUrl);
            ArrayList<String> imageUrlList = new ArrayList<String>();
            // Qzone takes a list of image URLs. A null imageUrl is still added as one entry.
            imageUrlList.add(imageUrl);
            bundle.putStringArrayList("imageUrl", imageUrlList);
            tencent.shareToQzone(this, bundle, new QQShareListener());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving here are not passed to the SDK; as the log line states, the activity
        // only finishes.
        if (tencent != null) {
            Log.i("openSDK_LOG.Tencent", "onActivityResult() deprecated, will do nothing");
            finish();
        }
    }

    private final class QQShareListener implements IUiListener {

        @Override
        public final void onComplete(Object response) {
            ToastUtil.showShort(QQShareActivity.this, "已成功分享");
            QQShareActivity.this.finish();
        }

        @Override
        public final void onError(UiError dialogError) {
            ToastUtil.showShort(QQShareActivity.this, "QQ分享失败");
            QQShareActivity.this.finish();
        }

        @Override
        public final void onCancel() {
            ToastUtil.showShort(QQShareActivity.this, "已取消QQ分享");
            QQShareActivity.this.finish();
        }

    }

}
