package com.ixvivel.cloudinstalment.ui.account;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {
	final LoginActivity activity;
	
	ScrollToBottomTask(LoginActivity loginActivity) {
		activity = loginActivity;
	}
	
	@Override
	public final void run() {
		activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
