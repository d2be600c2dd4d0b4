/*
 * Cancels pending requests that carry a given tag.
 */
package com.daldetec.loan.utils;

public interface VolleyRequestCancelable {
    /**
     * 取消掉所有当前调用类下所有通过Volley框架发起的请求
     *
     * @param tag 正常情况下应该是之前发起请求时所在的class类名
     */
    public void cancelRequest(String tag);
}
