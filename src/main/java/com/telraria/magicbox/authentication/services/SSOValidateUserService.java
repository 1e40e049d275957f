/*
 * Sends a GET with the user name appended to URL_SSO_VALIDATE_USER by plain string concatenation.
 * LoginActivity passes the trimmed name, and the reply's ssoUser chooses between SSOWebView and a
 * password login.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.SSOValidateUserResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 31: tells whether the user named in object[0] signs in through SSO.
 */
public class SSOValidateUserService extends WebService {

    public SSOValidateUserService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * object[0] is joined to the URL as it stands, so any object's toString is used.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_SSO_VALIDATE_USER + object[0], null, SSOValidateUserResponse.class);
    }
}
