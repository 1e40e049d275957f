/*
 * Sends a GET for the unread-notification count, with no body, and parses the reply as
 * NotificationCountResponse.
 */
package com.telraria.magicbox.notification.services;

import com.android.volley.Request;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 17: the count of unread notifications, for the token in object[0].
 */
public class NotificationCountService extends WebService {

    public NotificationCountService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // object[0] is appended to the URL as text without encoding; a token "t1" gives the base
        // URL followed directly by t1.
        sendRequest(Request.Method.GET, urls().URL_GET_NOTIFICATION_COUNT + object[0], null, NotificationCountResponse.class);
    }
}
