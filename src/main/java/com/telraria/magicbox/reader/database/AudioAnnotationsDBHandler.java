package com.telraria.magicbox.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;

/**
 * The audio recorded in books: page recordings by product and page, teacher-interaction
 * recordings by hotspot. A recording stored again (after its upload, say) replaces the earlier row.
 */
public class AudioAnnotationsDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "AudioAnnotations.db";
    private static final int DATABASE_VERSION = 1;
    private static final String COLUMNS = "ProductID TEXT, ObjectID TEXT, PageTitle TEXT, ResourceType TEXT, ActionType TEXT, Status TEXT, "
            + "HotspotId TEXT, TransactionID TEXT, UserID TEXT, FileLocalPath TEXT, FileDownloadPath TEXT, FileChecksum TEXT, IsDirty TEXT, IsSubmitted TEXT";

    private static AudioAnnotationsDBHandler instance;

    private AudioAnnotationsDBHandler(Context context) {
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
        db.execSQL("CREATE TABLE PageAudio (" + COLUMNS + ", UNIQUE (ProductID, ObjectID))");
        db.execSQL("CREATE TABLE TeacherAudio (" + COLUMNS + ", UNIQUE (ProductID, HotspotId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPageAudioData(ContentAudioPageDataBean bean) {
        getWritableDatabase().insertWithOnConflict("PageAudio", null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertTeacherAudioData(ContentAudioPageDataBean bean) {
        getWritableDatabase().insertWithOnConflict("TeacherAudio", null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** "STATUS#####ACTION" of the teacher recording at a hotspot, or null when there is none. */
    public String getResourceStatus(String hotspotId) {
        Cursor cursor = getReadableDatabase().query("TeacherAudio", new String[]{"Status", "ActionType"}, "HotspotId = ?",
                new String[]{hotspotId}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) + "#####" + cursor.getString(1) : null;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues values(ContentAudioPageDataBean bean) {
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
