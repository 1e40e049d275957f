package com.telraria.magicbox.reader.contentNotes.handlers;

import android.text.Html;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the content notes of a page's XHTML (media, text and teacher-recording notes) into the
 * icons the reader shows and taps, and keeps each note's data by its id.
 * <p>
 * A note in the page is a span: {@code <span class="contentnote" id="..." data-type="1" data-title="..."
 * data-href="media/a.mp4" data-description="..."></span>} for media (types of ContentNoteDataBean),
 * {@code <span class="contentnote-text" id="..." data-title="...">text</span>} for a text note and
 * {@code <span class="contentnote-recording" id="..." data-title="..." data-duration="2">question</span>}
 * for a teacher recording. Each becomes an icon whose tap calls contentNoteHandler(id); the book's
 * contentnote.css styles them.
 */
public class ContentNotesHTMLHandler {

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private final Map<String, ContentNoteDataBean> mapContentNoteData = new HashMap<>();

    public String resetNonTextContentNotes(String htmlContent, ReaderLaunchActivity readerAct, String cssContent) {
        Matcher note = notes("contentnote", htmlContent);
        StringBuffer html = new StringBuffer();
        while (note.find()) {
            ContentNoteDataBean bean = bean(note);
            bean.setType(Integer.parseInt(attributes(note).get("data-type")));
            note.appendReplacement(html, Matcher.quoteReplacement(icon(bean, readerAct.readerThemeParser.getContentNoteNonTextImage(bean.getType()))));
        }
        return withStyle(note.appendTail(html).toString(), cssContent);
    }

    public String resetTextContentNote(String htmlContent, ReaderLaunchActivity readerAct, String cssContent) {
        Matcher note = notes("contentnote-text", htmlContent);
        StringBuffer html = new StringBuffer();
        while (note.find()) {
            ContentNoteDataBean bean = bean(note);
            bean.setType(ContentNoteDataBean.TEXT);
            note.appendReplacement(html, Matcher.quoteReplacement(icon(bean, readerAct.readerThemeParser.getContentNoteTextImage())));
        }
        return withStyle(note.appendTail(html).toString(), cssContent);
    }

    public String resetTeacherRecordingContentNote(String htmlContent, ReaderLaunchActivity readerAct, String cssContent) {
        Matcher note = notes("contentnote-recording", htmlContent);
        StringBuffer html = new StringBuffer();
        while (note.find()) {
            ContentNoteDataBean bean = bean(note);
            bean.setType(ContentNoteDataBean.TEACHER_RECORDING);
            bean.setRecordLimit(attributes(note).get("data-duration"));
            note.appendReplacement(html, Matcher.quoteReplacement(icon(bean,
                    readerAct.readerThemeParser.getContentNoteTeacherRecordingImage(bean.getContentId()))));
        }
        return withStyle(note.appendTail(html).toString(), cssContent);
    }

    public Map<String, ContentNoteDataBean> getMapContentNoteData() {
        return mapContentNoteData;
    }

    private static Matcher notes(String className, String htmlContent) {
        return Pattern.compile("<span class=\"" + className + "\"([^>]*?)(?:/>|>([\\s\\S]*?)</span>)").matcher(htmlContent);
    }

    private static Map<String, String> attributes(Matcher note) {
        Map<String, String> attributes = new HashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(note.group(1));
        while (attribute.find()) {
            attributes.put(attribute.group(1), Html.fromHtml(attribute.group(2)).toString());
        }
        return attributes;
    }

    /** The note's data; the text between the span's tags is the description where it has none. */
    private ContentNoteDataBean bean(Matcher note) {
        Map<String, String> attributes = attributes(note);
        ContentNoteDataBean bean = new ContentNoteDataBean();
        bean.setContentId(attributes.get("id"));
        bean.setTitle(attributes.get("data-title"));
        bean.setHref(attributes.get("data-href"));
        String text = note.group(2) == null ? "" : Html.fromHtml(note.group(2)).toString().trim();
        bean.setDescription(attributes.containsKey("data-description") ? attributes.get("data-description") : text);
        mapContentNoteData.put(bean.getContentId(), bean);
        return bean;
    }

    private static String icon(ContentNoteDataBean bean, String imagePath) {
        return "<img class=\"contentnote\" id=\"" + bean.getContentId() + "\" src=\"" + imagePath + "\" alt=\""
                + (bean.getTitle() == null ? "" : bean.getTitle().replace("\"", "&quot;")) + "\" onclick=\"contentNoteHandler('" + bean.getContentId() + "')\"/>";
    }

    /** The book's content-note style sheet, once, in a page that has notes. */
    private String withStyle(String htmlContent, String cssContent) {
        if (cssContent == null || mapContentNoteData.isEmpty() || htmlContent.contains("id=\"contentnoteStyle\"")) {
            return htmlContent;
        }
        return htmlContent.replace("</head>", "<style id=\"contentnoteStyle\">" + cssContent + "</style></head>");
    }
}
