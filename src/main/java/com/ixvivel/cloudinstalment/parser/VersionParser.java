package com.ixvivel.cloudinstalment.parser;

import com.ixvivel.cloudinstalment.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the data of the version check: {versioncode, versionname, url, apkname, size}.
 */
public final class VersionParser {

	private static final VersionParser instance = new VersionParser();

	public static VersionParser getInstance() {
		return instance;
	}

	/**
	 * Missing fields become empty strings and size 0; only unreadable JSON throws.
	 */
	public static VersionInfo parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		return new VersionInfo(object.optString("versioncode"), object.optString("versionname"),
				object.optString("url"), object.optString("apkname"), object.optInt("size"));
	}
}
