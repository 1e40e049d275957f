package com.telraria.magicbox.products.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 12: the assessments placed in the book whose content id is object[0].
 */
public class AssessmentHotspotDownloadService extends WebService {

    public AssessmentHotspotDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_ASSESSMENT_HOTSPOT_DOWNLOAD + object[0], null, AssessmentHotspotDownloadResponse.class);
    }
}
