package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

/** The QUERY_LOAN_PRO reply. */
public class LoanScheduleResponse {

    /**
     * fastjson reads the reply's Content and ResultMessage keys into these fields.
     */
    @JSONField(name = "Content")
    public LoanScheduleContent content;

    @JSONField(name = "ResultMessage")
    public String resultMessage;
}
