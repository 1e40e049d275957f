package com.telraria.magicbox.reader.services;

import com.android.volley.Request;
import com.telraria.magicbox.reader.model.ReaderAudioDownloadResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 32: the user's page audio recordings of the product whose id is object[0] (object[1]: the login token).
 */
public class ReaderAudioDownloadService extends WebService {

    public ReaderAudioDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_DOWNLOAD_AUDIO_FILE + object[0] + "&token=" + object[1], null, ReaderAudioDownloadResponse.class);
    }
}
