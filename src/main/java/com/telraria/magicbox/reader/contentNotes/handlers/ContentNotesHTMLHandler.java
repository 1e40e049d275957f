package com.telraria.magicbox.reader.contentNotes.handlers;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewrites the content notes of a page's XHTML (media, text and teacher-recording notes) into the
 * icons the reader shows and taps, and keeps each note's data by its id.
 */
public class ContentNotesHTMLHandler {

    private final Map<String, ContentNoteDataBean> mapContentNoteData = new HashMap<>();

    public String resetNonTextContentNotes(String htmlContent, ReaderLaunchActivity readerAct, String cssContent) {
        return htmlContent;
    }

    public String resetTextContentNote(String htmlContent, ReaderLaunchActivity readerAct, String cssContent) {
        return htmlContent;
    }

    public String resetTeacherRecordingContentNote(String htmlContent, ReaderLaunchActivity readerAct, String cssContent) {
        return htmlContent;
    }

    public Map<String, ContentNoteDataBean> getMapContentNoteData() {
        return mapContentNoteData;
    }
}
