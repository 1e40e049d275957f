/*
 * start collects the overlay clips of the shown page and the spread's second page, then play opens
 * the audio and posts run every TICK ms on the main-thread handler. run polls the player and moves
 * to the next clip, or after the last one stops and, if auto page turn is on, moves the reader on
 * and calls start again. A non-null mediaPlayer means reading is active, and stop clears every
 * pending handler callback.
 */
package com.telraria.magicbox.reader.smil;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Read aloud: plays the SMIL media overlay of the page (or spread, or chapter) shown, clip by clip.
 * Each clip's element is marked in the page by SMILSupport.js when ReaderConstants.isHighlightWordSMIL;
 * at the end the reader turns to the next page and reads on when ReaderConstants.isTurnPageAutoSMIL.
 */
public class SMILPlayer implements Runnable {

    /**
     * Polling interval in ms for checking whether the current clip has reached its end.
     */
    private static final int TICK = 100;
    /**
     * Delay in ms between moveToPage and the start call that reads the new page.
     */
    private static final int PAGE_TURN_DELAY = 1000;

    private final ReaderLaunchActivity readerAct;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String audioPath;
    private List<SMILXMLParser.SMILClip> clips = new ArrayList<>();
    private int clipIndex;
    /** The page being read. */
    public ReaderFragment fragment;

    public SMILPlayer(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    /** Reads the page shown aloud from its first clip. */
    public void start() {
        // Ends any earlier reading and cancels its pending callbacks, so only one polling chain
        // exists.
        stop();
        fragment = readerAct.getCurrentFragment();
        if (fragment == null) {
            return;
        }
        clips = new ArrayList<>();
        // Frame numbers are pageIndex plus one: for pageIndex 4 the first page is iframe5 and the
        // spread's second page is iframe6.
        addClips(fragment.contentInfo, fragment.pageIndex + 1);
        addClips(fragment.contentInfo2, fragment.pageIndex + 2);
        if (clips.isEmpty()) {
            return;
        }
        readerAct.readerThemeParser.setSMILThemeState(2);
        play(0);
    }

    private void addClips(ContentInfo contentInfo, int pageNumber) {
        if (contentInfo == null || contentInfo.getSmilFileName() == null) {
            return;
        }
        for (SMILXMLParser.SMILClip clip : fragment.smilxmlParser.parse(readerAct.extractor.getContentPath() + contentInfo.getSmilFileName())) {
            // Reflowable chapters are not shown in numbered frames, so the frame id stays empty.
            clip.frameId = readerAct.isReflowable ? "" : "iframe" + pageNumber;
            clips.add(clip);
        }
    }

    private void play(int index) {
        SMILXMLParser.SMILClip clip = clips.get(index);
        clipIndex = index;
        try {
            // Clips from the same audio file reuse the prepared player and only seek; a new file
            // releases the old player first.
            if (mediaPlayer == null || !clip.audioPath.equals(audioPath)) {
                release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(clip.audioPath);
                // prepare() is synchronous, so seeking can follow at once.
                mediaPlayer.prepare();
                audioPath = clip.audioPath;
            }
            mediaPlayer.seekTo(clip.clipBegin);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            stop();
            return;
        }
        fragment.readerWebView.loadUrl("javascript:smilHighlight('" + clip.frameId + "','" + clip.elementId + "',"
                + ReaderConstants.isHighlightWordSMIL + "," + ReaderConstants.isTurnPageAutoSMIL + ");");
        handler.postDelayed(this, TICK);
    }

    /** Follows the audio: the next clip once this one's end is reached, the next page after the last. */
    @Override
    public void run() {
        if (mediaPlayer == null) {
            return;
        }
        // A clip with no clipEnd has Integer.MAX_VALUE, so it plays until the audio itself stops.
        if (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < clips.get(clipIndex).clipEnd) {
            handler.postDelayed(this, TICK);
        } else if (clipIndex + 1 < clips.size()) {
            play(clipIndex + 1);
        } else {
            // One page is skipped past for a spread: pageIndex 4 gives 6 with a second page, 5
            // without.
            int nextPage = fragment.pageIndex + (fragment.contentInfo2 != null ? 2 : 1);
            stop();
            if (ReaderConstants.isTurnPageAutoSMIL && nextPage < readerAct.spineArrayList.size()) {
                readerAct.moveToPage(nextPage);
                // Posted after stop() has cleared the handler, so this restart survives; a stop()
                // within the delay cancels it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, PAGE_TURN_DELAY);
            }
        }
    }

    /** Stops reading and takes the mark off the page. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        // Nothing is playing, so the page mark and the theme state are left untouched.
        if (mediaPlayer == null) {
            return;
        }
        release();
        fragment.readerWebView.loadUrl("javascript:smilClear();");
        readerAct.readerThemeParser.setSMILThemeState(1);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Clearing the path makes the next play() open a fresh player.
            audioPath = null;
        }
    }
}
