/*
 * Sends a Clever sign-in to the same token URL that GetTokenService and SSOLoginService use; only
 * the body differs. LoginActivity passes a CleverLoginRequest carrying the tenant id, code and
 * scope.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 20: signs in with the Clever code in the CleverLoginRequest in object[0].
 */
public class CleverLoginService extends WebService {

    public CleverLoginService(int taskCode, WebServiceListener serviceListener) {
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
