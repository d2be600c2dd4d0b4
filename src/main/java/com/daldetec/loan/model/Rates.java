package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A loan term of the LISTING_RATES reply and its monthly rate; month 0 is the spinner's title entry.
 */
public class Rates {

    /**
     * fastjson reads the Month and Rate keys; a missing key leaves the Java default 0.
     */
    @JSONField(name = "Month")
    public int month;

    /** The term's monthly rate. */
    @JSONField(name = "Rate")
    public double rate;

    public int getMonth() {
        return month;
    }
}
