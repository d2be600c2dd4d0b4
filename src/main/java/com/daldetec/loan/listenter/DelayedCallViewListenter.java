package com.daldetec.loan.listenter;

import android.view.View;

/**
 * 传递View的延迟回调的监听器
 *
 */
public interface DelayedCallViewListenter {

    /**
     * 延迟回调
     *
     * @param v view
     */
    public void delayedCall(View v);
}
