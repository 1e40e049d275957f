package com.telraria.magicbox.reader.interfaces;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.DocumentsWebViewActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesImageActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The bridge that a reader page's scripts call as "JS_INTERFACE": it serves each frame's page
 * HTML, hears when the page is drawn, and takes what the page reports (bookmark positions, taps
 * on content notes, selected text, highlights and notes, drawings). Calls arrive off the UI thread.
 */
public class ReaderWebInterface {

    /** The content note last opened from a page, for the screens it opens. */
    public static ContentNoteDataBean contentNoteDataBean;

    private final ReaderFragment readerFragment;
    private final ReaderLaunchActivity readerAct;
    private TextToSpeech textToSpeech;

    public ReaderWebInterface(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
        this.readerAct = readerFragment.readerAct;
    }

    /** The left (or only) page of the frame numbered pageNumber (1-based), for loadPage1. */
    @JavascriptInterface
    public String getPage1HTML(int pageNumber) {
        return HTMLPageCreator.getPage1HTML(readerAct, pageNumber);
    }

    /** The right page of a spread, for loadPage2. */
    @JavascriptInterface
    public String getPage2HTML(int pageNumber) {
        return HTMLPageCreator.getPage2HTML(readerAct, pageNumber);
    }

    /** A fixed-layout page (1-based number) is drawn in its frame. */
    @JavascriptInterface
    public void pageLoaded(int pageNumber) {
        onLoaded("iframe" + pageNumber, pageNumber == readerFragment.pageIndex + 2);
    }

    /** A reflowable chapter is laid out in its columns. */
    @JavascriptInterface
    public void chapterLoaded() {
        onLoaded("", false);
    }

