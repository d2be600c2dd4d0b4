package com.ixvivel.cloudinstalment.data.model;

import com.ixvivel.cloudinstalment.model.home.PushMessage;

/**
 * The push message as the home screen fills it: versionCode is the id, apkName the title, size the
 * unread flag, downloadUrl the time and versionMsg the user id.
 */
public class VersionData extends PushMessage {

	public void setVersionCode(String versionCode) {
		id = versionCode;
	}

	public void setApkName(String apkName) {
		title = apkName;
	}

	public String getApkName() {
		return title;
	}

	public void setSize(int size) {
		unreadFlag = size;
	}

	public int getSize() {
		return unreadFlag;
	}

	public void setDownloadUrl(String downloadUrl) {
		addTime = downloadUrl;
	}

	public void setVersionMsg(String versionMsg) {
		uid = versionMsg;
	}
}
