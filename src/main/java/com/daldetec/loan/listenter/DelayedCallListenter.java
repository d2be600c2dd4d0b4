package com.daldetec.loan.listenter;

/**
 * 延迟回调监听器
 *
 */
public interface DelayedCallListenter {

    /**
     * 延迟回调
     */
    public void delayedCall();
}
