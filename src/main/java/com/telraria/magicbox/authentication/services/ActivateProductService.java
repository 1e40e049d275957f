/*
 * Activates a product by sending a POST to urls().URL_ACTIVATE_PRODUCT with object[0] as the body.
 * StatusResponse is named as the reply type, and the task code passes to WebService.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 6: activates a product with the access-code request in object[0].
 */
public class ActivateProductService extends WebService {

    public ActivateProductService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Only object[0] is used; calling with no arguments throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.POST, urls().URL_ACTIVATE_PRODUCT, object[0], StatusResponse.class);
    }
}
