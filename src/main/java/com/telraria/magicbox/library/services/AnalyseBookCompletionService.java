/*
 * Builds a GET for how much of a book the user has read, from the signed-in user name and the
 * requested book id, with no body, and parses the reply as AnalyseBookCompletionResponse.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 15: how much of the book in the AnalyseBookCompletionRequest in object[0] the user has read.
 */
public class AnalyseBookCompletionService extends WebService {

    public AnalyseBookCompletionService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        AnalyseBookCompletionRequest request = (AnalyseBookCompletionRequest) object[0];
        // The path is the base URL, then the stored user name, "/book/" and the book id, so user
        // "u1" and book "42" give base + "u1/book/42"; nothing is encoded.
        sendRequest(Request.Method.GET, urls().URL_ANALYSE_BOOK_COMPLETION + PersistenceManager.getLoginDetails("userName") + "/book/" + request.bookID, null, AnalyseBookCompletionResponse.class);
    }
}
