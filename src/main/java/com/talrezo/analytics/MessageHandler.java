/*
 * Runs on the tracker's background thread, where all buffering and scheduling happen. HANDLE_EVENT
 * appends one event to a comma-separated buffer in preferences. Once the buffered count reaches
 * Config.batchSize and no upload is running, it moves the buffer into the private cache file.
 * FLUSH_QUEUE starts an UploadThread and reschedules itself. Messages are handled one at a time on
 * one looper, so updates to the buffer and counter do not overlap.
 */
package com.talrezo.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONObject;

final class MessageHandler extends Handler {
    private Tracker tracker;
    MessageHandler(Tracker tracker, Looper looper) {
        super(looper);
        this.tracker = tracker;
    }

    static final int HANDLE_EVENT = 1001;
    static final int FLUSH_QUEUE = 1002;

    @Override
    public final void handleMessage(Message msg) {
        // Any exception is caught and printed, so one failing message does not end the handler
        // thread.
        try {
            switch (msg.what) {
                case HANDLE_EVENT:
                    JSONObject info = (JSONObject) msg.obj;
                    String eventInfo = SdkUtils.getString(Tracker.appContext, "event_info", "");
                    // Each event is stored followed by a comma. buildPayload later removes the
                    // last comma and wraps the list in brackets.
                    eventInfo = eventInfo + info.toString() + ",";
                    SdkUtils.putString(Tracker.appContext, "event_info", eventInfo);

                    int count = SdkUtils.getInt(Tracker.appContext, "event_count");
                    ++count;
                    SdkUtils.putInt(Tracker.appContext, "event_count", count);
                    SdkUtils.getString(Tracker.appContext, "event_info", "");

                    // With batchSize 2, the second buffered event triggers the move. While an
                    // upload runs, events keep collecting in preferences, so the file being sent
                    // is left unchanged.
                    if (!tracker.uploading && (count >= Config.batchSize)) {
                        FileInputStream fis = null;
                        FileOutputStream fos = null;
                        try {
                            try {
                                fis = Tracker.appContext.openFileInput("alifenxi_predata");
                            } catch (FileNotFoundException fe) {

                            }
                            if (fis != null) {
                                new StringBuilder("sdk pre file size: ").append(fis.available());
                                // A cache file larger than 204800 bytes is deleted before the
                                // append, so unsent events beyond that size are dropped instead of
                                // growing the file further.
                                if (fis.available() > 204800) {
                                    Tracker.appContext.deleteFile("alifenxi_predata");
                                }
                                fis.close();
                            }
                            // Append mode adds the new batch after any events already waiting in
                            // the file.
                            fos = Tracker.appContext.openFileOutput("alifenxi_predata", Context.MODE_APPEND);
                            fos.write(SdkUtils.getString(Tracker.appContext, "event_info", "").getBytes());
                            fos.close();
                            // cleared only once written, so a failed write keeps them for the next event
                            SdkUtils.putString(Tracker.appContext, "event_info", "");
                            SdkUtils.putInt(Tracker.appContext, "event_count", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    break;
                case FLUSH_QUEUE:
                    // A second upload is not started while one runs, but the next attempt is still
                    // scheduled.
                    if (!tracker.uploading) {
                        new UploadThread(tracker).start();
                    }
                    // Reposting here makes flushing repeat every sendIntervalMs for as long as the
                    // looper runs.
                    tracker.handler.postDelayed(new FlushTask(tracker), Config.sendIntervalMs);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
