/*
 * Holder pairing a numeric code with a text body.
 */
package com.ixvivel.download.transfer;

public final class ApiMessage {

    public int code;
    public String body;

}
