/*
 * Posts the caller's object[0] as the body to the download-status URL and parses the reply as
 * StatusResponse.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 26: reports a book's download with the request in object[0].
 */
public class BookDownloadStatusService extends WebService {

    public BookDownloadStatusService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // object[0] reaches sendRequest without a cast or type check, so whatever object the
        // caller passes is sent as the body.
        sendRequest(Request.Method.POST, urls().URL_BOOK_DOWNLOAD_STATUS, object[0], StatusResponse.class);
    }
}
