/*
 * Fetches the tenant's reader settings with a bodiless GET to URL_READER_CONFIG followed directly
 * by object[0], decoded into ReaderConfigResponse.
 */
package com.telraria.magicbox.reader.services;

import com.android.volley.Request;
import com.telraria.magicbox.reader.model.ReaderConfigResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 25: the tenant's reader settings, for the token in object[0].
 */
public class ReaderConfigService extends WebService {

    public ReaderConfigService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // The token is appended as text with no separator, so URL_READER_CONFIG must already end
        // with the query key; no arguments throws ArrayIndexOutOfBoundsException.
        sendRequest(Request.Method.GET, urls().URL_READER_CONFIG + object[0], null, ReaderConfigResponse.class);
    }
}
