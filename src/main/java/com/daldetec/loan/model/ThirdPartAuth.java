/*
 * A third-party authorisation item read from JSON, with its bind state and a drawable looked up by
 * auth id.
 */
package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.daldetec.loan.DaldeTecApplication;

public class ThirdPartAuth {

    public static final String STATUS_BIND = "1";
    public static final String STATUS_UNBIND = "2";
    /**
     * Read once when the class loads, so the application instance must exist by then.
     */
    private static final String PACKAGE_NAME = DaldeTecApplication.getInstance().getPackageName();

    /**
     * 描述
     */
    @JSONField(name = "description")
    public String desc;

    /**
     * 认证ID
     */
    @JSONField(name = "auth_id")
    public String id;

    /**
     * 认证名称
     */
    @JSONField(name = "auth_name")
    public String title;

    /**
     * 绑定状态 {@link #STATUS_BIND} {@link #STATUS_UNBIND}
     */
    @JSONField(name = "bind_status")
    public String bindStatus;


    public boolean isBind() {
        return STATUS_BIND.equalsIgnoreCase(bindStatus);
    }

    /**
     * Resolves the drawable named by getIconName; id "3" gives ppd_ic_third_part_auth_3.
     * getIdentifier returns 0 when no such drawable exists.
     */
    public int getIconResId() {
        return DaldeTecApplication.getInstance().getResources().getIdentifier(getIconName(), "drawable", PACKAGE_NAME);
    }

    private String getIconName() {
        return "ppd_ic_third_part_auth_" + id;
    }

}
