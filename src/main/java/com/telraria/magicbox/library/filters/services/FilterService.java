/*
 * Sends a GET with no body to the filter URL with the token appended directly, and has the answer
 * parsed as a FilterResponse for the listener and task code given at construction.
 */
package com.telraria.magicbox.library.filters.services;

import com.android.volley.Request;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 11: the library's filters, for the token in object[0].
 */
public class FilterService extends WebService {

    public FilterService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_GET_FILTER + object[0], null, FilterResponse.class);
    }
}
