/*
 * Stores the library's products in one singleton SQLite helper with a single table keyed by
 * bookID. updateProduct writes either the full row, by replace, or only the device-state columns,
 * by update. query turns each row back into a BookData: filters are stored as Gson JSON, the
 * extracted flag as "true"/"false" text and lastModified as epoch milliseconds. Reads are ordered
 * by productOrder, and deleteProductsNotIn prunes the rows the library no longer lists.
 */
package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The products database: one row per product of the library (BookData), with the catalogue's
 * details and the state of its content on this device.
 */
public class SqliteHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Products.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PRODUCTS = "Products";

    private static SqliteHandler instance;

    private SqliteHandler(Context context) {
        // The application context is kept so the shared helper does not retain an activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily created under the class lock, so every caller shares one helper.
     */
    public static synchronized SqliteHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteHandler(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bookID is the primary key, which is what lets CONFLICT_REPLACE in updateProduct
        // overwrite a product instead of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE_PRODUCTS + " (bookID TEXT PRIMARY KEY, bookName TEXT, bookType TEXT, authorName TEXT,"
                + " description TEXT, parent TEXT, folder TEXT, launchToolId TEXT, launchToolType TEXT, zipDownloadPath TEXT,"
                + " gridThumbnailPath TEXT, ThumbnailVersion TEXT, readingLevel TEXT, productOrder INTEGER, isAvlToTeachers INTEGER,"
                + " readerThemeId INTEGER, readerThemeNewVersion INTEGER, filters TEXT, productLocalPath TEXT, isProductExtracted TEXT,"
                + " progress INTEGER, contentVersion TEXT, newContentVersion TEXT, forceUpdate TEXT, contentAesKey TEXT,"
                + " readerThemeVersion INTEGER, lastModified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The product, or null when the library holds no product with this ID. */
    public BookData getBookData(String bookID) {
        ArrayList<BookData> books = query("bookID = ?", new String[]{bookID});
        // The primary key allows at most one match.
        return books.isEmpty() ? null : books.get(0);
    }

    /** Every product, in the catalogue's order. */
    public ArrayList<BookData> getAllBooks() {
        return query(null, null);
    }

    /**
     * Stores a product: with catalogueFields, the whole row (added when new); otherwise only the
     * state of its content on this device.
     */
    public void updateProduct(BookData bookData, boolean catalogueFields) {
        ContentValues values = new ContentValues();
        values.put("productLocalPath", bookData.productLocalPath);
        // Stored as "true"/"false" and read back through setProductExtracted(String).
        values.put("isProductExtracted", String.valueOf(bookData.isProductExtracted()));
        values.put("progress", bookData.progress);
        values.put("contentVersion", bookData.contentVersion);
        values.put("newContentVersion", bookData.newContentVersion);
        values.put("forceUpdate", bookData.forceUpdate);
        values.put("contentAesKey", bookData.contentAesKey);
        values.put("readerThemeVersion", bookData.readerThemeVersion);
        // Kept as epoch milliseconds; a null date stays NULL, and query turns it back into null.
        values.put("lastModified", bookData.lastModified == null ? null : bookData.lastModified.getTime());
        if (!catalogueFields) {
            // This path only updates, so it writes nothing when the product has no row yet, and it
            // leaves the catalogue columns untouched.
            getWritableDatabase().update(TABLE_PRODUCTS, values, "bookID = ?", new String[]{bookData.bookID});
            return;
        }
        values.put("bookID", bookData.bookID);
        values.put("bookName", bookData.bookName);
        values.put("bookType", bookData.bookType);
        values.put("authorName", bookData.authorName);
        values.put("description", bookData.description);
        values.put("parent", bookData.parent);
        values.put("folder", bookData.folder);
        values.put("launchToolId", bookData.launchToolId);
        values.put("launchToolType", bookData.launchToolType);
        values.put("zipDownloadPath", bookData.zipDownloadPath);
        values.put("gridThumbnailPath", bookData.gridThumbnailPath);
        values.put("ThumbnailVersion", bookData.ThumbnailVersion);
        values.put("readingLevel", bookData.readingLevel);
        values.put("productOrder", bookData.productOrder);
        values.put("isAvlToTeachers", bookData.isAvlToTeachers);
        values.put("readerThemeId", bookData.readerThemeId);
        values.put("readerThemeNewVersion", bookData.readerThemeNewVersion);
        // The filter list is stored as Gson JSON text, and query decodes it with a TypeToken for
        // ArrayList<FilterList>.
        values.put("filters", new Gson().toJson(bookData.filterArray));
        // REPLACE deletes any existing row and inserts this one, so every column, the device-state
        // values set above included, takes this object's values.
        getWritableDatabase().insertWithOnConflict(TABLE_PRODUCTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Removes the products that the library no longer holds. */
    public void deleteProductsNotIn(Collection<String> bookIDs) {
        // One placeholder per ID: three IDs give "?,?,?", so the clause becomes "bookID NOT IN
        // (?,?,?)".
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < bookIDs.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        // An empty collection gives a null where clause, which deletes every product.
        getWritableDatabase().delete(TABLE_PRODUCTS, bookIDs.isEmpty() ? null : "bookID NOT IN (" + marks + ")",
                bookIDs.isEmpty() ? null : bookIDs.toArray(new String[0]));
    }

    private ArrayList<BookData> query(String selection, String[] args) {
        ArrayList<BookData> books = new ArrayList<>();
        // Passing null columns reads every column. Rows come back sorted by productOrder.
        Cursor cursor = getReadableDatabase().query(TABLE_PRODUCTS, null, selection, args, null, null, "productOrder");
        try {
            while (cursor.moveToNext()) {
                BookData book = new BookData();
                book.bookID = text(cursor, "bookID");
                book.bookName = text(cursor, "bookName");
                book.bookType = text(cursor, "bookType");
                book.authorName = text(cursor, "authorName");
                book.description = text(cursor, "description");
                book.parent = text(cursor, "parent");
                book.folder = text(cursor, "folder");
                book.launchToolId = text(cursor, "launchToolId");
                book.launchToolType = text(cursor, "launchToolType");
                book.zipDownloadPath = text(cursor, "zipDownloadPath");
                book.gridThumbnailPath = text(cursor, "gridThumbnailPath");
                book.ThumbnailVersion = text(cursor, "ThumbnailVersion");
                book.readingLevel = text(cursor, "readingLevel");
                book.productOrder = number(cursor, "productOrder");
                book.isAvlToTeachers = number(cursor, "isAvlToTeachers");
                book.readerThemeId = number(cursor, "readerThemeId");
                book.readerThemeNewVersion = number(cursor, "readerThemeNewVersion");
                book.filterArray = new Gson().fromJson(text(cursor, "filters"),
                        new TypeToken<ArrayList<ProductCatalogueResponse.FilterList>>() { }.getType());
                book.productLocalPath = text(cursor, "productLocalPath");
                book.setProductExtracted(text(cursor, "isProductExtracted"));
                book.progress = number(cursor, "progress");
                book.contentVersion = text(cursor, "contentVersion");
                book.newContentVersion = text(cursor, "newContentVersion");
                book.forceUpdate = text(cursor, "forceUpdate");
                book.contentAesKey = text(cursor, "contentAesKey");
                book.readerThemeVersion = number(cursor, "readerThemeVersion");
                int lastModified = cursor.getColumnIndex("lastModified");
                // The isNull check keeps a missing date as null instead of turning it into the
                // epoch.
                book.lastModified = cursor.isNull(lastModified) ? null : new Date(cursor.getLong(lastModified));
                books.add(book);
            }
        } finally {
            cursor.close();
        }
        return books;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static int number(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }
}
