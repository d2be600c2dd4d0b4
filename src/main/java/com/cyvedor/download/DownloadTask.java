/*
 * Public handle for one download with an id: it builds a DownloadController whose observer is a
 * TaskEventRelay on this task, so events from the download thread update this object's state and
 * progress fields and fire the optional listeners.
 */
package com.cyvedor.download;

/**
 * 下载任务
 */
public final class DownloadTask {
    /**
     * 下载任务id
     */
    private int taskId;

    /**
     * 下载控制器
     */
    private DownloadController controller;

    /**
     * 下载进度,单位是百分比
     */
    double progress = 0;

    /**
     * 下载结束回调接口
     */
    CompleteListener completeListener;

    /**
     * 下载失败回调接口
     */
    ErrorListener errorListener;

    /**
     * 下载任务状态  state<br>
     * 0:初始化，1，下载中，2，暂停，3，取消，4，完成，6失败
     * */
    int state = 0;

    final static int IN_DOWNLOADING = 1;
    final static int IN_PAUSED = 2;
    final static int IN_CANCALED = 3;
    final static int IN_FINISHED = 4;
    final static int IN_DOWNLOADFAILED = 6;

    public final int getState() {
        return state;
    }

    public final double getProgress() {
        return progress;
    }


    /**
     * 构造函数
     *
     * @param taskId     任务id
     * @param urlString  下载资源的地址
     * @param filePath   文件保存路径
     * @param recordPath 下载进度记录文件存放的位置，强烈不要和filePath相同，否则可能导致进度记录文件与资源文件混放
     * @param fileName   文件名称
     */
    public DownloadTask(int taskId, String urlString, String filePath, String recordPath, String fileName) {
        this.taskId = taskId;
        controller = new DownloadController(new TaskEventRelay(this), urlString, recordPath, filePath, fileName);
    }

    /**
     * 按任务id判断是否相同
     */
    @Override
    public final boolean equals(Object o) {
        // Equality depends only on the id, so tasks for different URLs with the same id compare
        // equal.
        return this.taskId == ((DownloadTask) o).taskId;
    }

    /**
     * 设置下载结束回调接口
     */
    public final void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * 设置下载失败回调接口
     */
    public final void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 暂停,控制真实的暂停动作发生
     */
    public final void pause() {
        // Only a running download goes through the controller, whose observer later sets
        // IN_PAUSED; otherwise the state is just marked paused.
        if (state == IN_DOWNLOADING) {
            controller.pause();
        } else {
            state = IN_PAUSED;
        }
    }

    /**
     * 开始下载
     */
    public final void start() {
        // State is set before starting so that a failed preparation, which calls onFailed, leaves
        // IN_DOWNLOADFAILED rather than being overwritten.
        state = IN_DOWNLOADING;
        controller.start();
    }

    /**
     * 继续下载
     */
    public final void resume() {
        state = IN_DOWNLOADING;
        controller.resume();
    }

    /**
     * 取消下载
     */
    public final void cancel() {
        // State becomes IN_CANCALED through the observer, not here.
        controller.cancel();
    }
}
