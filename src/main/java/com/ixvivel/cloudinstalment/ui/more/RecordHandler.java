/*
 * Runs RecordActivity's deferred actions, chosen by message code. Code 0 repeats the shoot action.
 * Code 1 stops recording and playback and finishes with RESULT_OK and the file path. Code 2 stops
 * everything, deletes any recorded file and finishes with RESULT_CANCELED. Code 3 shows the shoot
 * button again and stops the timer after a replay.
 */
package com.ixvivel.cloudinstalment.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixvivel.cloudinstalment.R;

final class RecordHandler extends Handler {
	final RecordActivity activity;

	RecordHandler(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.handleAction(R.id.activity_record_shoot);
		} else if (msg.what == 1) {
			// Stopping both recorder and player first covers a use request made during either
			// recording or playback.
			activity.movieView.stop();
			activity.movieView.stopVideo();
			String filePath = activity.movieView.getVideoFilePath();
			Intent result = new Intent();
			result.putExtra("filepath", filePath);
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		} else if (msg.what == 2) {
			activity.movieView.stop();
			activity.movieView.stopVideo();
			activity.timer.stop();
			activity.changeButton.setEnabled(true);
			// The file is deleted only when the recorder reports one.
			if (activity.movieView.getmVecordFile() != null) {
				activity.movieView.getmVecordFile().delete();
				}
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		} else if (msg.what == 3) {
			activity.shootButton.setVisibility(View.VISIBLE);
			activity.timer.stop();
		}
	}
}
