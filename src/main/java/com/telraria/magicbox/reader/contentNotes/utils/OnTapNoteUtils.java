package com.telraria.magicbox.reader.contentNotes.utils;

import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ThemeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The on-tap note icons of a reader page: placed in its web view at the notes' page coordinates,
 * moved, highlighted while touched, and removed with the page. A note keeps its place in the
 * page's own units (coord_x, coord_y), so that it shows at the same spot at any page size; a page
 * without a size (a reflowable chapter) keeps the shown point.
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
        return renderedWidth == 0 || pageWidth == 0 ? x : x * pageWidth / renderedWidth;
    }

    /** The page y of a point shown at y on a page drawn renderedHeight high. */
    public float recorrectOnTapCoordY(float y, int renderedHeight, int pageHeight) {
        return renderedHeight == 0 || pageHeight == 0 ? y : y * pageHeight / renderedHeight;
    }

    /** The shown point of a page coordinate, on a page drawn rendered long. */
    private static float shownCoord(double coord, double rendered, double page) {
        return (float) (rendered == 0 || page == 0 ? coord : coord * rendered / page);
    }

    /** Shows the icon in its touched (highlighted) or normal state. */
    public void setTapNoteImageFor(ImageView imageView, boolean highlighted) {
        ThemeItem item = highlighted ? readerFragment.tapNoteTransitionItem : readerFragment.tapNoteItem;
        Bitmap icon = null;
        try {
            icon = ImageCache.getImageBitmap(readerAct.readerThemeParser.imagesPath + item.getElementImage().getNormalImage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon != null) {
            imageView.setImageBitmap(icon);
        } else {
            imageView.setImageResource(highlighted ? R.drawable.reader_page_note_icon_selected : R.drawable.reader_page_note_icon);
        }
    }

    /**
     * Places an icon in the page's web view at a shown point, offset as a moved icon is
     * (ReaderFragment.onDrag); until it is given its note, its tag is "imageview".
     */
    public void addOnTapNoteImageView(ImageView imageView, float x, float y, int pageIndex, boolean highlighted) {
        setTapNoteImageFor(imageView, highlighted);
        int size = (int) AppUtil.convertDpToPixel(40, readerAct);
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, iconX(x), iconY(y)));
        imageView.setTag("imageview");
        imageView.setOnTouchListener(readerFragment);
        imageView.setOnLongClickListener(readerFragment);
        imageView.setOnDragListener(readerFragment);
        readerFragment.readerWebView.addView(imageView);
        onTapNoteImageViews.add(imageView);
    }

    private static int iconX(float x) {
        return (int) x - (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? 50 : 40);
    }

    private static int iconY(float y) {
        return (int) y - (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? 50 : 30);
    }

    /** Stores a note's new place after its icon was dragged (x, y on a page drawn pageWidth x pageHeight). */
    public void updateOnTapNoteLocation(JSONObject note, float x, float y, float pageWidth, float pageHeight) {
        try {
            note.put("coord_x", String.valueOf(recorrectOnTapCoordX(x, (int) pageWidth, (int) readerFragment.pageWidth)));
            note.put("coord_y", String.valueOf(recorrectOnTapCoordY(y, (int) pageHeight, (int) readerFragment.pageHeight)));
            note.put("action", "update");
            note.put("modifyDate", new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).format(new Date()));
            readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Shows the page's stored on-tap notes (onTapNotesArray, onTapNotes2Array on the right page) as icons. */
    public void populateOntapNotes() {
        addIcons(readerFragment.onTapNotesArray);
        addIcons(readerFragment.onTapNotes2Array);
    }

    private void addIcons(JSONArray notes) {
        for (int i = 0; notes != null && i < notes.length(); i++) {
            ImageView imageView = new ImageView(readerAct.getApplicationContext());
            JSONObject note = notes.optJSONObject(i);
            float[] point = shownPoint(note);
            addOnTapNoteImageView(imageView, point[0], point[1], note.optInt("object_id"), false);
            imageView.setTag(note);
        }
    }

    /** Where a note shows in the web view: a right-page note (object_id pageIndex + 2) of a spread in its half. */
    private float[] shownPoint(JSONObject note) {
        double[] size = readerFragment.setPageHeightWidth();
        double width = size[0];
        double left = 0;
        if (HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable) {
            width = width / 2;
            left = note.optInt("object_id") == readerFragment.pageIndex + 2 ? width : 0;
        }
        return new float[]{(float) left + shownCoord(note.optDouble("coord_x", 0), width, readerFragment.pageWidth),
                shownCoord(note.optDouble("coord_y", 0), size[1], readerFragment.pageHeight)};
    }

    /** Puts the icons back at their notes' points after the page's zoom changed. */
    public void resetAllOnTapNotesOnZoom() {
        deleteAllOnTapNotes();
        populateOntapNotes();
    }

    /** Gives the just-saved note's icon its note, at the note's place. */
    public void setNoteCompletedImage(JSONObject note) {
        for (ImageView imageView : onTapNoteImageViews) {
            if ("imageview".equals(imageView.getTag())) {
                imageView.setTag(note);
                setTapNoteImageFor(imageView, false);
                float[] point = shownPoint(note);
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
                params.x = iconX(point[0]);
                params.y = iconY(point[1]);
                imageView.setLayoutParams(params);
            }
        }
    }

    /** Marks the note's point (page coordinates) in its page's document, by the note's id. */
    public void createSpanTagForOnTapNote(String transactionId, String x, String y) {
        String frameId = "";
        for (ImageView imageView : onTapNoteImageViews) {
            Object note = imageView.getTag();
            if (!readerAct.isReflowable && note instanceof JSONObject && transactionId.equals(((JSONObject) note).optString("transactionId"))) {
                frameId = "iframe" + ((JSONObject) note).optInt("object_id");
            }
        }
        readerFragment.readerWebView.loadUrl("javascript:createSpanTagForOnTapNote('" + frameId + "','" + transactionId + "','" + x + "','" + y + "');");
    }

    /** Adds the saved note to the page's notes (1 the left page, 2 the right). */
    public void addOnTapNote(int pageIndex, JSONObject note) {
        if (pageIndex == 2) {
            if (readerFragment.onTapNotes2Array == null) {
                readerFragment.onTapNotes2Array = new JSONArray();
            }
            readerFragment.onTapNotes2Array.put(note);
        } else {
            if (readerFragment.onTapNotesArray == null) {
                readerFragment.onTapNotesArray = new JSONArray();
            }
            readerFragment.onTapNotesArray.put(note);
        }
    }

    /** Removes the icon of a deleted note. */
    public void removeOnTapImageView(JSONObject note) {
        Iterator<ImageView> icons = onTapNoteImageViews.iterator();
        while (icons.hasNext()) {
            ImageView imageView = icons.next();
            if (imageView.getTag() instanceof JSONObject
                    && note.optString("transactionId").equals(((JSONObject) imageView.getTag()).optString("transactionId"))) {
                readerFragment.readerWebView.removeView(imageView);
                icons.remove();
            }
        }
    }

    /** Removes the icon placed for a note that was not saved ("imageview"). */
    public void removeOnTapImageView(String tag) {
        Iterator<ImageView> icons = onTapNoteImageViews.iterator();
        while (icons.hasNext()) {
            ImageView imageView = icons.next();
            if (tag.equals(imageView.getTag())) {
                readerFragment.readerWebView.removeView(imageView);
                icons.remove();
            }
        }
    }

    /** Removes every icon from the page. */
    public void deleteAllOnTapNotes() {
        for (ImageView imageView : onTapNoteImageViews) {
            readerFragment.readerWebView.removeView(imageView);
        }
        onTapNoteImageViews.clear();
    }
}
