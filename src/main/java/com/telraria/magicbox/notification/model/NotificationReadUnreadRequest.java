/*
 * Body for marking one notification read or unread. Gson nests the three fields under an "object"
 * key, and the nested object exists from construction, so callers only fill its fields.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;

public class NotificationReadUnreadRequest {

    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public static class InnerObjects {

        @SerializedName("userName")
        public String userName;

        @SerializedName("notificationId")
        public int notificationId;

        @SerializedName("isRead")
        public boolean isRead;
    }
}
