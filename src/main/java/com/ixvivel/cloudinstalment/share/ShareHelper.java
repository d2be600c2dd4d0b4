/*
 * Entry points for sharing. The QQ path scans the installed packages for the QQ client, toasts and
 * stops if it is absent, and otherwise passes the share type and content as intent extras to the
 * QQ share activity. The WeChat path hands its arguments straight to the WeChat API manager. A
 * lazily created singleton is also offered, although both share methods are static.
 */
package com.ixvivel.cloudinstalment.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyvedor.util.ToastUtil;
import com.ixvivel.cloudinstalment.wxapi.WXApiManager;

import java.util.List;

public class ShareHelper {
	private static ShareHelper instance;

	private ShareHelper() {
	}

	public static ShareHelper getInstance() {
		if (instance == null) {
			// The second null test inside the lock stops two racing threads from each creating an
			// instance.
			synchronized (ShareHelper.class) {
				if (instance == null) {
					instance = new ShareHelper();
				}
			}
		}
		return instance;
	}

	public static void shareToQQ(Activity context, int shareFlag, String shareUrl,
			String shareTitle, String shareDescription, String shareImageUrl) {
		boolean hasQQInstalled = false;
		// Flag 0 requests basic package info, which is enough to compare package names.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		if (packageInfos != null) {
			for (int index = 0; index < packageInfos.size(); index++) {
				String packageName = packageInfos.get(index).packageName;
				if (packageName.equals("com.tencent.mobileqq")) {
					hasQQInstalled = true;
					break;
				}
			}
		}
		if (!hasQQInstalled) {
			ToastUtil.showShort(context, "您还未安装QQ客户端，无法进行QQ分享");
			return;
		}
		Intent intent = new Intent(context, QQShareActivity.class);
		intent.putExtra("shareFlag", shareFlag);
		intent.putExtra("url", shareUrl);
		intent.putExtra("title", shareTitle);
		intent.putExtra("description", shareDescription);
		intent.putExtra("imageUrl", shareImageUrl);
		context.startActivity(intent);
	}

	public static void shareToWeChat(Activity context, int shareFlag, String shareUrl,
			String shareTitle, String shareDescription) {
		WXApiManager.getInstance(context).shareWebpage(shareFlag, shareUrl, shareTitle,
				shareDescription);
	}
}
