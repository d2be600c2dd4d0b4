package com.daldetec.loan.listenter;

/**
 * 具体的根据不同的服务回调状态码处理错误
 *
 */
public interface SystemProcessListenter {

    /**
     * 分开处理信息处理错误信息
     *
     * @param code    错误码
     * @param message 错误信息
     */
    public void divisionSystemProcess(int code, String message);
}
