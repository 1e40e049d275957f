package com.telraria.magicbox.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * What the reader keeps on the device for each product and user: annotations, drawings,
 * assessment hotspots and reading statements waiting to be sent.
 */
public class ReadOfflineDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ReadOffline.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] CREATE_TABLES = {
            "CREATE TABLE ProductTincanInformation (id INTEGER PRIMARY KEY AUTOINCREMENT, TinCanType TEXT, Transaction_ID TEXT, TinCanObject TEXT)",
    };

    private static ReadOfflineDatabaseHandler instance;

    private ReadOfflineDatabaseHandler(Context context) {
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
}
