/*
 * Posts a read or unread change with object[0] as the body and parses the new unread count from
 * NotificationReadUnreadResponse.
 */
package com.telraria.magicbox.notification.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 18: marks a notification read or unread with the NotificationReadUnreadRequest in object[0].
 */
public class NotificationReadUnreadService extends WebService {

    public NotificationReadUnreadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // The stored token goes into the URL path, read from login details at call time, while the
        // user name travels in the request body.
        sendRequest(Request.Method.POST, urls().URL_GET_NOTIFICATION_READ_UNREAD + PersistenceManager.getLoginDetails("token"), object[0], NotificationReadUnreadResponse.class);
    }
}
