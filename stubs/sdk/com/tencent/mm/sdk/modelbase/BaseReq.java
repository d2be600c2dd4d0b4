package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK: a request to the WeChat client. */
public abstract class BaseReq {
	public String transaction;
}
