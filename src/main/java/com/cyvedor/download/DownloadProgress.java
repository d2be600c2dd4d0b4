/*
 * Serializable count of bytes written, which DownloadThread saves to the record file on pause or
 * retry and reads back to resume.
 */
package com.cyvedor.download;

import java.io.Serializable;

/**
 * 下载进度记录，保存已下载的字节数
 */
public final class DownloadProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	private int downloaded;

	public final int getDownloaded() {
		return downloaded;
	}

	public final void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
}
