/*
 * Turns the end of a replay into RecordHandler message 3. Nothing is sent once the activity is
 * finishing, so no view update is queued for a closing screen.
 */
package com.ixvivel.cloudinstalment.ui.more;

import com.cyvedor.view.MovieRecorderView;

final class ReplayCompletionListener implements MovieRecorderView.OnVideoReplayCompletion {
	final RecordActivity activity;

	ReplayCompletionListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onVideoReplayCompletion() {
		if (!activity.isFinishing()) {
			activity.handler.sendEmptyMessage(3);
		}
	}
}
