package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A bank of the GET_BANK_LIST reply. An empty Bank is the spinner's "please choose" entry.
 */
public class Bank {

    /**
     * fastjson fills these fields from the reply keys BankId and BankName.
     */
    @JSONField(name = "BankId")
    public String id;

    @JSONField(name = "BankName")
    public String bankName;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }
}
