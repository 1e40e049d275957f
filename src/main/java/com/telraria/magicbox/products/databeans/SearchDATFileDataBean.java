package com.telraria.magicbox.products.databeans;

/**
 * One searchable sentence of a book: its text, the page it is on (spine index and reference) and the bookmark id shown with it.
 */
public class SearchDATFileDataBean {

    private String bodyText;
    private String bookMarkId;
    private String pageRef;
    private String spineIndex;
    private String spineRef;

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getBookMarkId() {
        return bookMarkId;
    }

    public void setBookMarkId(String bookMarkId) {
        this.bookMarkId = bookMarkId;
    }

    public String getPageRef() {
        return pageRef;
    }

    public void setPageRef(String pageRef) {
        this.pageRef = pageRef;
    }

    public String getSpineIndex() {
        return spineIndex;
    }

    public void setSpineIndex(String spineIndex) {
        this.spineIndex = spineIndex;
    }

    public String getSpineRef() {
        return spineRef;
    }

    public void setSpineRef(String spineRef) {
        this.spineRef = spineRef;
    }
}
