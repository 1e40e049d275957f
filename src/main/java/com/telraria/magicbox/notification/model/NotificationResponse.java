/*
 * Gson model of the notification reply: innerObjects holds the list, and each item may carry
 * entityDetails about its linked item. NotificationFragment writes this object back to JSON for
 * storage and parses it again from there. The annotated names are therefore also the stored
 * format.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The user's notifications, as the notification service returns them and as they are stored.
 */
public class NotificationResponse extends MasterResponse {

    @SerializedName("innerObjects")
    public InnerObjects innerObjects;

    public static class InnerObjects {

        @SerializedName("notificationList")
        public ArrayList<NotificationList> notificationList;

        @SerializedName("readUnreadCount")
        public int readUnreadCount;

        public static class NotificationList {

            @SerializedName("notificationId")
            public int notificationId;

            @SerializedName("title")
            public String title;

            @SerializedName("message")
            public String message;

            @SerializedName("notificationCategory")
            public String notificationCategory;

            @SerializedName("createdOn")
            public String createdOn;

            @SerializedName("time")
            public String time;

            /**
             * The JSON key is lowercase "isread"; NotificationObject copies it into its isRead
             * field.
             */
            @SerializedName("isread")
            public boolean isread;

            @SerializedName("objectId")
            public int objectId;

            /**
             * May be absent; Gson then leaves it null and NotificationObject skips the entity
             * fields.
             */
            @SerializedName("entityDetails")
            public EntityDetails entityDetails;

            public static class EntityDetails {

                /**
                 * id and entityId are two separate numbers; NotificationObject keeps id as
                 * entitiyDetailsId.
                 */
                @SerializedName("id")
                public int id;

                @SerializedName("entityId")
                public int entityId;

                @SerializedName("title")
                public String title;

                @SerializedName("author")
                public String author;

                @SerializedName("imgURL")
                public String imgURL;
            }
        }
    }
}
