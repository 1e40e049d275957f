/*
 * Holds the fields of one audio record as a mutable bean with no logic of its own: the product,
 * user, object, hotspot and transaction it belongs to, its file's checksum and its download and
 * local paths, and its status flags. Every field is a String that starts as null and changes only
 * through its setter, so a reader of any getter must allow for null.
 */
package com.telraria.magicbox.products.databeans;

/**
 * A recorded audio of a page or of a teacher's interaction, with its file and its upload state.
 */
public class ContentAudioPageDataBean {

    private String actionType;
    /**
     * Only stored here; nothing in this bean computes the checksum or checks it against the file.
     */
    private String fileChecksum;
    private String fileDownloadPath;
    /**
     * Kept apart from fileDownloadPath; nothing here links the two paths or checks that either
     * file exists.
     */
    private String fileLocalPath;
    /**
     * A flag kept as text rather than a boolean, so callers compare its value as a string; it is
     * null until set.
     */
    private String isDirty;
    private String objectID;
    private String pageTitle;
    private String productID;
    private String resourceType;
    private String transactionID;
    private String userID;
    private String hotspotId;
    private String status;
    /**
     * Text like isDirty, not a boolean; no setter here changes it as a side effect of another
     * field.
     */
    private String isSubmitted;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getFileChecksum() {
        return fileChecksum;
    }

    public void setFileChecksum(String fileChecksum) {
        this.fileChecksum = fileChecksum;
    }

    public String getFileDownloadPath() {
        return fileDownloadPath;
    }

    public void setFileDownloadPath(String fileDownloadPath) {
        this.fileDownloadPath = fileDownloadPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(String isDirty) {
        this.isDirty = isDirty;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getHotspotId() {
        return hotspotId;
    }

    public void setHotspotId(String hotspotId) {
        this.hotspotId = hotspotId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsSubmitted() {
        return isSubmitted;
    }

    public void setIsSubmitted(String isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
}
