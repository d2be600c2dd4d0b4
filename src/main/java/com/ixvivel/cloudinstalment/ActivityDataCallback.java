package com.ixvivel.cloudinstalment;

import com.ixvivel.lib.http.request.ResponseCallback;
import com.ixvivel.download.transfer.ApiMessage;
import com.ixvivel.download.transfer.ApiResponse;

/**
 * Handles network results for a BaseActivity, keyed by the request code carried in the response.
 */
final class ActivityDataCallback extends ResponseCallback
{
	final BaseActivity activity;

	ActivityDataCallback(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object response) {
		ApiResponse res = (ApiResponse) response;
		int code = res.code;
		// The code indexes pendingRequests, so it must lie within that array's bounds. Clearing
		// the flag lets the same request be sent again.
		activity.pendingRequests[code] = false;
		activity.hideProgress();
		activity.handleResponse(code, res);
	}

	@Override
	public final void onError(int code, ApiMessage m) {
		activity.pendingRequests[code] = false;
		activity.hideProgress();
		// The response code is passed along with the message code.
		activity.showErrorCode(code, m.code);
	}
}
