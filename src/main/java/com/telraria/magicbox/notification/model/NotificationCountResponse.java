/*
 * Gson maps the reply's innerObjects.notificationcount into the nested class;
 * NotificationReadUnreadResponse reuses that nested class for its count.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The count of the user's unread notifications.
 */
public class NotificationCountResponse extends MasterResponse {

    @SerializedName("innerObjects")
    public InnerObjects innerObjects;

    public static class InnerObjects {

        @SerializedName("notificationcount")
        public int notificationcount;
    }
}
