/*
 * Asks the server whether a stored token is still accepted, with one GET whose reply is parsed as
 * a StatusResponse.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 4: checks that the stored token in object[0] is still accepted.
 */
public class ValidateTokenService extends WebService {

    public ValidateTokenService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // The caller must pass the token as the first argument: it is appended as-is to the end of
        // the validation URL, and there is no request body.
        sendRequest(Request.Method.GET, urls().URL_VALIDATE_TOKEN + object[0], null, StatusResponse.class);
    }
}
