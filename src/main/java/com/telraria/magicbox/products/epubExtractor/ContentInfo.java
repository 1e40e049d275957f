package com.telraria.magicbox.products.epubExtractor;

/**
 * One item of a book's spine: its manifest entry, its page size (fixed layout), its media overlay
 * and, once read, its XHTML.
 */
public class ContentInfo {

    public String href;
    private String contentID;
    private String type;
    private String baseURL;
    private String smilFileName;
    private String htmlContent;
    private double pageWidth;
    private double pageHeight;
    private double dataMultiplier = 1;
    private String leftMargin;
    private String topMargin;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /** The manifest id of the item. */
    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    /** The item's media type, e.g. application/xhtml+xml. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The item's own file:// address, against which its relative links resolve. */
    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getSmilFileName() {
        return smilFileName;
    }

    public void setSmilFileName(String smilFileName) {
        this.smilFileName = smilFileName;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public double getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(double pageWidth) {
        this.pageWidth = pageWidth;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(double pageHeight) {
        this.pageHeight = pageHeight;
    }

    /** The scale at which the page's content is drawn in its frame. */
    public double getDataMultiplier() {
        return dataMultiplier;
    }

    public String getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(String leftMargin) {
        this.leftMargin = leftMargin;
    }

    public String getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(String topMargin) {
        this.topMargin = topMargin;
    }
}
