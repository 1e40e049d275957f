package com.telraria.magicbox.library.sort;

/**
 * A resource of a book (text, image, audio, video, document, animation or web link) as the Resources lists show it.
 */
public class TeacherResourcesData {

    private String title;
    private String spineId;
    private String mimeType;
    private String hrefPath;
    private String contentId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSpineId() {
        return spineId;
    }

    public void setSpineId(String spineId) {
        this.spineId = spineId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getHrefPath() {
        return hrefPath;
    }

    public void setHrefPath(String hrefPath) {
        this.hrefPath = hrefPath;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
