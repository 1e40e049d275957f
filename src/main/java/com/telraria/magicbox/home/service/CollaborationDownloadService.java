package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 30: the current collaboration release, at the collaboration domain in object[0].
 */
public class CollaborationDownloadService extends WebService {

    public CollaborationDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, object[0] + urls().URL_COLLABORATION_RELEASE_CHECK, null, StatusResponse.class);
    }
}
