/*
 * Requests a content key by sending a POST to urls().URL_AES_KEY with object[0] as the body.
 * StatusResponse is named as the reply type.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 8: asks for a product's content key with the request in object[0].
 */
public class GetAESKeyService extends WebService {

    public GetAESKeyService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Only object[0] is used; calling with no arguments throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.POST, urls().URL_AES_KEY, object[0], StatusResponse.class);
    }
}
