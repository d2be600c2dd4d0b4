/*
 * Sets up one download: the constructor places the data file and its ".ser" progress record and
 * creates their directories, and the first successful start queries the resource length over HTTP
 * and builds a DownloadThread. Later pause, cancel and resume calls go to that thread. Until
 * preparation has succeeded, they report straight to the observer instead. The controller itself
 * is handed to the thread as the monitor it waits on while paused.
 */
package com.cyvedor.download;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载控制器，负责下载线程的生成，同时负责对外的控制接口，比如开始下载和暂停下载。
 */
public final class DownloadController {

    /**
     * 下载线程
     */
    private DownloadThread thread;

    /**
     * 是否已经准备好了
     */
    private boolean prepared = false;

    /**
     * 需要下载的资源的URL 地址
     */
    private String url;

    /**
     * 回调接口，负责回调下载进度，完成，失败，暂停，取消
     */
    private DownloadObserver callback;

    /**
     * 文件资源大小，需要控制器获取
     */
    private int contentLength;

    /**
     * 下载任务的实际文件存储地址
     */
    private File file;

    /**
     * 下载进度记录文件
     */
    private File recordFile;

    /**
     * 构造方法
     *
     * @param callback   回调
     * @param url        url
     * @param recordPath 进度记录文件路径
     * @param filePath   文件路径
     * @param fileName   文件名
     */
    public DownloadController(DownloadObserver callback, String url, String recordPath, String filePath, String fileName) {
        this.callback = callback;
        this.url = url;
        file = new File(filePath, fileName);
        // Record lives apart from the data: recordPath "/rec" and fileName "a.zip" give
        // "/rec/a.zip.ser".
        recordFile = new File(recordPath, fileName + ".ser");
        if (file.getParentFile() != null) {
            if (!(file.getParentFile().exists())) {
                file.getParentFile().mkdirs();
            }
        }
        if (recordFile.getParentFile() != null) {
            if (!recordFile.getParentFile().exists()) {
                recordFile.getParentFile().mkdirs();
            }
        }
    }


    /**
     * 准备方法，获取资源长度并创建下载线程
     */
    private boolean prepare() {
        try {
            HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            // Reading the length makes the connection send its request implicitly; a length the
            // server does not report comes back as -1.
            contentLength = conn.getContentLength();
            // This controller is the lock object, so resume and cancel notify the same monitor the
            // thread waits on.
            thread = new DownloadThread(url, callback, contentLength, file, recordFile, this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始下载方法
     */
    public final void start() {
        if (!prepared) {
            // A failed preparation leaves prepared false, so the next start tries again.
            prepared = prepare();
        }
        if (prepared) {
            thread.start();
        } else {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * 暂停方法
     */
    public final void pause() {
        if (!prepared) {
            // Before preparation there is no thread, so the observer is told directly.
            callback.onPaused();
        } else {
            try {
                thread.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消方法
     */
    public final void cancel() {
        if (!prepared) {
            callback.onCancelled();
        } else {
            thread.cancel();
        }
    }

    /**
     * 恢复方法
     */
    public final void resume() {
        if (!prepared) {
            start();
        } else {
            thread.resumeDownload();
        }
    }
}
