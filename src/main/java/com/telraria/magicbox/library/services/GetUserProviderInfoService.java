/*
 * Posts the caller's object[0] as the body to the get-provider-info URL and parses the reply as
 * StatusResponse.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 21: the user's provider information, for the request in object[0].
 */
public class GetUserProviderInfoService extends WebService {

    public GetUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // object[0] reaches sendRequest without a cast or type check, so the caller decides the
        // whole body, including token and user name.
        sendRequest(Request.Method.POST, urls().URL_GET_USER_PROVIDER_INFO, object[0], StatusResponse.class);
    }
}
