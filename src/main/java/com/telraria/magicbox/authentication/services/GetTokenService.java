/*
 * Sends a POST to the token URL with a password login. LoginActivity's GetTokenRequest carries the
 * tenant id, email, device type, key and encrypted password, and onToken handles the reply.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 5: signs in with the GetTokenRequest in object[0].
 */
public class GetTokenService extends WebService {

    public GetTokenService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Only object[0] is sent; with no arguments, indexing throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.POST, urls().URL_GET_TOKEN, object[0], GetTokenResponse.class);
    }
}
