package com.daldetec.loan.listenter;

/**
 * 传递字符串数据的监听器
 *
 */
public interface SendStringListenter {

    /**
     * 延迟回调
     *
     * @param message 字符串数据
     */
    public void delayedString(String message);
}
