package com.telraria.magicbox.reader.interfaces;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.DocumentsWebViewActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesImageActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The bridge that a reader page's scripts call as "JS_INTERFACE": it serves each frame's page
 * HTML, hears when the page is drawn, and takes what the page reports (bookmark positions, taps
 * on content notes). Calls arrive off the UI thread.
 */
public class ReaderWebInterface {

    /** The content note last opened from a page, for the screens it opens. */
    public static ContentNoteDataBean contentNoteDataBean;

    private final ReaderFragment readerFragment;
    private final ReaderLaunchActivity readerAct;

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
        onLoaded();
    }

    /** A reflowable chapter is laid out in its columns. */
    @JavascriptInterface
    public void chapterLoaded() {
        onLoaded();
    }

    private void onLoaded() {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerFragment.readerWebView.setPageLoaded(true);
                readerFragment.hideLoader();
            }
        });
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
                        .putExtra("docpath", isWeb ? "http://docs.google.com/gview?url=" + href : "file://" + path), 1000);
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

    /** A tap on an assessment hotspot (by the hotspot's id) in the page; the assessment view opens from here. */
    @JavascriptInterface
    public void assessmentID(String hotspotId) {
    }

    /** A tap on a quiz hotspot (the quiz's address) in the page; the quiz opens from here. */
    @JavascriptInterface
    public void openQuiz(String quizHref) {
    }
}
