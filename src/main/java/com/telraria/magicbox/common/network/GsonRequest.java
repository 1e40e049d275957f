/*
 * Wraps one JSON web call as a Volley request. getBody serializes the post object to UTF-8 JSON
 * with a shared Gson. parseNetworkResponse decodes the reply using the charset from its headers,
 * with UTF-8 as the default, and maps it into the response class. A decode or JSON error becomes a
 * ParseError for the error listener; a success goes to the listener through deliverResponse.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose body is the post object as JSON and whose reply is parsed into the response class.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * A single Gson is shared by all requests; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    private final Object postObject;
    private final Class<T> responseClass;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Object postObject, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.postObject = postObject;
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With no headers given, Volley's defaults apply.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (postObject == null) {
            // No post object means no body is sent, as for the GET requests.
            return null;
        }
        try {
            return gson.toJson(postObject).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The reply's cache headers are passed on so Volley's cache follows what the server
            // sent.
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
