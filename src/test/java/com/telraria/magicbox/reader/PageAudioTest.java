/*
 * Robolectric tests of page-level audio: each test signs in, places book 1001, opens it, and then
 * drives the recorder, the player dialog and the page's play button. Uploads land in the stub
 * server's static map MediaRoutes.recordings, under keys such as "student1|1001|1|page1". The
 * local copy is read back through AudioAnnotationsDBHandler, and a submit is waited on until the
 * stored entry's isDirty reads "true". The tests cover a student's record, play, submit and
 * reopen, deletion when the book closes, the wait for a pending upload on close, and a teacher
 * recording started from a content note.
 */
package com.telraria.magicbox.reader;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioRecorder;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.stubserver.MediaRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page audio recording, its player and its way to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class PageAudioTest {

    /**
     * Bytes written into the recorder's file instead of microphone input; the server's copy is
     * compared with them byte for byte.
     */
    private static final byte[] SOUND = "RIFF page one, as read by student1".getBytes(StandardCharsets.UTF_8);

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
        // The map is static, so an upload from an earlier test would otherwise satisfy the
        // containsKey and isEmpty checks below.
        MediaRoutes.recordings.clear();
        // Every media source is given a duration of 2000 ms, so the shadow player can prepare
        // whatever file the recorder leaves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        placeBook("1001");
    }

    /** The uploader checks its uploads every 2 s on a timer thread of its own: the test ends after its last check. */
    @After
    public void letTheUploaderFinish() throws InterruptedException {
        // 2500 ms is one 2000 ms period of the uploader plus a margin of 500 ms.
        Thread.sleep(2500);
    }

    private static ActivityController<ReaderLaunchActivity> openBook() throws Exception {
        // Opening alone is not enough: the menu's record item is used only once
        // TenantReaderManager reports page audio recording visible.
        ActivityController<ReaderLaunchActivity> controller = open("1001");
        assertTrue(idleUntil(() -> TenantReaderManager.getInstance().isPageLevelAudioRecordingVisible()));
        return controller;
    }

    /** Records with the recorder's check box (the microphone's sound written as the recorder would); the player opens. */
    private static Dialog record(ReaderPageAudioRecorder recorder) throws Exception {
        // Checking starts recording; the file is overwritten with SOUND before the uncheck, so the
        // stop handling finds SOUND as the recording.
        recorder.startStopAudioRecordingCheckBox.setChecked(true);
        Files.write(Paths.get(recorder.audioFileSystemPath), SOUND);
        recorder.startStopAudioRecordingCheckBox.setChecked(false);
        // The stop opens the player dialog, which is why the latest dialog is the player here.
        return ShadowDialog.getLatestDialog();
    }

    /** The request dispatcher threads alive: each request queue starts its own. */
    private static long dispatchers() {
        // Callers take the count before a submit and after its upload: an equal count means the
        // upload started no new request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("NetworkDispatcher")).count();
    }

    private static List<ContentAudioPageDataBean> stored(ReaderLaunchActivity reader, boolean teacher) {
        // The teacher flag picks teacher recordings (true) or the student's own (false); callers
        // read element 0 of the list.
        return AudioAnnotationsDBHandler.getInstance(reader).getAudioData(teacher, "1001", "student1");
    }

    /** A page recording is made, played, submitted to the server, and listed again when the book is reopened elsewhere. */
    @Test
    public void recordsPlaysSubmitsAndListsAPageRecording() throws Exception {
        ActivityController<ReaderLaunchActivity> controller = openBook();
        ReaderLaunchActivity reader = controller.get();
        // The record item turns visible only after the tenant setting reaches the menu, so the
        // click waits for it.
        assertTrue(idleUntil(() -> reader.toolbar.getMenu().findItem(R.id.action_reader_record_audio).isVisible()));
        shadowOf(reader).clickMenuItem(R.id.action_reader_record_audio);
        // Opened from the menu, the recorder hides its submit button; the note flow in the last
        // test shows it.
        assertEquals(View.GONE, reader.readerAudioRecorder.submitRecButton.getVisibility());
        Dialog player = record(reader.readerAudioRecorder);
        // Once recording stops, the recorder's popup is released and the page gets its play
        // button.
        assertNull(reader.audioRecPopupWindow);
        assertEquals(View.VISIBLE, reader.getCurrentFragment().pageAudioPlayBtnLeft.getVisibility());

        Button play = (Button) player.findViewById(R.id.audioPlayButton);
        play.performClick();
        // Play turns the button's text to Stop while the player plays.
        assertEquals("Stop", play.getText().toString());
        long dispatchers = dispatchers();
        player.findViewById(R.id.audioSubmitButton).performClick();
        // The submit's upload is done once the stored entry's isDirty reads "true"; the dispatcher
        // count is compared only after that.
        assertTrue(idleUntil(() -> "true".equals(stored(reader, false).get(0).getIsDirty())));
        assertEquals(dispatchers, dispatchers());
        // The key joins the user, the book, the page title "1" and the page id; audio, title and
        // checksum must match what was sent and stored.
        MediaRoutes.Recording received = MediaRoutes.recordings.get("student1|1001|1|page1");
        assertArrayEquals(SOUND, received.audio);
        assertEquals("1", received.pageTitle);
        assertEquals(received.checksum, stored(reader, false).get(0).getFileChecksum());
        // The first reader is destroyed so only the reopened one is running in the second part.
        controller.pause().stop().destroy();

        // The book opened where the recording was never made: the server lists it, and the page offers it.
        AudioAnnotationsDBHandler.getInstance(reader).deleteAudioData(false, "1001", "page1");
        ReaderLaunchActivity again = openBook().get();
        // The reopened reader lists page ids with audio; the wait ends when page1 appears there.
        assertTrue(idleUntil(() -> again.audioPageDataBeansArrayList.contains("page1")));
        assertEquals(View.VISIBLE, again.getCurrentFragment().pageAudioPlayBtnLeft.getVisibility());
        // The stored download path ends with the page-audio resource path and the id the stub
        // server gave the upload.
        assertTrue(stored(again, false).get(0).getFileDownloadPath().endsWith("/services/secure/reader/resource/page-audio/" + received.id));
        again.getCurrentFragment().pageAudioPlayBtnLeft.performClick();
        // The player's title shows the page id of the recording it opened.
        assertEquals("page1", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.audioPlayerTitle)).getText().toString());
    }

    /** Closing the recorder keeps nothing; a deleted recording the server has is deleted there when the book closes. */
    @Test
    public void deletionsReachTheServerWhenTheBookCloses() throws Exception {
        ReaderLaunchActivity reader = openBook().get();
        shadowOf(reader).clickMenuItem(R.id.action_reader_record_audio);
        // Recording starts but no file is written before the close button is pressed.
        reader.readerAudioRecorder.startStopAudioRecordingCheckBox.setChecked(true);
        reader.readerAudioRecorder.closeImageButton.performClick();
        assertTrue(stored(reader, false).isEmpty());

        shadowOf(reader).clickMenuItem(R.id.action_reader_record_audio);
        // record returns the player dialog, whose submit button is pressed right away.
        record(reader.readerAudioRecorder).findViewById(R.id.audioSubmitButton).performClick();
        // Both the server's copy and the local isDirty flag must be in place, so the deletion
        // concerns a recording the server holds.
        assertTrue(idleUntil(() -> MediaRoutes.recordings.containsKey("student1|1001|1|page1")
                && "true".equals(stored(reader, false).get(0).getIsDirty())));
        reader.getCurrentFragment().pageAudioPlayBtnLeft.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audioDeleteButton).performClick();
        // Delete on the player only marks the row with action type DELETE and hides the play
        // button; the row stays until the book closes.
        assertEquals("DELETE", stored(reader, false).get(0).getActionType());
        assertEquals(View.GONE, reader.getCurrentFragment().pageAudioPlayBtnLeft.getVisibility());

        reader.onBackPressed();
        // The wait ends once the reader finishes and the marked row is gone; by then the stub
        // server holds no recording.
        assertTrue(idleUntil(() -> reader.isFinishing() && stored(reader, false).isEmpty()));
        assertTrue(MediaRoutes.recordings.isEmpty());
    }

    /** A recording not yet sent is sent when the book closes, which waits for the server's answer. */
    @Test
    public void theBookClosesOnceItsRecordingIsSent() throws Exception {
        ReaderLaunchActivity reader = openBook().get();
        shadowOf(reader).clickMenuItem(R.id.action_reader_record_audio);
        // The recording is made but not submitted, so closing the book has to send it.
        record(reader.readerAudioRecorder);
        reader.onBackPressed();
        // The uploader's first check, while the answer still waits for the main thread.
        Thread.sleep(2500);
        // Running the main looper's queue after the uploader's check still leaves the reader open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.isFinishing());
        // The reader finishes later, and the stored row then reads isDirty "true".
        assertTrue(idleUntil(() -> reader.isFinishing()));
        assertEquals("true", stored(reader, false).get(0).getIsDirty());
    }

    /** A teacher-recording note: its screen starts the recorder, whose submit sends the recording as submitted. */
    @Test
    public void submitsATeacherRecordingFromItsNote() throws Exception {
        ReaderLaunchActivity reader = openBook().get();
        // Moves to page index 1 and waits for it to load before its web view's bridge is used.
        reader.moveToPage(1);
        ReaderTestSupport.waitForPage(reader);
        // The bridge registered under JS_INTERFACE is called directly, as the page's script would
        // call it.
        ReaderWebInterface bridge = (ReaderWebInterface) shadowOf(reader.getCurrentFragment().readerWebView).getJavascriptInterface("JS_INTERFACE");
        bridge.getPage1HTML(2);
        // The note event comes after getPage1HTML(2); the upload's key later carries 2 and the
        // note id hs-recording.
        bridge.contentNoteEventHandler("hs-recording");
        // The note event starts ContentNotesRecordingActivity, opened here from the next started
        // intent.
        ContentNotesRecordingActivity note = AppTestSupport.open(nextStartedActivity());
        note.findViewById(R.id.recording_start).performClick();
        // Its start button finishes the note screen and hands over to the reader's recorder.
        assertTrue(note.isFinishing());

        ReaderPageAudioRecorder recorder = reader.readerAudioRecorder;
        // Started from a note, the recorder shows its submit button, unlike when it is opened from
        // the menu.
        assertEquals(View.VISIBLE, recorder.submitRecButton.getVisibility());
        recorder.startStopAudioRecordingCheckBox.setChecked(true);
        Files.write(Paths.get(recorder.audioFileSystemPath), SOUND);
        // Submit is pressed while still recording, with no uncheck first; the file already holds
        // SOUND.
        recorder.submitRecButton.performClick();
        assertTrue(idleUntil(() -> MediaRoutes.recordings.containsKey("student1|1001|2|hs-recording")));
        MediaRoutes.Recording received = MediaRoutes.recordings.get("student1|1001|2|hs-recording");
        assertEquals("SUBMIT", received.status);
        assertArrayEquals(SOUND, received.audio);
        // The teacher-side stored row (teacher true) takes the same SUBMIT status the server
        // recorded.
        assertTrue(idleUntil(() -> "SUBMIT".equals(stored(reader, true).get(0).getStatus())));
    }
}
