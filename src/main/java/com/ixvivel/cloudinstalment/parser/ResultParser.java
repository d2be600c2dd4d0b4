package com.ixvivel.cloudinstalment.parser;

import com.ixvivel.cloudinstalment.model.Result;

import org.json.JSONObject;

/**
 * Reads the envelope {code, msg, data}; data comes back as its JSON text.
 */
public final class ResultParser {

	private static final ResultParser instance = new ResultParser();

	public static ResultParser getInstance() {
		return instance;
	}

	public Result parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// A nested object or array comes back as its JSON text, and a string comes back as
			// itself.
			Object data = object.opt("data");
			return new Result(object.getInt("code"), object.optString("msg"),
					data == null || data == JSONObject.NULL ? null : data.toString());
		} catch (Exception e) {
			// A missing or non-numeric code ends here as code -1, and so does unreadable text.
			return new Result(-1, null, null);
		}
	}
}
