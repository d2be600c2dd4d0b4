/*
 * Turns a download's observer events into changes to its DownloadTask's state and progress fields,
 * calling the task's optional listeners on finish and failure; each method runs on whichever
 * thread raises the event.
 */
package com.cyvedor.download;

final class TaskEventRelay implements DownloadObserver {
    final DownloadTask task;

    TaskEventRelay(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(int progress, int contentLength) {
        // Casting before dividing keeps the fraction: 5000 of 20000 bytes gives 25.0, not 0; a
        // zero length yields Infinity or NaN rather than an exception.
        task.progress = (double) progress / contentLength * 100;
    }

    @Override
    public final void onFinished() {
        task.state = DownloadTask.IN_FINISHED;
        if (task.completeListener != null)
            task.completeListener.onComplete();
    }

    @Override
    public final void onPaused() {
        task.state = DownloadTask.IN_PAUSED;
    }

    @Override
    public final void onCancelled() {
        task.state = DownloadTask.IN_CANCALED;
    }

    @Override
    public final void onFailed() {
        task.state = DownloadTask.IN_DOWNLOADFAILED;
        if (task.errorListener != null)
            task.errorListener.onError();
    }
}
