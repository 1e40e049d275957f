/*
 * Sends a GET for a user's notifications, with no body, and parses the reply as
 * NotificationResponse.
 */
package com.telraria.magicbox.notification.services;

import com.android.volley.Request;
import com.telraria.magicbox.notification.model.NotificationResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 7: the notifications of the user named in object[0].
 */
public class NotificationService extends WebService {

    public NotificationService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // object[0] is appended without encoding; NotificationFragment passes the stored user name
        // here.
        sendRequest(Request.Method.GET, urls().URL_GET_NOTIFICATION + object[0], null, NotificationResponse.class);
    }
}
