package com.ixvivel.cloudinstalment.ui;

/**
 * The third tab's download listener: the same as the second tab's {@link DownloadHandler}.
 */
final class ThirdDownloadListener extends DownloadHandler {
	/**
	 * Any TabThirdActivity can be passed, since DownloadHandler only needs an Activity.
	 */
	ThirdDownloadListener(TabThirdActivity activity) {
		super(activity);
	}
}
