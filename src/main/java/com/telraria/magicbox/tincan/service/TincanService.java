/*
 * Posts a reading statement to the tin-can URL through the shared WebService request plumbing and
 * reads the reply as a StatusResponse. The task code and listener go to the superclass.
 */
package com.telraria.magicbox.tincan.service;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 19: sends the reading statement in object[0].
 */
public class TincanService extends WebService {

    public TincanService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // Only object[0] is sent. Extra arguments are ignored, and calling with none throws
        // ArrayIndexOutOfBoundsException.
        sendRequest(Request.Method.POST, urls().URL_TIN_CAN_WEB_SERVICE, object[0], StatusResponse.class);
    }
}
