/*
 * Fetches the user's resources by sending a POST to urls().URL_MY_RESOURCES with object[0] as the
 * body. MyResourcesCatalogueResponse is named as the reply type.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 27: the user's own resources, for the request in object[0].
 */
public class MyResourcesCatalogueService extends WebService {

    public MyResourcesCatalogueService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Only object[0] is used; calling with no arguments throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.POST, urls().URL_MY_RESOURCES, object[0], MyResourcesCatalogueResponse.class);
    }
}
