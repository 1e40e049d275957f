/*
 * Builds a GET for a book's annotation counts from the signed-in user name and the requested book
 * id, with no body, and lets the base WebService parse the reply into AnalyseAnnotationResponse.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.AnalyseAnnotationResponse;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 16: the user's bookmark, highlight and note counts in the book in the AnalyseBookCompletionRequest in object[0].
 */
public class AnalyseAnnotationService extends WebService {

    public AnalyseAnnotationService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        AnalyseBookCompletionRequest request = (AnalyseBookCompletionRequest) object[0];
        // The path is the base URL, then the stored user name, "/book/" and the book id; user "u1"
        // and book "42" give base + "u1/book/42". The user name comes from login details, not from
        // the request.
        sendRequest(Request.Method.GET, urls().URL_ANALYSE_ANNOTATION + PersistenceManager.getLoginDetails("userName") + "/book/" + request.bookID, null, AnalyseAnnotationResponse.class);
    }
}
