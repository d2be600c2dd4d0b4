/*
 * Routes network results back to a BaseFragmentActivity. Both outcomes clear the request's pending
 * flag and hide progress. A success then passes the ApiResponse to handleResponse, and a failure
 * shows a short toast instead of reaching the activity.
 */
package com.ixvivel.cloudinstalment;

import com.cyvedor.util.ToastUtil;
import com.ixvivel.lib.http.request.ResponseCallback;
import com.ixvivel.download.transfer.ApiMessage;
import com.ixvivel.download.transfer.ApiResponse;

final class FragmentDataCallback extends ResponseCallback
{
	final BaseFragmentActivity activity;

	FragmentDataCallback(BaseFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object response) {
		ApiResponse res = (ApiResponse) response;
		// The response code indexes pendingRequests and must be in range. Clearing it allows the
		// request again.
		activity.pendingRequests[res.code] = false;
		activity.hideProgress();
		activity.handleResponse(res);
	}

	@Override
	public final void onError(int code, ApiMessage m) {
		// The error code indexes pendingRequests too, so it must be in range.
		activity.pendingRequests[code] = false;
		activity.hideProgress();
		int status = m.code;
		// Status 2 gets the toast asking the user to set up the network, and every other status
		// gets the slow-loading toast.
		if (status == 2) {
			ToastUtil.showShort(activity, "加载失败，请设置网络");
		} else {
			ToastUtil.showShort(activity, "网络加载较慢");
		}
	}
}
