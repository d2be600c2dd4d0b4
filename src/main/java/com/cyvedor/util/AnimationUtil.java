/*
 * Applies paired enter and exit slide animation resources to an activity's next transition, so
 * each helper takes effect only when called right after startActivity or finish.
 */
package com.cyvedor.util;

import android.app.Activity;

import com.ixvivel.cloudinstalment.R;

/**
 * <li>文件名：com.cyvedor.util.AnimationUtil.java
 * <li>功能说明：页面切换动画
 */
public final class AnimationUtil {

	/**
	 * 从左侧划动进入
	 */
	public static void slideInFromLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.left_slip_in,
				R.anim.left_slip_out);
	}

	/**
	 * 从右侧划动进入
	 */
	public static void slideInFromRight(Activity activity) {
		activity.overridePendingTransition(R.anim.right_slip_in,
				R.anim.right_slip_out);
	}
}
