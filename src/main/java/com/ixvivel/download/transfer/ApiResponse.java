/*
 * Pairs a response code with body text; ResponseReader builds it, and BaseActivity parses its
 * body.
 */
package com.ixvivel.download.transfer;

public final class ApiResponse {

    public int code;
    public String body;

    public ApiResponse() {
    }

    public ApiResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
