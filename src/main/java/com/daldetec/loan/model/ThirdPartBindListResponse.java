package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/** The QUERY_BIND_THIRD_CHANNELS_LIST reply. */
public class ThirdPartBindListResponse {

    /**
     * The reply's Content array becomes this list; it stays null when the key is missing.
     */
    @JSONField(name = "Content")
    public ArrayList<ThirdPartAuth> data;

    @JSONField(name = "ResultMessage")
    public String resultMessage;
}
