package com.ixvivel.lib.http.request;

import com.ixvivel.download.transfer.ApiMessage;

/**
 * The answer to one request of {@link com.ixvivel.lib.http.ApiClient}, delivered on the main
 * thread. A failure arrives as onError, which hands it on to onFailure.
 */
public abstract class ResponseCallback<T> {

	public abstract void onSuccess(T response);

	/**
	 * @param requestId the id the request was sent with
	 * @param message its code is 2 without network, 1 when the request failed
	 */
	public void onError(int requestId, ApiMessage message) {
		// Override onError to see every failure first; the default just forwards it.
		onFailure(requestId, message);
	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void onFailure(int requestId, ApiMessage message) {
	}
}
