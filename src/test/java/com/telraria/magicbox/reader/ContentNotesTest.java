/*
 * Robolectric tests that open a placed book and check which screen each content note or page link
 * starts, and with what extras. The first test reads the page's JavaScript bridge, checks the note
 * markup it builds, then calls contentNoteEventHandler once per note id and opens each started
 * intent to check the screen. The second test calls the page's web client with one URL per link
 * type and reads the started activities from the reader's shadow, returning results to free links
 * held back while a viewer is open.
 */
package com.telraria.magicbox.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.DocumentsWebViewActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesImageActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static com.telraria.magicbox.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content notes in the pages and the screens they open; the links of a page. */
@RunWith(RobolectricTestRunner.class)
public class ContentNotesTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
        // ShadowMediaPlayer needs media info for each source it is given; this provider answers
        // every source with a 3816 ms duration and no preparation delay, so the audio and video
        // screens can prepare their players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3816, 0));
        // UIUtil.dialog is static and outlives a test, so it is cleared here; the text-note check
        // at the end must then see only the dialog made in this test.
        UIUtil.dialog = null;
    }

    /** The notes of a page become icons, and a tap on each kind opens its screen with what it shows. */
    @Test
    public void eachKindOfNoteOpensItsScreen() throws Exception {
        // The expected audio, image, document and animation paths below are built from the folder
        // placeBook returns, so they match the absolute paths the notes resolve to.
        String media = placeBook("1001").getPath() + "/OPS/media/";
        ReaderLaunchActivity reader = open("1001").get();
        reader.moveToPage(1);
        // The fragment is read only after the page has loaded, so getCurrentFragment returns the
        // page moved to.
        waitForPage(reader);
        ReaderFragment page = reader.getCurrentFragment();
        // The bridge is the object registered on the page's WebView under JS_INTERFACE, so calling
        // its methods directly does what a call from the page's script would.
        ReaderWebInterface bridge = (ReaderWebInterface) shadowOf(page.readerWebView).getJavascriptInterface("JS_INTERFACE");

        String html = bridge.getPage1HTML(2);
        // Image notes become img icons with class contentnote, and both notes and hotspots get a
        // contentNoteHandler click carrying their id; the page's own text stays.
        assertTrue(html, html.contains("<img class=\"contentnote\" id=\"cn-image\" src=\"") && html.contains("onclick=\"contentNoteHandler('cn-image')\"")
                && html.contains("onclick=\"contentNoteHandler('hs-recording')\"") && html.contains("Mountains rise"));
        // No note is left as a span, and the text note's words are not put into the page; they
        // show only in the dialog at the end of the test.
        assertFalse(html.contains("<span class=\"contentnote") || html.contains("nine kilometres"));
        // Splitting on the style tag and subtracting one counts its occurrences, so the icon style
        // is injected exactly once; two copies would split into three parts and fail.
        assertEquals(1, html.split("<style id=\"contentnoteStyle\">img.contentnote").length - 1);

        // Each row holds a note id, the class of the screen it must start, the extra key that
        // screen reads and the value expected under it. Keys differ by screen (LoadUrl and
        // LoadURL), so each key is read from its row. Remote video and link keep their URLs, local
        // audio and image get plain paths, and document and animation get file URLs.
        String[][] notes = {
                {"cn-video", ProductVideoActivity.class.getName(), "video_path", "https://media.example.org/mountains.mp4"},
                {"cn-audio", ProductAudioActivity.class.getName(), "audio_path", media + "page1.wav"},
                {"cn-image", ContentNotesImageActivity.class.getName(), "image_path", media + "delta.png"},
                {"cn-link", WebLinksActivity.class.getName(), "LoadUrl", "https://www.example.org/mountains"},
                {"cn-document", DocumentsWebViewActivity.class.getName(), "docpath", "file://" + media + "rivers.txt"},
                {"cn-animation", WebViewPopUp.class.getName(), "LoadURL", "file://" + media + "valley.html"},
                {"hs-recording", ContentNotesRecordingActivity.class.getName(), "caption", "Say in your own words how mountains form."}};
        for (String[] note : notes) {
            bridge.contentNoteEventHandler(note[0]);
            // nextStartedActivity takes the oldest intent not yet read, so each note must start
            // its screen before the next note runs, or the rows would read each other's intents.
            Intent intent = nextStartedActivity();
            assertEquals(note[0], note[1], intent.getComponent().getClassName());
            assertEquals(note[0], note[3], intent.getStringExtra(note[2]));
            // Launching the screen from its intent and checking that it is not finishing shows
            // that it accepted the extras it was given.
            Activity screen = AppTestSupport.open(intent);
            assertFalse(note[0], screen.isFinishing());
            if (screen instanceof ProductVideoActivity) {
                assertEquals("A flight over a mountain range.", intent.getStringExtra("discription"));
            } else if (screen instanceof ContentNotesImageActivity) {
                // The image screen shows the note's caption and a drawable decoded from delta.png.
                assertEquals("Where a river meets the sea.", ((TextView) screen.findViewById(R.id.textView_audioDescription)).getText().toString());
                assertNotNull(((ImageView) screen.findViewById(R.id.imageView_contentNotes_image)).getDrawable());
            } else if (screen instanceof WebViewPopUp) {
                // The pop-up loads the animation's file URL into its WebView and shows the note's
                // title.
                assertEquals(note[3], shadowOf(((WebViewPopUp) screen).webView).getLastLoadedUrl());
                assertEquals("How a valley forms", screen.getTitle().toString());
            } else if (screen instanceof ContentNotesRecordingActivity) {
                // The recording limit is passed as a string, and the cancel button finishes the
                // screen.
                assertEquals("2", intent.getStringExtra("record_limit"));
                screen.findViewById(R.id.recording_cancel).performClick();
                assertTrue(screen.isFinishing());
            }
        }

        // A text note starts no screen; it shows a dialog held in the static UIUtil.dialog, with
        // the note text in its title view.
        bridge.contentNoteEventHandler("cn-text");
        Dialog dialog = UIUtil.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("The highest mountain rises almost nine kilometres above the sea.", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    /** The link branches of a page (in an OEBPS book): each type reaches its screen; a viewer open holds back the next link until it returns. */
    @Test
    public void linksOfAPageOpenTheScreenOfTheirType() throws Exception {
        // Links under this file URL are files of the book itself, so the document, image and
        // simulation cases below are told apart from web links by it.
        String chapter = "file://" + placeBook("1002").getPath() + "/OEBPS/";
        ReaderLaunchActivity reader = open("1002").get();
        ReaderFragment page = reader.getCurrentFragment();
        // The page's web client decides where each URL goes, so the test calls
        // shouldOverrideUrlLoading directly instead of loading a page.
        ReaderLaunchBrowserClient links = page.webClient;
        ShadowActivity shadowReader = shadowOf(reader);

        // An mp3 URL starts the audio screen for a result, with PRODUCT_RES_AUDIO as the request
        // code and the URL as audio_path.
        links.shouldOverrideUrlLoading(page.readerWebView, "http://media.example.org/song.mp3");
        ShadowActivity.IntentForResult audio = shadowReader.getNextStartedActivityForResult();
        assertEquals(ProductAudioActivity.class.getName(), audio.intent.getComponent().getClassName());
        assertEquals("http://media.example.org/song.mp3", audio.intent.getStringExtra("audio_path"));
        assertEquals(ReaderConstants.PRODUCT_RES_AUDIO, audio.requestCode);

        // An mp4 URL starts the video screen with the URL as video_path.
        links.shouldOverrideUrlLoading(page.readerWebView, "http://media.example.org/talk.mp4");
        Intent video = shadowReader.getNextStartedActivityForResult().intent;
        assertEquals(ProductVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example.org/talk.mp4", video.getStringExtra("video_path"));

        // A web URL starts WebLinksActivity with the URL under LoadUrl.
        links.shouldOverrideUrlLoading(page.readerWebView, "https://www.example.org/rivers");
        assertEquals("https://www.example.org/rivers", shadowReader.getNextStartedActivityForResult().intent.getStringExtra("LoadUrl"));
        // While that screen is open, a second web link is still consumed (true) but starts
        // nothing.
        assertTrue(links.shouldOverrideUrlLoading(page.readerWebView, "https://www.example.org/lakes"));
        assertNull(shadowReader.getNextStartedActivityForResult());
        // Delivering a result for the WebLinksActivity intent frees links again, so the same lakes
        // link now starts a screen.
        shadowReader.receiveResult(new Intent(reader, WebLinksActivity.class), Activity.RESULT_OK, null);
        links.shouldOverrideUrlLoading(page.readerWebView, "https://www.example.org/lakes");
        assertNotNull(shadowReader.getNextStartedActivityForResult());
        // The second web screen gets its result too, so the PDF link below is not held back.
        shadowReader.receiveResult(new Intent(reader, WebLinksActivity.class), Activity.RESULT_OK, null);

        // A document of the book opens in a document app from the book's OEBPS folder; its return frees the next link.
        links.shouldOverrideUrlLoading(page.readerWebView, chapter + "docs/guide.pdf");
        ShadowActivity.IntentForResult pdf = shadowReader.getNextStartedActivityForResult();
        // A PDF in the book's OEBPS folder goes to any app that views application/pdf, with the
        // file URL as its data.
        assertEquals(Intent.ACTION_VIEW, pdf.intent.getAction());
        assertEquals("application/pdf", pdf.intent.getType());
        assertEquals(chapter + "docs/guide.pdf", pdf.intent.getDataString());
        // isURLOpened is set while the document app is open and cleared by its result, which frees
        // the next link.
        assertTrue(reader.isURLOpened);
        shadowReader.receiveResult(pdf.intent, Activity.RESULT_OK, null);
        assertFalse(reader.isURLOpened);

        links.shouldOverrideUrlLoading(page.readerWebView, chapter + "images/map.png");
        // A book image opens in WebLinksActivity under LoadUrl, like a web link.
        Intent image = shadowReader.getNextStartedActivity();
        assertEquals(WebLinksActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(chapter + "images/map.png", image.getStringExtra("LoadUrl"));

        // An HTML link with simulation=true opens WebViewPopUp, which loads the full URL with its
        // query.
        links.shouldOverrideUrlLoading(page.readerWebView, chapter + "sim/index.html?simulation=true");
        Intent simulation = shadowReader.getNextStartedActivityForResult().intent;
        assertEquals(WebViewPopUp.class.getName(), simulation.getComponent().getClassName());
        WebViewPopUp popUp = AppTestSupport.open(simulation);
        assertEquals(chapter + "sim/index.html?simulation=true", shadowOf(popUp.webView).getLastLoadedUrl());
    }
}
