/*
 * Caches what the reader learns from a book's package in three SQLite tables keyed by product id.
 * These hold the pages in spine order with each page's file and media-overlay file, the rows of
 * searchable text, and the quiz hotspots of each page. Each insert method deletes the product's
 * old rows and writes the new ones inside one transaction, so a failed insert leaves the old rows
 * in place. Lookups go through one shared instance: they turn file paths and spine ids into page
 * numbers, test for media overlays, search the text and gather a page's quizzes.
 */
package com.telraria.magicbox.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the reader knows of each book's content: its pages (spine order, files, media overlays),
 * its searchable text and its quiz hotspots.
 */
public class NativeReaderDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "NativeReader.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * spineIndex is an INTEGER in ProductPages but TEXT in ProductSearchData, where it holds
     * whatever the search bean carried.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE ProductPages (id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, spineIndex INTEGER, spineId TEXT, href TEXT, smilFile TEXT)",
            "CREATE TABLE ProductSearchData (id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, spineIndex TEXT, spineRef TEXT, pageRef TEXT, bookMarkId TEXT, bodyText TEXT)",
            "CREATE TABLE ProductQuizzes (id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, pageId TEXT, pageHref TEXT, divId TEXT, quizHref TEXT, leftMargin TEXT, topMargin TEXT)",
    };

    /**
     * Created on first use by getInstance; the application context keeps it from holding an
     * activity.
     */
    private static NativeReaderDatabaseHandler instance;

    private NativeReaderDatabaseHandler(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized NativeReaderDatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new NativeReaderDatabaseHandler(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist.
        for (String statement : CREATE_TABLES) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* Pages */

    /** Replaces the product's pages with its spine, in order. */
    public void insertProductPages(String productId, List<String> spine, Map<String, ContentInfo> contentDict) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first makes the call a full replace; if any insert below throws,
            // endTransaction runs without setTransactionSuccessful and rolls the delete back too.
            db.delete("ProductPages", "productId = ?", new String[]{productId});
            for (int i = 0; i < spine.size(); i++) {
                // A spine id with no entry in contentDict gives null here and throws on getHref,
                // which undoes the whole call.
                ContentInfo contentInfo = contentDict.get(spine.get(i));
                ContentValues values = new ContentValues();
                values.put("productId", productId);
                // The stored index is the 0-based position in the spine list; the page numbers
                // handed out by getPageNumberTOC add one.
                values.put("spineIndex", i);
                values.put("spineId", spine.get(i));
                values.put("href", contentInfo.getHref());
                values.put("smilFile", contentInfo.getSmilFileName());
                db.insert("ProductPages", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The page number (1-based) of a contents entry's file, or "" when it is not a page of the book. */
    public String getPageNumberTOC(String productId, String href) {
        // A contents href may carry a fragment, and only the file part is matched:
        // "ch3.xhtml#sec2" looks up "ch3.xhtml", and a stored spineIndex of 2 returns "3".
        int hash = href.indexOf('#');
        String page = getSpineIndex(productId, "href", hash < 0 ? href : href.substring(0, hash));
        return page == null ? "" : String.valueOf(Integer.parseInt(page) + 1);
    }

    /** The spine index (0-based) of a spine item id, or "-1" when the resource is on no page. */
    public String getPageNumberForResources(String productId, String spineId) {
        // Unlike getPageNumberTOC, this keeps the 0-based index and signals absence with "-1"
        // rather than "".
        String page = getSpineIndex(productId, "spineId", spineId);
        return page == null ? "-1" : page;
    }

    public boolean isSMILPresent(String productId) {
        // ContentValues.put with a null file name stores SQL NULL, so only pages whose ContentInfo
        // had a media-overlay file are counted.
        return count(productId, "SELECT COUNT(*) FROM ProductPages WHERE productId = ? AND smilFile IS NOT NULL") > 0;
    }

    private String getSpineIndex(String productId, String column, String value) {
        // column is put straight into the SQL, so it must be a column name; the callers here pass
        // only "href" or "spineId". Ordering by spineIndex with a limit of 1 returns the earliest
        // page when a file appears more than once.
        Cursor cursor = getReadableDatabase().query("ProductPages", new String[]{"spineIndex"}, "productId = ? AND " + column + " = ?",
                new String[]{productId, value}, null, null, "spineIndex", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * sql must have exactly one placeholder, the product id; an empty result gives 0.
     */
    private int count(String productId, String sql) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{productId});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /* Search */

    /** Replaces the product's search data with the rows of its text. */
    public void insertProductSearchData(String productId, List<SearchDATFileDataBean> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Same full replace as the pages: the delete and the inserts commit together or not at
            // all.
            db.delete("ProductSearchData", "productId = ?", new String[]{productId});
            for (SearchDATFileDataBean row : rows) {
                ContentValues values = new ContentValues();
                values.put("productId", productId);
                values.put("spineIndex", row.getSpineIndex());
                values.put("spineRef", row.getSpineRef());
                values.put("pageRef", row.getPageRef());
                values.put("bookMarkId", row.getBookMarkId());
                values.put("bodyText", row.getBodyText());
                db.insert("ProductSearchData", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<SearchDATFileDataBean> getProductSearchDataAll(String productId) {
        return getSearchData("productId = ?", new String[]{productId});
    }

    /** The rows whose text holds the words; % and _ in them match themselves. */
    public ArrayList<SearchDATFileDataBean> getProductSearchData(String productId, String searchText) {
        // The backslash is escaped first so the escapes added for % and _ are not doubled. For
        // example, 50%_off becomes %50\%\_off%, a substring match.
        String pattern = "%" + searchText.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // SQLite's LIKE ignores case only for ASCII letters, so "Cat" finds "cat". An empty
        // searchText gives "%%", which matches every row with non-null bodyText.
        return getSearchData("productId = ? AND bodyText LIKE ? ESCAPE '\\'", new String[]{productId, pattern});
    }

    private ArrayList<SearchDATFileDataBean> getSearchData(String where, String[] args) {
        ArrayList<SearchDATFileDataBean> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("ProductSearchData", new String[]{"spineIndex", "spineRef", "pageRef", "bookMarkId", "bodyText"},
                where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                SearchDATFileDataBean row = new SearchDATFileDataBean();
                row.setSpineIndex(cursor.getString(0));
                row.setSpineRef(cursor.getString(1));
                row.setPageRef(cursor.getString(2));
                row.setBookMarkId(cursor.getString(3));
                row.setBodyText(cursor.getString(4));
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /* Quizzes */

    /** The quiz hotspots placed on a page, by the id of their div. */
    public Map<String, ContentInfo> getQuizDataForPage(String productId, String pageId, String pageHref) {
        // LinkedHashMap keeps the id order; a repeated divId takes the later row's values but
        // keeps its first position.
        Map<String, ContentInfo> quizzes = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().query("ProductQuizzes", new String[]{"divId", "quizHref", "leftMargin", "topMargin"},
                "productId = ? AND pageId = ? AND pageHref = ?", new String[]{productId, pageId, pageHref}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                ContentInfo quiz = new ContentInfo();
                quiz.setHref(cursor.getString(1));
                quiz.setLeftMargin(cursor.getString(2));
                quiz.setTopMargin(cursor.getString(3));
                quizzes.put(cursor.getString(0), quiz);
            }
        } finally {
            cursor.close();
        }
        return quizzes;
    }

    /** Replaces the product's quiz hotspots with those its content lists (pageId, pageHref, divId, quizHref, leftMargin, topMargin). */
    public void insertProductQuizzes(String productId, org.json.JSONArray quizzes) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("ProductQuizzes", "productId = ?", new String[]{productId});
            // optJSONObject gives null for an element that is not an object, and optString on that
            // null then throws, which undoes the whole replace.
            for (int i = 0; i < quizzes.length(); i++) {
                org.json.JSONObject quiz = quizzes.optJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("productId", productId);
                for (String column : new String[]{"pageId", "pageHref", "divId", "quizHref", "leftMargin", "topMargin"}) {
                    // optString gives "" for a missing key, so absent fields are stored as empty
                    // strings, not NULL.
                    values.put(column, quiz.optString(column));
                }
                db.insert("ProductQuizzes", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
