/*
 * Passes the recorder's finish callback on to RecordHandler as message 0. That message runs the
 * shoot action, so the recording stops through the same path as a tap.
 */
package com.ixvivel.cloudinstalment.ui.more;

import com.cyvedor.view.MovieRecorderView;

final class RecordFinishListener implements MovieRecorderView.OnRecordFinishListener {
	final RecordActivity activity;

	RecordFinishListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRecordFinish() {
		 activity.handler.sendEmptyMessage(0);
	}
}
