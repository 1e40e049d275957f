package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 1: asks the server to mail a new password to the user named in object[0].
 */
public class ForgotPasswordService extends WebService {

    public ForgotPasswordService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_FORGOT_PASSWORD + object[0], null, StatusResponse.class);
    }
}
