/*
 * Copies the fields a notification row needs out of the Gson-built list item once, at
 * construction, into private fields with getters. Only the read flag can change afterwards,
 * through setRead. That change stays on this row object and leaves the list item it was copied
 * from as it was.
 */
package com.telraria.magicbox.notification.model;

/**
 * One row of the notifications list, made from a notification as the server sends it. The
 * linked item (a product, with the assessment or assignment in it) is its entity.
 */
public class NotificationObject {

    private String createdOn, title, notificationCategory, message, time, entityTitle, entityAuthor, imgURL;
    private int notificationId, entityId, object_id, entitiyDetailsId;
    private boolean isRead;

    /**
     * Without entityDetails, the entity fields keep their defaults, so such rows give entityId 0,
     * entitiyDetailsId 0 and null title, author and image address.
     */
    public NotificationObject(NotificationResponse.InnerObjects.NotificationList notification) {
        createdOn = notification.createdOn;
        title = notification.title;
        notificationCategory = notification.notificationCategory;
        message = notification.message;
        time = notification.time;
        notificationId = notification.notificationId;
        object_id = notification.objectId;
        isRead = notification.isread;
        NotificationResponse.InnerObjects.NotificationList.EntityDetails entity = notification.entityDetails;
        if (entity != null) {
            entityId = entity.entityId;
            // entitiyDetailsId holds the entity's own id field, which is separate from entityId.
            entitiyDetailsId = entity.id;
            entityTitle = entity.title;
            entityAuthor = entity.author;
            imgURL = entity.imgURL;
        }
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getTitle() {
        return title;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getEntityTitle() {
        return entityTitle;
    }

    public String getEntityAuthor() {
        return entityAuthor;
    }

    public String getImgURL() {
        return imgURL;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getObject_id() {
        return object_id;
    }

    public int getEntitiyDetailsId() {
        return entitiyDetailsId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
