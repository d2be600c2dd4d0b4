package com.daldetec.loan.listenter;

import com.android.volley.VolleyError;

/**
 * 系统错误监听，任何地方只要捕获服务异常错误，都要往这里通知，统一处理最新的错误回调
 *
 */
public interface SystemErrorListenter {

    /**
     * 最新的错误回调
     *
     * @param error VolleyError
     */
    public void error(VolleyError error);
}
