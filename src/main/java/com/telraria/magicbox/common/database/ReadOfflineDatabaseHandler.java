/*
 * Keeps the reader's offline data in one singleton SQLite helper with four tables. Each annotation
 * is stored as its full JSON text, and a few fields are copied into columns so queries can filter
 * by product, user, type, page and action; lookups rebuild JSONObjects from that text. Removing an
 * annotation is done in two steps: first an update sets action to "delete", then deleteAnnotation
 * removes the row after syncing. Each drawing replaces the earlier one for its page. Hotspots are
 * replaced for a whole product inside one transaction. Reading statements are queued as raw rows
 * and deleted one by one.
 */
package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the reader keeps on the device for each product and user: annotations, drawings,
 * assessment hotspots and reading statements waiting to be sent.
 */
public class ReadOfflineDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ReadOffline.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * onCreate runs these only when the database file does not exist yet. With version 1 and an
     * empty onUpgrade, editing a statement here reaches fresh installs only; existing databases
     * keep their old tables.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE ProductTincanInformation (id INTEGER PRIMARY KEY AUTOINCREMENT, TinCanType TEXT, Transaction_ID TEXT, TinCanObject TEXT)",
            "CREATE TABLE ProductAnnotations (id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, userName TEXT, transactionId TEXT, type TEXT, typeId TEXT, pageIndex INTEGER, action TEXT, annotation TEXT, data TEXT, modifyDate TEXT)",
            "CREATE TABLE ProductDrawings (id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, userName TEXT, pageIndex INTEGER, data TEXT, modifyDate TEXT)",
            "CREATE TABLE AssessmentHotspots (id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, hotspotId TEXT, pageNum TEXT, hotspot TEXT)",
    };

    /**
     * Lazily created under the class lock by getInstance, so every caller shares one helper and
     * one open database.
     */
    private static ReadOfflineDatabaseHandler instance;

    private ReadOfflineDatabaseHandler(Context context) {
        // The application context is kept rather than the caller's, so the helper does not hold on
        // to an activity that created it.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized ReadOfflineDatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ReadOfflineDatabaseHandler(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : CREATE_TABLES) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* Reading statements (TinCan) */

    /** Runs the statement's insert, as NativeReaderTinCanHandler writes it. */
    public void insertInTincan(String sql) {
        // The caller supplies the whole statement text, and it is run as given, with no bound
        // arguments.
        getWritableDatabase().execSQL(sql);
    }

    /** The stored statements, each as {id, statement}, oldest first. */
    public List<String[]> getTincanStatements() {
        List<String[]> statements = new ArrayList<>();
        // The AUTOINCREMENT id gives insertion order, so statements come back in the order they
        // were queued. An empty table gives an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, TinCanObject FROM ProductTincanInformation ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                statements.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        return statements;
    }

    public void deleteTincanStatement(String id) {
        // The id arrives as text from getTincanStatements; the INTEGER affinity of the column
        // converts it, so "5" matches row 5.
        getWritableDatabase().delete("ProductTincanInformation", "id = ?", new String[]{id});
    }

    /* Annotations: bookmarks ("bookmarks", type_id 1), notes, highlights and on-tap notes ("tapnote", type_id 12).
       A deleted annotation stays, with action "delete", until the server has it. */

    public void insertBookMarkForProductAndUser(JSONObject bookmark) {
        // Bookmarks carry no extra data, so the data column is stored as NULL.
        insertAnnotation(bookmark, "bookmarks", "1", null);
    }

    public void deleteBookmarkForProductAndUser(JSONObject bookmark) {
        // No row is removed here. The row with the JSON's transactionId takes the JSON's action,
        // so the bookmark is hidden only when the caller has set action to "delete".
        updateAnnotation(bookmark);
    }

    public void insertNoteForProductAndUser(JSONObject note, JSONArray data, String typeId) {
        // The stored type comes from the note's own "type" field, not from typeId. data must not
        // be null, because its JSON text is written as-is.
        insertAnnotation(note, note.optString("type"), typeId, data.toString());
    }

    public void updateNoteForProductAndUser(JSONObject note) {
        updateAnnotation(note);
    }

    /** The user's bookmarks in the product, all pages. */
    public JSONArray getBookmarksForProductAndUser(String productId, String userName) {
        return getAnnotations(productId, userName, "bookmarks", null, false);
    }

    /** The user's annotations of a type ("highlights", "notes", ...) in the product, all pages. */
    public JSONArray getAnnotationsForProductAndUser(String productId, String userName, String type) {
        return getAnnotations(productId, userName, type, null, false);
    }

    public JSONArray getHighlightsDataForProductAndPageIndex(String productId, String userName, int pageIndex, boolean includeDeleted) {
        return getAnnotations(productId, userName, "highlights", pageIndex, includeDeleted);
    }

    public JSONArray getNotesDataForProductAndPageIndex(String productId, String userName, int pageIndex, boolean includeDeleted) {
        return getAnnotations(productId, userName, "notes", pageIndex, includeDeleted);
    }

    public JSONArray getNotesDataForOnTapNotes(String productId, String userName, int pageIndex, boolean includeDeleted) {
        return getAnnotations(productId, userName, "tapnote", pageIndex, includeDeleted);
    }

    /**
     * Missing keys become "" or 0 through optString and optInt. The whole JSON goes into the
     * annotation column, which is what every lookup returns; the other columns exist only for
     * filtering. transactionId is not unique, so inserting the same annotation twice gives two
     * rows.
     */
    private void insertAnnotation(JSONObject annotation, String type, String typeId, String data) {
        ContentValues values = new ContentValues();
        values.put("productId", annotation.optString("content_id"));
        values.put("userName", annotation.optString("userName"));
        values.put("transactionId", annotation.optString("transactionId"));
        values.put("type", type);
        values.put("typeId", typeId);
        values.put("pageIndex", annotation.optInt("index"));
        values.put("action", annotation.optString("action"));
        values.put("annotation", annotation.toString());
        values.put("data", data);
        values.put("modifyDate", annotation.optString("modifyDate"));
        getWritableDatabase().insert("ProductAnnotations", null, values);
    }

    private void updateAnnotation(JSONObject annotation) {
        ContentValues values = new ContentValues();
        values.put("action", annotation.optString("action"));
        values.put("annotation", annotation.toString());
        values.put("modifyDate", annotation.optString("modifyDate"));
        // Every row with this transactionId is updated, and when none exists nothing is written.
        // type, typeId and pageIndex keep their insert-time values, so page filters still use the
        // original page.
        getWritableDatabase().update("ProductAnnotations", values, "transactionId = ?", new String[]{annotation.optString("transactionId")});
    }

    /**
     * The annotations of a type (of every type when type is null), on one page (0-based spine index)
     * or on all pages when pageIndex is null.
     */
    private JSONArray getAnnotations(String productId, String userName, String type, Integer pageIndex, boolean includeDeleted) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that the
        // conditions below can append to.
        List<String> args = new ArrayList<>(java.util.Arrays.asList(productId, userName));
        // Placeholders and arguments are appended in the same order. For example, type "notes",
        // page 3 and includeDeleted false give "productId = ? AND userName = ? AND type = ? AND
        // pageIndex = ? AND action != ?" with the arguments [productId, userName, "notes", "3",
        // "delete"].
        String where = "productId = ? AND userName = ?";
        if (type != null) {
            where += " AND type = ?";
            args.add(type);
        }
        if (pageIndex != null) {
            where += " AND pageIndex = ?";
            args.add(String.valueOf(pageIndex));
        }
        if (!includeDeleted) {
            where += " AND action != ?";
            args.add("delete");
        }
        JSONArray annotations = new JSONArray();
        Cursor cursor = getReadableDatabase().query("ProductAnnotations", new String[]{"annotation"}, where,
                args.toArray(new String[0]), null, null, "id");
        try {
            while (cursor.moveToNext()) {
                annotations.put(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return annotations;
    }

    /** Every annotation of the user in the product, deleted ones too, as they are sent to the server (WS 23). */
    public JSONArray getAnnotationsToSync(String productId, String userName) {
        // With no type or page filter and deleted rows included, only the product and user narrow
        // the rows.
        return getAnnotations(productId, userName, null, null, true);
    }

    /** Removes a deleted annotation once the server has it. */
    public void deleteAnnotation(String transactionId) {
        // This is a hard delete of every row with this transactionId, unlike the updates above
        // that only mark the action.
        getWritableDatabase().delete("ProductAnnotations", "transactionId = ?", new String[]{transactionId});
    }

    /* Drawings */

    /** Stores the user's drawing on a page (0-based spine index) in place of the one saved before. */
    public void insertDrawingForProduct(String productId, String userName, int pageIndex, String data, String modifyDate) {
        String[] page = {productId, userName, String.valueOf(pageIndex)};
        // Deleting first keeps at most one row per product, user and page. The delete and the
        // insert are separate writes, not one transaction.
        getWritableDatabase().delete("ProductDrawings", "productId = ? AND userName = ? AND pageIndex = ?", page);
        ContentValues values = new ContentValues();
        values.put("productId", productId);
        values.put("userName", userName);
        values.put("pageIndex", pageIndex);
        values.put("data", data);
        values.put("modifyDate", modifyDate);
        getWritableDatabase().insert("ProductDrawings", null, values);
    }

    /** The user's saved drawing on a page (0-based spine index), with its "data", or null. */
    public JSONObject getDrawingsDataForProduct(String productId, String userName, int pageIndex) {
        // The newest row (highest id, limit 1) wins if several rows exist. When there is none, the
        // method returns null.
        Cursor cursor = getReadableDatabase().query("ProductDrawings", new String[]{"data", "modifyDate"},
                "productId = ? AND userName = ? AND pageIndex = ?", new String[]{productId, userName, String.valueOf(pageIndex)},
                null, null, "id DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            JSONObject drawing = new JSONObject();
            drawing.put("data", cursor.getString(0));
            drawing.put("modifyDate", cursor.getString(1));
            return drawing;
        } catch (JSONException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /* Assessment hotspots */

    /** The hotspots on a page (1-based page number), by hotspot id. */
    public Map<String, JSONObject> getAllAssessmentsHotspotData2(String productId, String pageNo) {
        // A LinkedHashMap keeps the query's id order. A repeated hotspotId overwrites the earlier
        // value but keeps its first position.
        Map<String, JSONObject> hotspots = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().query("AssessmentHotspots", new String[]{"hotspotId", "hotspot"},
                "productId = ? AND pageNum = ?", new String[]{productId, pageNo}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                hotspots.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return hotspots;
    }

    /** Replaces the product's hotspots with its assessments, each on its page ("pageNum", 1-based) by its "transactionId". */
    public void insertAssessmentHotspots(String productId, List<JSONObject> assessments) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old hotspots remain. An
        // empty list clears the product's hotspots.
        db.beginTransaction();
        try {
            db.delete("AssessmentHotspots", "productId = ?", new String[]{productId});
            for (JSONObject assessment : assessments) {
                ContentValues values = new ContentValues();
                values.put("productId", productId);
                values.put("hotspotId", assessment.optString("transactionId"));
                values.put("pageNum", assessment.optString("pageNum"));
                values.put("hotspot", assessment.toString());
                db.insert("AssessmentHotspots", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** All the product's hotspots, in page order. */
    public List<JSONObject> getAllAssessmentsHotspotData(String productId) {
        List<JSONObject> hotspots = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("AssessmentHotspots", new String[]{"hotspot"},
                "productId = ?", new String[]{productId}, null, null, "CAST(pageNum AS INTEGER), id");
        try {
            while (cursor.moveToNext()) {
                hotspots.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return hotspots;
    }
}
