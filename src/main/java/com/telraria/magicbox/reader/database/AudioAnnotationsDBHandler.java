/*
 * Keeps audio recordings of books in two SQLite tables with the same columns: PageAudio has one
 * row per product and page object, and TeacherAudio has one row per product and hotspot. Storing a
 * bean writes all its fields as one row and replaces any row with the same key. Reads return beans
 * for a user's product, or the status of one hotspot's recording. One shared instance serves the
 * whole app.
 */
package com.telraria.magicbox.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;

import java.util.ArrayList;

/**
 * The audio recorded in books: page recordings by product and page, teacher-interaction
 * recordings by hotspot. A recording stored again (after its upload, say) replaces the earlier row.
 */
public class AudioAnnotationsDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "AudioAnnotations.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every column is TEXT, so flags such as IsDirty and IsSubmitted are stored as the strings the
     * bean holds.
     */
    private static final String COLUMNS = "ProductID TEXT, ObjectID TEXT, PageTitle TEXT, ResourceType TEXT, ActionType TEXT, Status TEXT, "
            + "HotspotId TEXT, TransactionID TEXT, UserID TEXT, FileLocalPath TEXT, FileDownloadPath TEXT, FileChecksum TEXT, IsDirty TEXT, IsSubmitted TEXT";

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static AudioAnnotationsDBHandler instance;

    private AudioAnnotationsDBHandler(Context context) {
        // The application context is used so the helper holds no activity, whatever context the
        // caller passes.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized AudioAnnotationsDBHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AudioAnnotationsDBHandler(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These UNIQUE pairs are what CONFLICT_REPLACE in the insert methods matches on; SQLite
        // treats NULLs as distinct, so a row whose key column is null never replaces another.
        db.execSQL("CREATE TABLE PageAudio (" + COLUMNS + ", UNIQUE (ProductID, ObjectID))");
        db.execSQL("CREATE TABLE TeacherAudio (" + COLUMNS + ", UNIQUE (ProductID, HotspotId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPageAudioData(ContentAudioPageDataBean bean) {
        // When a row with the same (ProductID, ObjectID) already exists, that row is deleted and
        // the new one inserted, so every column takes the bean's value, nulls included.
        getWritableDatabase().insertWithOnConflict("PageAudio", null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertTeacherAudioData(ContentAudioPageDataBean bean) {
        getWritableDatabase().insertWithOnConflict("TeacherAudio", null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** "STATUS#####ACTION" of the teacher recording at a hotspot, or null when there is none. */
    public String getResourceStatus(String hotspotId) {
        // Matches the hotspot across all products and users; with no ORDER BY, SQLite decides
        // which row comes first when several match.
        Cursor cursor = getReadableDatabase().query("TeacherAudio", new String[]{"Status", "ActionType"}, "HotspotId = ?",
                new String[]{hotspotId}, null, null, null, "1");
        try {
            // A Status of S and an ActionType of A give "S#####A"; a null column is appended as
            // the text "null".
            return cursor.moveToFirst() ? cursor.getString(0) + "#####" + cursor.getString(1) : null;
        } finally {
            cursor.close();
        }
    }

    /** The user's recordings of a product: page audio, or teacher recordings. */
    public ArrayList<ContentAudioPageDataBean> getAudioData(boolean teacher, String productId, String userId) {
        ArrayList<ContentAudioPageDataBean> beans = new ArrayList<>();
        // A null column list selects every column, which text() then finds by name.
        Cursor cursor = getReadableDatabase().query(teacher ? "TeacherAudio" : "PageAudio", null, "ProductID = ? AND UserID = ?",
                new String[]{productId, userId}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentAudioPageDataBean bean = new ContentAudioPageDataBean();
                bean.setProductID(text(cursor, "ProductID"));
                bean.setObjectID(text(cursor, "ObjectID"));
                bean.setPageTitle(text(cursor, "PageTitle"));
                bean.setResourceType(text(cursor, "ResourceType"));
                bean.setActionType(text(cursor, "ActionType"));
                bean.setStatus(text(cursor, "Status"));
                bean.setHotspotId(text(cursor, "HotspotId"));
                bean.setTransactionID(text(cursor, "TransactionID"));
                bean.setUserID(text(cursor, "UserID"));
                bean.setFileLocalPath(text(cursor, "FileLocalPath"));
                bean.setFileDownloadPath(text(cursor, "FileDownloadPath"));
                bean.setFileChecksum(text(cursor, "FileChecksum"));
                bean.setIsDirty(text(cursor, "IsDirty"));
                bean.setIsSubmitted(text(cursor, "IsSubmitted"));
                beans.add(bean);
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    /** Removes a page recording (by its page's object id) or a teacher recording (by its hotspot id). */
    public void deleteAudioData(boolean teacher, String productId, String key) {
        // The key column follows the table's UNIQUE pair, so at most one row is removed; when
        // nothing matches, nothing is removed.
        getWritableDatabase().delete(teacher ? "TeacherAudio" : "PageAudio", "ProductID = ? AND " + (teacher ? "HotspotId" : "ObjectID") + " = ?",
                new String[]{productId, key});
    }

    private static String text(Cursor cursor, String column) {
        // Throws IllegalArgumentException if the cursor has no such column; a NULL value comes
        // back as null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static ContentValues values(ContentAudioPageDataBean bean) {
        // The column names must match COLUMNS exactly; the bean's fields map one to one onto the
        // fourteen columns, the same set getAudioData reads back.
        ContentValues values = new ContentValues();
        values.put("ProductID", bean.getProductID());
        values.put("ObjectID", bean.getObjectID());
        values.put("PageTitle", bean.getPageTitle());
        values.put("ResourceType", bean.getResourceType());
        values.put("ActionType", bean.getActionType());
        values.put("Status", bean.getStatus());
        values.put("HotspotId", bean.getHotspotId());
        values.put("TransactionID", bean.getTransactionID());
        values.put("UserID", bean.getUserID());
        values.put("FileLocalPath", bean.getFileLocalPath());
        values.put("FileDownloadPath", bean.getFileDownloadPath());
        values.put("FileChecksum", bean.getFileChecksum());
        values.put("IsDirty", bean.getIsDirty());
        values.put("IsSubmitted", bean.getIsSubmitted());
        return values;
    }
}
