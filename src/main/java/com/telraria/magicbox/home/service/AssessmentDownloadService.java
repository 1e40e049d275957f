/*
 * Sends a GET with no body to the assessment download URL with the token appended directly after
 * it, and has the answer parsed as a StatusResponse for the listener and task code given at
 * construction.
 */
package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 29: the assessment player's status, for the token in object[0].
 */
public class AssessmentDownloadService extends WebService {

    public AssessmentDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_ASSESSMENT_DOWNLOAD + object[0], null, StatusResponse.class);
    }
}
