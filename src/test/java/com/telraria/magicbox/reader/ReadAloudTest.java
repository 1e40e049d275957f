/*
 * Robolectric tests of read aloud and page text to speech on book 1001, which is opened fresh
 * before each test with every media source lasting 3816 ms. Read aloud is followed through the
 * last URL loaded into the current page's web view, a smilHighlight or smilClear script call,
 * while the main looper's clock is advanced in steps. The word marking and page turning settings
 * are static and are set back to true after each test, since one test turns them off.
 */
package com.telraria.magicbox.reader;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.managers.TenantReaderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read aloud of the book's media overlay, and text to speech of a page. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    private ReaderLaunchActivity reader;

    @Before
    public void openBook() throws Exception {
        ReaderTestSupport.signIn();
        // 3816 ms is the length of every played source; the first test passes it at 4000 ms, after
        // steps of 1000 and 3000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3816, 0));
        placeBook("1001");
        reader = open("1001").get();
    }

    @After
    public void resetSettings() {
        // The static settings outlive the test; restoring true keeps later tests on the defaults.
        ReaderConstants.isHighlightWordSMIL = true;
        ReaderConstants.isTurnPageAutoSMIL = true;
    }

    private String lastScript() {
        // Read aloud sends its script calls to the current page's web view as javascript: URLs.
        return shadowOf(reader.getCurrentFragment().readerWebView).getLastLoadedUrl();
    }

    private static void play(long millis) {
        // Moves the main looper's clock on by millis, running the callbacks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Read Aloud plays page 1's overlay, marks each element as it is spoken, and turns to page 2 at its end. */
    @Test
    public void readsThePageAloudMarkingEachElementAndTurnsThePage() {
        View readAloud = reader.findViewById(R.id.bookSMILMenuBtn);
        assertEquals(View.VISIBLE, readAloud.getVisibility());
        // The first call marks title1 in iframe1; its two true flags follow the two settings, as
        // the next test shows with false.
        readAloud.performClick();
        assertTrue(reader.smilPlayer.isPlaying());
        assertEquals("javascript:smilHighlight('iframe1','title1',true,true);", lastScript());
        play(1000);
        // After 1000 ms the marking has moved on to p1.
        assertEquals("javascript:smilHighlight('iframe1','p1',true,true);", lastScript());
        play(3000);
        // At 4000 ms, past the 3816 ms of audio, the pager has turned to position 1.
        assertEquals(1, reader.pager.getCurrentItem());
        play(1500);
        // 1500 ms later the player has stopped and the read aloud button is disabled.
        assertFalse(reader.smilPlayer.isPlaying());
        assertFalse(reader.findViewById(R.id.bookSMILMenuBtn).isEnabled());
    }

    /** Without word marking and page turning (the reader's settings), the page is read unmarked and the reader stays on it. */
    @Test
    public void settingsTurnOffMarkingAndPageTurning() {
        ReaderConstants.isHighlightWordSMIL = false;
        ReaderConstants.isTurnPageAutoSMIL = false;
        reader.findViewById(R.id.bookSMILMenuBtn).performClick();
        // With both settings false, both flags in the script call are false.
        assertEquals("javascript:smilHighlight('iframe1','title1',false,false);", lastScript());
        play(5000);
        assertFalse(reader.smilPlayer.isPlaying());
        // At the end the marks are cleared with smilClear, and the pager stays at position 0.
        assertEquals("javascript:smilClear();", lastScript());
        assertEquals(0, reader.pager.getCurrentItem());
    }

    /** Page text to speech, where the tenant offers it, reads the page's text. */
    @Test
    public void speaksThePageText() throws Exception {
        View speak = reader.findViewById(R.id.pageLevelTts);
        // The tenant setting and the button's visibility arrive after opening, so the test waits
        // for both.
        assertTrue(AppTestSupport.idleUntil(() -> TenantReaderManager.getInstance().isTextToSpeechVisible() && speak.getVisibility() == View.VISIBLE));
        speak.performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test invokes onInit with SUCCESS itself; only after that is the page text spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().endsWith("Rivers carry water from the hills to the sea."));
        // The spoken text ends with the page's last sentence and holds no '<', so no markup is
        // spoken.
        assertFalse(tts.getLastSpokenText().contains("<"));
    }
}
