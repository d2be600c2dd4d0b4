package com.ixvivel.cloudinstalment.model;

import java.io.Serializable;

/**
 * A released version of the app as the server offers it.
 */
public class VersionInfo implements Serializable {
	/**
	 * Serializable, so an instance can be put into an Intent or a Bundle.
	 */
	private static final long serialVersionUID = 1L;

	private String versionCode;
	private String versionName;
	private String downloadUrl;
	private String apkName;
	/**
	 * 0 when the server sends no size, since the parser reads it with optInt.
	 */
	private int size;

	public VersionInfo(String versionCode, String versionName, String downloadUrl, String apkName, int size) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
		this.apkName = apkName;
		this.size = size;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getApkName() {
		return apkName;
	}

	public int getSize() {
		return size;
	}
}
