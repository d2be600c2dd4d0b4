/*
 * Selects requests for cancellation by matching the request's tag against the subclass's getTag().
 * Any request whose URL is whitelisted in VolleyHttpLifeCircleHelper never matches, whatever its
 * tag.
 */
package com.daldetec.loan.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.daldetec.loan.log.DebugLog;

public abstract class VolleyRequestFilter implements RequestQueue.RequestFilter {
    @Override
    public boolean apply(Request<?> request) {
        DebugLog.d("VolleyRequestFilter", "### " + toString());
        boolean match = false;

        String url = request.getUrl();

        if (VolleyHttpLifeCircleHelper.isUrlInWhiteList(url)) {
            DebugLog.d("VolleyRequestFilter", String.format("### DO NOT cancel white request : [url -> %s]", url));
        } else {
            // A request with a null tag never matches, since equals(null) returns false.
            match = getTag().equals(request.getTag());
            if (match) {
                DebugLog.d("VolleyRequestFilter", String.format("### DO cancel request : [url -> %s]", url));
            }
        }
        return match;
    }

    public abstract Object getTag();

}
