/*
 * Process-wide state for the app. On start it initializes the loan SDK and push, reads a device id
 * and the version code, and restores the logged-in user from preferences. Activities read
 * loggedIn, user, deviceId and userTagId from here. Login, logout and tag changes are posted as
 * messages to messageHandler. clearUserData wipes the stored user and posts a logout.
 */
package com.ixvivel.cloudinstalment;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvedor.util.AppUtils;
import com.cyvedor.util.DeviceIdentifier;
import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.model.User;
import com.daldetec.loan.PPDLoanAgent;

import java.util.LinkedHashSet;
import java.util.Set;

public class CloudApplication extends Application {
	// logged in state
	public boolean loggedIn;

	public final String appId = "";
	public final String appSecret = "";

	/**
	 * Computed when the application object is built, before onCreate, and always ends with a
	 * slash.
	 */
	public final String cacheDir = Environment.getExternalStorageDirectory().toString()
			+ "/CloudInstalment/";

	public String deviceId;
	/**
	 * The app's version code; it is used as the push tag suffix and passed to BaseActivity's API
	 * client.
	 */
	public int userTagId;

	public User user;

	// messages
	static final int msgUserId = 101, msgDelayedInit = 100, msgSetTags = 102;

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化SDK
		PPDLoanAgent.getInstance().initApplication(this);
		deviceId = DeviceIdentifier.getDeviceUid(this.getApplicationContext());
		userTagId = AppUtils.getVersionCode(this.getApplicationContext());
		// JPush Initialization start-----
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// Posts msgDelayedInit ten seconds after start.
		messageHandler.sendEmptyMessageDelayed(msgDelayedInit, 10 * 1000);
		// JPush Initialization end-----

		PreferenceStore prefs = PreferenceStore.getInstance(this);
		loggedIn = prefs.getBoolean("userIsLogin", false);
		// Restored from the same keys clearUserData resets, so after a logout user stays null on
		// the next start.
		if (loggedIn) {
			user = new User();
			user.id = prefs.getString("userId", "");
			user.name = prefs.getString("userName", "");
			user.creditLevel = prefs.getString("userLevel", "");
			user.faceUrl = prefs.getString("userFace", "");
			user.role = prefs.getInt("userIdcard", 0);
		}
	}

	public final void notifyUserLogin() {
		// Sends nothing when logged out; user must be non-null whenever loggedIn is true.
		if (loggedIn) {
			messageHandler.sendMessage(messageHandler.obtainMessage(msgUserId, user.id));
		}
	}

	public final void notifyLogout() {
		messageHandler.sendMessage(messageHandler.obtainMessage(msgUserId, "0"));
	}

	// 退出登录：清除登录状态和保存的用户信息，推送别名重置
	public final void clearUserData() {
		// Only the flag and the stored fields are reset; the user object stays in memory.
		loggedIn = false;
		PreferenceStore prefs = PreferenceStore.getInstance(this);
		prefs.putBoolean("userIsLogin", false);
		prefs.putString("userId", "");
		prefs.putString("userName", "");
		prefs.putString("userLevel", "");
		prefs.putString("userFace", "");
		prefs.putInt("userIdcard", 0);
		notifyLogout();
	}

	// JPush部分
	final TagAliasCallback aliasCallback = new AliasCallback(
			this);
	final TagAliasCallback tagCallback = new TagCallback(
			this);

	final Handler messageHandler = new PushHandler(this);

	public final void setJPushTags() {
		// Tags are sent only while the key setTagSuccess followed by userTagId is not true.
		boolean exist = PreferenceStore.getInstance(this.getApplicationContext()).getBoolean(
				"setTagSuccess" + userTagId, false);
		if (!exist) {
			String existTags = PreferenceStore.getInstance(this.getApplicationContext())
					.getString("settagversion", null);
			String tag;
			// With no stored tags and version 12 the set is {tag12}; with stored "tag10,tag11" it
			// is tag10, tag11, tag12 in that order, and the LinkedHashSet drops repeats.
			if (TextUtils.isEmpty(existTags)) {
				tag = "tag" + userTagId;
			} else {
				tag = existTags + ",tag" + userTagId;
			}
			String[] tags = tag.split(",");
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String tagName : tags) {
				tagSet.add(tagName);
			}
			messageHandler.sendMessage(messageHandler.obtainMessage(msgSetTags, tagSet));
		}
	}

}
