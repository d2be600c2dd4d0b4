package com.ixvivel.lib.http.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.StringEntity;

/**
 * Text parameters and file parts of one request.
 */
public class RequestParams {

	/**
	 * Insertion order is the order sent; putting a key again replaces its value.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * A file part keeps its stream and its name under the same key.
	 */
	public void put(String key, InputStream stream, String fileName) {
		streams.put(key, stream);
		fileNames.put(key, fileName);
	}

	public void put(String key, File file) throws FileNotFoundException {
		// Opens the file now, so a missing file fails here rather than when the request is sent.
		put(key, new FileInputStream(file), file.getName());
	}

	/** the text parameters as a URL-encoded query */
	public String toQuery() {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Keys and values are UTF-8 URL-encoded, and a null value is sent as an empty one,
				// e.g. "a=".
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	/** a form body, or a multipart body when there are file parts */
	public HttpEntity toEntity() {
		if (streams.isEmpty()) {
			// Text only, so this is a URL-encoded form body.
			return new StringEntity(toQuery(), ContentType.APPLICATION_FORM_URLENCODED);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", "UTF-8");
		for (Map.Entry<String, String> e : params.entrySet()) {
			// a part of its own: the builder's form refuses the signature's blank name
			builder.addPart(new FormBodyPart(e.getKey(), new StringBody(e.getValue() == null ? "" : e.getValue(), text)));
		}
		for (Map.Entry<String, InputStream> e : streams.entrySet()) {
			// Each stream goes as binary, together with its file name.
			builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY, fileNames.get(e.getKey()));
		}
		return builder.build();
	}
}
