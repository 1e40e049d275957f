package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The reply to marking a notification read: the user's unread count after it.
 */
public class NotificationReadUnreadResponse extends MasterResponse {

    @SerializedName("innerObjects")
    public NotificationCountResponse.InnerObjects innerObjects;
}
