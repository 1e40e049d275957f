package com.telraria.magicbox.products.epubExtractor;

/**
 * What a book's package document says about it as a whole.
 */
public class BookInfoData {

    private String title = "";
    private boolean fixedLayout;
    private String contentImageType = "";
    private String pageProgressionDirection = "ltr";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** True for a pre-paginated (fixed-layout) book, false for a reflowable one. */
    public boolean isFixedLayout() {
        return fixedLayout;
    }

    public void setFixedLayout(boolean fixedLayout) {
        this.fixedLayout = fixedLayout;
    }

    /** "ImageBased" for a book whose pages are images, so that it offers no text selection. */
    public String getContentImageType() {
        return contentImageType;
    }

    public void setContentImageType(String contentImageType) {
        this.contentImageType = contentImageType;
    }

    /** "ltr" or "rtl", from the spine's page-progression-direction. */
    public String getPageProgressionDirection() {
        return pageProgressionDirection;
    }

    public void setPageProgressionDirection(String pageProgressionDirection) {
        this.pageProgressionDirection = pageProgressionDirection;
    }
}
