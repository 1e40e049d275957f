package com.telraria.magicbox.reader.contentNotes.utils;

import android.widget.ImageView;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The on-tap note icons of a reader page: placed in its web view at the notes' page coordinates,
 * moved, highlighted while touched, and removed with the page.
 */
public class OnTapNoteUtils {

    private final ReaderFragment readerFragment;
    private final ReaderLaunchActivity readerAct;
    private final List<ImageView> onTapNoteImageViews = new ArrayList<>();

    public OnTapNoteUtils(ReaderFragment readerFragment, ReaderLaunchActivity readerAct) {
        this.readerFragment = readerFragment;
        this.readerAct = readerAct;
    }

    /** The page x of a point shown at x on a page drawn renderedWidth wide. */
    public float recorrectOnTapCoordX(float x, int renderedWidth, int pageWidth) {
        return renderedWidth == 0 ? x : x * pageWidth / renderedWidth;
    }

    /** The page y of a point shown at y on a page drawn renderedHeight high. */
    public float recorrectOnTapCoordY(float y, int renderedHeight, int pageHeight) {
        return renderedHeight == 0 ? y : y * pageHeight / renderedHeight;
    }

    /** Shows the icon in its touched (highlighted) or normal state. */
    public void setTapNoteImageFor(ImageView imageView, boolean highlighted) {
    }

    /** Places an icon in the page's web view at a shown point. */
    public void addOnTapNoteImageView(ImageView imageView, float x, float y, int pageIndex, boolean highlighted) {
    }

    /** Stores a note's new place after its icon was dragged. */
    public void updateOnTapNoteLocation(JSONObject note, float x, float y, float pageWidth, float pageHeight) {
    }

    /** Shows the page's stored on-tap notes (onTapNotesArray, onTapNotes2Array) as icons. */
    public void populateOntapNotes() {
    }

    /** Puts the icons back at their notes' points after the page's zoom changed. */
    public void resetAllOnTapNotesOnZoom() {
    }

    /** Gives the just-saved note's icon its note. */
    public void setNoteCompletedImage(JSONObject note) {
    }

    /** Marks the note's point in the page. */
    public void createSpanTagForOnTapNote(String transactionId, String x, String y) {
    }

    /** Adds the saved note to the page's notes (1 the left page, 2 the right). */
    public void addOnTapNote(int pageIndex, JSONObject note) {
    }

    /** Removes the icon of a deleted note. */
    public void removeOnTapImageView(JSONObject note) {
    }

    /** Removes the icon placed for a note that was not saved ("imageview"). */
    public void removeOnTapImageView(String tag) {
    }

    /** Removes every icon from the page. */
    public void deleteAllOnTapNotes() {
        for (ImageView imageView : onTapNoteImageViews) {
            readerFragment.readerWebView.removeView(imageView);
        }
        onTapNoteImageViews.clear();
    }
}
