/*
 * Keeps one Volley request queue for the whole process. The queue is created on the first
 * getInstance call and reused after that, so the context passed to later calls is not used.
 */
package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class NetworkHandler {

    private static NetworkHandler instance;

    private final RequestQueue requestQueue;

    private NetworkHandler(Context context) {
        // The application context is used so that the queue does not refer to the activity that
        // happened to create it first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkHandler getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkHandler(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // cancelRequests matches on this tag, so every request queued under the same tag can be
        // cancelled together.
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
