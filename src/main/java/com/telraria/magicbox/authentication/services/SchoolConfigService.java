/*
 * Sends a GET with a user name appended to URL_SCHOOL_CONFIG by plain concatenation. LoginActivity
 * passes the stored "userName" and adds the reply's pairs to the tenant details.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.SchoolConfigResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 33: the configuration of the school of the user named in object[0].
 */
public class SchoolConfigService extends WebService {

    public SchoolConfigService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Only object[0] is used; calling with no arguments throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_SCHOOL_CONFIG + object[0], null, SchoolConfigResponse.class);
    }
}
