package com.ixvivel.cloudinstalment.model;

/**
 * The server's answer envelope {code, msg, data}; code -1 means the answer could not be read.
 */
public class Result {
	private int code;
	private String msg;
	/**
	 * JSON text of the envelope's data, or null when it is absent or JSON null.
	 */
	private String data;

	public Result(int code, String msg, String data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
