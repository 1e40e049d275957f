/*
 * Fetches the user's annotations with a POST whose body is object[0], decoded into
 * GetAnnotationsResponse; the task code and listener go to WebService unchanged.
 */
package com.telraria.magicbox.reader.services;

import com.android.volley.Request;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 23: the user's annotations in a book, for the request in object[0].
 */
public class GetAnnotationsService extends WebService {

    public GetAnnotationsService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // Only the first argument is used, and calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        sendRequest(Request.Method.POST, urls().URL_GET_ANNOTATIONS, object[0], GetAnnotationsResponse.class);
    }
}
