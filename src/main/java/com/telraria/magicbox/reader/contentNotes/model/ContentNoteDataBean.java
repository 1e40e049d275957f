package com.telraria.magicbox.reader.contentNotes.model;

/**
 * A content note placed in a page of the book, as ContentNotesHTMLHandler finds it there.
 */
public class ContentNoteDataBean {

    /** Note types, as the page gives them (data-type) and ReaderThemeParser picks their icons. */
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int IMAGE = 3;
    public static final int LINK = 4;
    public static final int TEXT = 5;
    public static final int DOCUMENT = 6;
    public static final int ANIMATION = 11;
    public static final int TEACHER_RECORDING = 12;

    private String contentId;
    private int type;
    private String title;
    /** The note's file, relative to the book's content folder, or a web address. */
    private String href;
    /** The caption of a media note, the text of a text note, the question of a teacher recording. */
    private String description;
    /** The longest recording a teacher-recording note takes, in minutes. */
    private String recordLimit;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecordLimit() {
        return recordLimit;
    }

    public void setRecordLimit(String recordLimit) {
        this.recordLimit = recordLimit;
    }
}
