package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 22: saves the user's provider information in object[0].
 */
public class SaveUserProviderInfoService extends WebService {

    public SaveUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.POST, urls().URL_SAVE_USER_PROVIDER_INFO, object[0], StatusResponse.class);
    }
}