    /**
     * The page drawn (in the frame frameId, "" for a chapter; the right page of a spread when
     * isRightPage) gets its annotations, and a saved drawing shows in the drawing tool's view mode.
     */
    private void onLoaded(final String frameId, final boolean isRightPage) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerFragment.readerWebView.setPageLoaded(true);
                readerFragment.hideLoader();
                showAnnotations(readerFragment, frameId, isRightPage);
                if ((readerFragment.leftPageDrawObj != null || readerFragment.rightPageDrawObj != null) && readerFragment.isViewMode) {
                    readerFragment.isDrawingPresent = true;
                    try {
                        readerFragment.drawingUtils.setDefaultDrawingTool();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** The frame (the right page of a spread when isRightPage) gets its highlights and notes, the page its on-tap note icons. */
    public static void showAnnotations(ReaderFragment readerFragment, String frameId, boolean isRightPage) {
        JSONArray highlights = isRightPage ? readerFragment.highlights2Array : readerFragment.highlightsArray;
        JSONArray notes = isRightPage ? readerFragment.notes2Array : readerFragment.notesArray;
        readerFragment.readerWebView.evaluateJavascript("showAnnotations('" + frameId + "'," + (highlights == null ? "[]" : highlights)
                + "," + (notes == null ? "[]" : notes) + ");", null);
        readerFragment.onTapUtils.deleteAllOnTapNotes();
        if (ReaderConstants.isShowHotspots) {
            readerFragment.onTapUtils.populateOntapNotes();
        }
    }

    /** A tap in the page that opens something of its own (a toggled block) hides the reader's bars. */
    @JavascriptInterface
    public void disableBars() {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerAct.toolbar != null) {
                    readerAct.toolbar.setVisibility(View.GONE);
                    readerFragment.inVisibleToolBarWithPageBookMark();
                }
                if (readerAct.bottomBar != null) {
                    readerAct.bottomBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The reply of getTopElementDataForBookmark in a reflowable chapter: the first element shown
     * in the column ({cfi, text, column}), stored as a bookmark of the chapter.
     */
    @JavascriptInterface
    public void setBookmarkData(String elementData) {
        try {
            JSONObject element = new JSONObject(elementData);
            int index = readerFragment.pageIndex;
            String spineId = readerAct.spineArrayList.get(index);
            String transactionId = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
            String date = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).format(new Date());
            JSONObject bookmark = new JSONObject();
            bookmark.put("href", readerAct.contentDict.get(spineId).getHref());
            bookmark.put("id", transactionId);
            bookmark.put("type", "bookmarks");
            bookmark.put("pageTitle", spineId);
            bookmark.put("index", index);
            bookmark.put("cfi", element.optString("cfi"));
            bookmark.put("text", element.optString("text"));
            bookmark.put("transactionId", transactionId);
            bookmark.put("content_id", readerAct.productID);
            bookmark.put("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
            bookmark.put("object_id", "" + (index + 1));
            bookmark.put("userName", MagicBoxApp.loginDetails.getUserName());
            bookmark.put("type_id", "1");
            bookmark.put("action", "insert");
            bookmark.put("creationDate", date);
            bookmark.put("modifyDate", date);
            bookmark.put("path", "" + (index + 1));
            readerAct.mreadOfflineDBHandler.insertBookMarkForProductAndUser(bookmark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An item of the reader's selection menu (ReaderConstants.KEY_*) with the text selected:
     * a highlight or a note is made on the selection, the text is read aloud, or its definition,
     * Google search or Wikipedia article opens.
     */
    @JavascriptInterface
    public void onTextSelection(final int key, final String text) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (key) {
                    case ReaderConstants.KEY_HIGHLIGHT:
                        try {
                            String transactionId = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
                            JSONObject highlight = new JSONObject().put("transactionId", transactionId).put("id", transactionId);
                            readerFragment.readerWebView.evaluateJavascript("startHighlight(" + highlight + ");", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case ReaderConstants.KEY_NOTES:
                        readerAct.startActivity(new Intent(readerAct, ReaderAddNoteActivity.class).putExtra("ontapnote", false));
                        break;
                    case ReaderConstants.KEY_READ:
                        readAloud(text);
                        break;
                    case ReaderConstants.KEY_DEFINE:
                        openWebLink(ReaderConstants.KEY_URL_DEFINE, text, ReaderConstants.Help_Text_Selection_Define);
                        break;
                    case ReaderConstants.KEY_GOOGLE:
                        openWebLink(ReaderConstants.KEY_URL_GOOGLE, text, ReaderConstants.Help_Text_Selection_Google);
                        break;
                    case ReaderConstants.KEY_WIKIPEDIA:
                        openWebLink(ReaderConstants.KEY_URL_WIKIPEDIA, text, ReaderConstants.Help_Text_Selection_Wiki);
                        break;
                }
            }
        });
    }

    private void readAloud(final String text) {
        if (textToSpeech != null) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            return;
        }
        textToSpeech = new TextToSpeech(readerAct, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });
    }

    private void openWebLink(String url, String text, String title) {
        readerAct.startActivity(new Intent(readerAct, WebLinksActivity.class).putExtra("LoadUrl", url + Uri.encode(text.trim()))
                .putExtra("title", title));
    }

    /**
     * A highlight or note made on the selection in the frame frameId ("" for a chapter), as the
     * page script reports it (its id, type, text, cfi and a note's body_text): stored as the page's
     * (type_id 2 a highlight, 3 a note) and kept in the page's lists.
     */
    @JavascriptInterface
    public void saveAnnotation(final String frameId, final String annotationData) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject annotation = new JSONObject(annotationData);
                    boolean isNote = "notes".equals(annotation.optString("type"));
                    int index = frameId.startsWith("iframe") ? Integer.parseInt(frameId.substring(6)) - 1 : readerFragment.pageIndex;
                    String spineId = readerAct.spineArrayList.get(index);
                    String date = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).format(new Date());
                    annotation.put("index", index);
                    annotation.put("pageTitle", spineId);
                    annotation.put("href", readerAct.contentDict.get(spineId).getHref());
                    annotation.put("content_id", readerAct.productID);
                    annotation.put("tenant", PersistenceManager.getLoginDetails("tenantName"));
                    annotation.put("object_id", "" + (index + 1));
                    annotation.put("userName", PersistenceManager.getLoginDetails("userName"));
                    annotation.put("type_id", isNote ? "3" : "2");
                    annotation.put("action", "insert");
                    annotation.put("date", date);
                    annotation.put("creationDate", date);
                    annotation.put("modifyDate", date);
                    readerAct.mreadOfflineDBHandler.insertNoteForProductAndUser(annotation, new JSONArray(), isNote ? "3" : "2");
                    if (index == readerFragment.pageIndex) {
                        if (isNote) {
                            readerFragment.notesArray = append(readerFragment.notesArray, annotation);
                        } else {
                            readerFragment.highlightsArray = append(readerFragment.highlightsArray, annotation);
                        }
                    } else if (isNote) {
                        readerFragment.notes2Array = append(readerFragment.notes2Array, annotation);
                    } else {
                        readerFragment.highlights2Array = append(readerFragment.highlights2Array, annotation);
                    }
                    if (isNote) {
                        readerAct.toUpdateNoteObj = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static JSONArray append(JSONArray annotations, JSONObject annotation) {
        return (annotations == null ? new JSONArray() : annotations).put(annotation);
    }

    /** A tap on a note in the page (by its id): the note opens in the note editor, to edit or delete. */
    @JavascriptInterface
    public void openNote(final String transactionId) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (JSONArray notes : new JSONArray[]{readerFragment.notesArray, readerFragment.notes2Array}) {
                    for (int i = 0; notes != null && i < notes.length(); i++) {
                        if (transactionId.equals(notes.optJSONObject(i).optString("transactionId"))) {
                            readerAct.toUpdateNoteObj = notes.optJSONObject(i);
                            readerAct.startActivity(new Intent(readerAct, ReaderAddNoteActivity.class)
                                    .putExtra("ontapnote", false).putExtra("ACTION", "update"));
                            return;
                        }
                    }
                }
            }
        });
    }

    /** The page's answer to checkPageHasDrawing: whether there is a drawing to erase. */
    @JavascriptInterface
    public void showErasedrawingDialog(final boolean hasDrawing) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerFragment.drawingUtils.showErasedrawingDialog(hasDrawing);
            }
        });
    }

    /** The page's answer to getNewDrawingStatus*: whether there is a drawing not yet saved. */
    @JavascriptInterface
    public void showCloseAndSaveDialog(final boolean hasNewDrawing) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerFragment.drawingUtils.showCloseAndSaveDialog(hasNewDrawing);
            }
        });
    }

    /** The drawing of a page (0-based spine index), sent by saveDrawing*: stored, and shown again in view mode. */
    @JavascriptInterface
    public void saveDrawingData(final String pageIndex, final String drawingData) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int index = Integer.parseInt(pageIndex);
                    String date = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).format(new Date());
                    readerAct.mreadOfflineDBHandler.insertDrawingForProduct(readerAct.productID, MagicBoxApp.loginDetails.getUserName(), index, drawingData, date);
                    JSONObject drawing = new JSONObject().put("data", drawingData).put("modifyDate", date);
                    if (index == readerFragment.pageIndex) {
                        readerFragment.leftPageDrawObj = drawing;
                    } else {
                        readerFragment.rightPageDrawObj = drawing;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A tap on a content note (by its id) in the page; the note's screen opens from here. */
    @JavascriptInterface
    public void contentNoteEventHandler(String contentId) {
        contentNoteDataBean = readerFragment.getContentNotesDataBean(contentId);
        final ContentNoteDataBean note = contentNoteDataBean;
        if (note == null) {
            return;
        }
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openContentNote(note);
            }
        });
    }

    /** Opens the screen of a note's type with the extras that screen reads. */
    private void openContentNote(ContentNoteDataBean note) {
        String href = note.getHref() == null ? "" : note.getHref();
        boolean isWeb = href.startsWith("http") || href.startsWith("www");
        String path = isWeb ? href : readerAct.resourceFilePathPrefix + readerAct.productID + readerAct.resourceFolder + href;
        NativeReaderTinCanHandler tinCan = readerAct.getNativeReaderTinCanHandler();
        switch (note.getType()) {
            case ContentNoteDataBean.VIDEO:
                tinCan.setProductResourceAttempt("video", href);
                readerAct.startActivityForResult(new Intent(readerAct, ProductVideoActivity.class).putExtra("video_path", path)
                        .putExtra("title", note.getTitle()).putExtra("discription", note.getDescription()), ReaderConstants.PRODUCT_RES_VIDEO);
                break;
            case ContentNoteDataBean.AUDIO:
                tinCan.setProductResourceAttempt("audio", href);
                readerAct.startActivityForResult(new Intent(readerAct, ProductAudioActivity.class).putExtra("audio_path", path)
                        .putExtra("audio_name", note.getTitle()), ReaderConstants.PRODUCT_RES_AUDIO);
                break;
            case ContentNoteDataBean.IMAGE:
                Intent image = new Intent(readerAct, ContentNotesImageActivity.class).putExtra("title", note.getTitle()).putExtra("image_path", path);
                if (!AppUtil.isStringEmpty(note.getDescription())) {
                    image.putExtra("discription", note.getDescription());
                }
                readerAct.startActivity(image);
                break;
            case ContentNoteDataBean.LINK:
                tinCan.setProductResourceAttempt("link", href);
                readerAct.startActivityForResult(new Intent(readerAct, WebLinksActivity.class).putExtra("LoadUrl", path)
                        .putExtra("title", note.getTitle()), ReaderConstants.PRODUCT_RES_URL);
                break;
            case ContentNoteDataBean.DOCUMENT:
                tinCan.setProductResourceAttempt("document", href);
                readerAct.startActivityForResult(new Intent(readerAct, DocumentsWebViewActivity.class)
                        .putExtra("docpath", isWeb ? "http://docs.google.com/gview?url=" + URLEncoder.encode(href) : "file://" + path), 1000);
                break;
            case ContentNoteDataBean.ANIMATION:
                tinCan.setProductResourceAttempt("animation", href);
                readerAct.startActivityForResult(new Intent(readerAct, WebViewPopUp.class).putExtra("LoadURL", isWeb ? path : "file://" + path)
                        .putExtra("resourceTitle", note.getTitle()), ReaderConstants.PRODUCT_RES_ANIMATION);
                break;
            case ContentNoteDataBean.TEXT:
                UIUtil.showAlertDialog(readerAct, -1, note.getTitle(), note.getDescription(), null, null, null, null,
                        null, readerAct.getString(R.string.text_ok), true);
                break;
            case ContentNoteDataBean.TEACHER_RECORDING:
                readerAct.startActivity(new Intent(readerAct, ContentNotesRecordingActivity.class).putExtra("caption", note.getDescription())
                        .putExtra("title", note.getTitle()).putExtra("record_limit", note.getRecordLimit()));
                break;
        }
    }

    /** A tap on an assessment hotspot (by the hotspot's id, its assessment's "transactionId") in the page: the assessment view opens. */
    @JavascriptInterface
    public void assessmentID(final String hotspotId) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (JSONObject assessment : readerAct.assessmentData) {
                    if (assessment.optString("transactionId").equals(hotspotId)) {
                        readerAct.openAssessmentView(assessment);
                    }
                }
            }
        });
    }

    /** A tap on a quiz hotspot (the quiz's address in the book) in the page: the quiz opens over the page. */
    @JavascriptInterface
    public void openQuiz(String quizHref) {
        Intent quiz = new Intent(readerAct, WebViewPopUp.class);
        quiz.putExtra("LoadURL", "file://" + readerAct.resourceFilePathPrefix + readerAct.productID + readerAct.resourceFolder + quizHref);
        readerAct.startActivity(quiz);
    }
}
