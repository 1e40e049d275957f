package com.telraria.magicbox.reader.contentNotes.model;

/**
 * A content note placed in a page of the book, as ContentNotesHTMLHandler finds it there.
 */
public class ContentNoteDataBean {
}
