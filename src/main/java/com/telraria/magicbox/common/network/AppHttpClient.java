/*
 * Sends Gson-parsed requests through the NetworkHandler queue. Each request gets a 30-second
 * timeout with no retries, skips the cache and carries a tag, and cancelRequests drops every
 * queued request that has that tag.
 */
package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.Map;

public class AppHttpClient {

	private Context context;
	private NetworkHandler networkHandler;
	private final int TIMEOUT = 30000;

	public AppHttpClient(Context context) {
		this.context = context;
		networkHandler = NetworkHandler.getInstance(this.context);
	}

	public void cancelRequests(Object tag) {
		networkHandler.cancelRequests(tag);
	}

	public <K, T> void sendGSONRequest(int method, String svcUrl, K postObject, Class<T> responseClass, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener, String tag) {

		// Query parameters may carry tokens, so only the part before them is logged
		int queryStart = svcUrl != null ? svcUrl.indexOf('?') : -1;
		// For example, a URL ending in x.json?token=abc is logged only up to x.json. A null URL
		// logs as the word null.
		AppLogs.e("URL Hit: " + (queryStart >= 0 ? svcUrl.substring(0, queryStart) : svcUrl));
		GsonRequest request = new GsonRequest<>(method, svcUrl, postObject, responseClass, headers, listener, errorListener);

		// With zero retries, DefaultRetryPolicy makes a single attempt of up to TIMEOUT
		// milliseconds, so the backoff multiplier has no effect.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 0.0F));
		request.setShouldCache(false);
		networkHandler.addToRequestQueue(request, tag);
	}

}
