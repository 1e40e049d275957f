/*
 * Takes each library tap through one path: productAccessedFor chooses to cancel, launch, download,
 * update or open. A download runs fetch on a worker thread, then unzip on another, then an
 * optional reader-theme fetch. Each step hands its result to the next through mainHandler, so book
 * state, the database and the screens change only on the main thread. The static downloads map is
 * the only record of running downloads, and later steps first check that their Download is still
 * the one registered, which is how CANCEL and restarts drop stale work. Static flags in
 * AppConstants and ProductDescriptionActivity tell the grid and the details screen which stage a
 * book is in.
 */
package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.ProductRequest;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Opens the library's products: a book is downloaded (with progress, and CANCEL), extracted to
 * the content folder that the reader reads, given its reader theme, reported to the server, then
 * opened in the reader; a book whose content version changed is updated (forced, or when the user
 * agrees); web products open in ProductLaunchActivity and folders in the library. The open details
 * screen follows the download through its static methods.
 */
public class ProductManager {

    /** The downloads running now, by book ID: a tap on CANCEL from any screen stops them. */
    private static final HashMap<String, Download> downloads = new HashMap<>();

    private final LibraryFragment libraryFragment;
    private final SqliteHandler dbHelper;
    private final AppUtil appUtil;
    private final ReadOfflineDatabaseHandler readOfflineDBHandler;
    /**
     * Every worker thread posts its progress and results through this, so BookData, the downloads
     * map and the views are touched only on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProductManager(LibraryFragment libraryFragment, SqliteHandler dbHelper, AppUtil appUtil, ReadOfflineDatabaseHandler readOfflineDBHandler) {
        this.libraryFragment = libraryFragment;
        this.dbHelper = dbHelper;
        this.appUtil = appUtil;
        this.readOfflineDBHandler = readOfflineDBHandler;
    }

    /** Where a book's content is extracted: its OPS or OEBPS folder lands in this folder. */
    public static String getContentPath(String productID) {
        // For example, book "42" is extracted to <base>/content/en/42, and its zip is saved beside
        // that folder as 42.zip.
        return getBasePath() + "/content/en/" + productID;
    }

    /** Where a reader theme is unpacked: its ReaderTheme.json and its images/ folder. */
    public static String getThemePath(int readerThemeId) {
        return getBasePath() + "/theme/" + readerThemeId;
    }

    private static String getBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName();
    }

    private static WebConstant urls() {
        return MagicBoxApp.getAppInstance().getWebConstantInstance();
    }

    private static String token() {
        return PersistenceManager.getLoginDetails("token");
    }

    /** The screen the user sees: the details screen when open, else the library's. */
    private Activity activity() {
        // Dialogs and activity launches go to whichever screen is in front, so they follow the
        // user into the details screen when it is open.
        return ProductDescriptionActivity.activityOpen ? ProductDescriptionActivity.productDescriptionActivity : libraryFragment.getActivity();
    }

    public void productAccessedFor(BookData bookData, int objectId) {
        // Without a category, no object or category extras go on the reader intent, so objectId is
        // not used.
        productAccessedFor(bookData, objectId, null);
    }

    /**
     * The product as the library holds it is the one acted on: a download running is cancelled, an
     * external resource opens, a book not on the device is downloaded, a book with a new version is
     * updated (a forced update at once, an optional one when the user agrees), a downloaded book
     * opens in the reader (at the object that a collaboration notification names).
     */
    public void productAccessedFor(BookData bookData, final int objectId, final String category) {
        // The dictionary's instance is the one acted on, so the progress and paths set here are
        // what the library's grid shows; a book not yet in the dictionary is registered.
        BookData libraryBook = AppConstants.bookDataDictionary.get(bookData.bookID);
        if (libraryBook == null) {
            libraryBook = bookData;
            AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
        }
        final BookData book = libraryBook;
        // A tap on a book that is downloading cancels the download, so the same tap starts and
        // stops it.
        if (downloads.containsKey(book.bookID)) {
            cancelDownload(book);
        } else if ("EXT_RESOURCE".equals(book.bookType)) {
            launch(book.bookName, urls().EXT_RESOURCE_LAUNCH_PATH + "?productId=" + book.bookID + "&token=" + token());
        } else if (book.productLocalPath == null) {
            startDownload(book);
        } else if (isUpdateAvailable(book) && book.forceUpdate.equalsIgnoreCase("true")) {
            update(book);
        } else if (isUpdateAvailable(book)) {
            // YES archives the book and downloads the new version; NO opens the version already on
            // the device.
            UIUtil.showAlertDialog(activity(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_update_optional), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.dismissDialog();
                            update(book);
                        }
                    }, AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.dismissDialog();
                            openReader(book, objectId, category);
                        }
                    }, AppUtil.getStringResourceByName(R.string.text_no), null, null, false);
        } else {
            openReader(book, objectId, category);
        }
    }

    public static boolean isUpdateAvailable(BookData book) {
        // True only for extracted content whose stored and new versions are both set and differ,
        // such as "3" against "4"; an empty new version or a null forceUpdate means no update.
        return book.isProductExtracted() && book.newContentVersion != null && book.contentVersion != null
                && book.forceUpdate != null && !book.newContentVersion.equals("") && !book.contentVersion.equals(book.newContentVersion);
    }

    private void openReader(BookData book, int objectId, String category) {
        // The open time is saved before the reader starts.
        book.lastModified = new Date();
        dbHelper.updateProduct(book, false);
        Intent intent = new Intent(activity(), ReaderLaunchActivity.class).putExtra("productID", book.bookID);
        if (category != null) {
            intent.putExtra("objectId", objectId).putExtra("category", category);
        }
        activity().startActivity(intent);
    }

    private void update(BookData book) {
        // Archiving first removes the old files and clears productLocalPath, so the download
        // unpacks into an empty folder.
        archive(book);
        startDownload(book);
    }

    /**
     * Removes a book's content from the device; the book stays in the library, to be downloaded
     * again, at the newest version the library knows of.
     */
    public void archive(BookData book) {
        // The content folder is removed and the path cleared, so the next tap downloads the book
        // again.
        delete(new File(getContentPath(book.bookID)));
        book.productLocalPath = null;
        book.setProductExtracted("FALSE");
        book.progress = -1;
        // Reported before contentVersion is advanced, so the server hears about the version being
        // removed; the new version is then stored, and the next download records it.
        reportStatus(book, "ARCHIVED");
        if (book.newContentVersion != null && !book.newContentVersion.equals("")) {
            book.contentVersion = book.newContentVersion;
        }
        dbHelper.updateProduct(book, false);
    }

    private static void delete(File file) {
        // Works depth-first because File.delete fails on a folder that still holds files;
        // listFiles gives null for a plain file or a missing one, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /* The download: content, then extraction, then the reader theme, then the status report. */

    private void startDownload(BookData book) {
        // productDownloads and viewIds mark the book for the library's views; a book downloaded
        // again adds no duplicate to viewIds.
        AppConstants.productDownloads.add(book.bookID);
        if (!AppConstants.viewIds.contains(book.bookID)) {
            AppConstants.viewIds.add(book.bookID);
        }
        book.progress = 0;
        if (ProductDescriptionActivity.activityOpen) {
            ProductDescriptionActivity.showProductDownloadProgressBar(book.bookID);
        }
        // The key request runs on its own, and the download does not wait for it.
        if (book.contentAesKey == null || book.contentAesKey.equals("")) {
            requestContentKey(book);
        }
        // The zip goes next to the content folder, for example <base>/content/en/42.zip, and the
        // token is added as a query parameter.
        Download download = new Download(book, book.zipDownloadPath + "?token=" + token(), new File(getContentPath(book.bookID) + ".zip"));
        // Registered before the thread starts, so that its progress and its end, both of which
        // check this entry, are accepted.
        downloads.put(book.bookID, download);
        new Thread(download).start();
        libraryFragment.refreshAdapter();
    }

    private void cancelDownload(BookData book) {
        // Removing the entry and raising the flag stops the worker at its next buffer. When the
        // worker ends it finds no matching entry and only deletes the zip, so a cancel shows no
        // error.
        downloads.remove(book.bookID).cancelled = true;
        AppConstants.productDownloads.remove(book.bookID);
        book.progress = -1;
        dbHelper.updateProduct(book, false);
        if (ProductDescriptionActivity.activityOpen && book.bookID.equals(ProductDescriptionActivity.bd.bookID)) {
            ProductDescriptionActivity.progressBarStatusTextview.setVisibility(View.GONE);
        }
        libraryFragment.refreshAdapter();
    }

    /** Reads the content zip on its own thread and hands progress and the end to the main thread. */
    private class Download implements Runnable {
        final BookData book;
        final String address;
        final File zipFile;
        /**
         * Volatile because the main thread sets it and the worker reads it on every buffer.
         */
        volatile boolean cancelled;

        Download(BookData book, String address, File zipFile) {
            this.book = book;
            this.address = address;
            this.zipFile = zipFile;
        }

        @Override
        public void run() {
            // The result goes through mainHandler, so onDownloadFinished runs on the main thread
            // whether the fetch finished, failed or was cancelled.
            final boolean done = fetch(address, zipFile, this);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDownloadFinished(Download.this, done);
                }
            });
        }

        /**
         * Called once per buffer read, so the same percent can be posted many times.
         */
        void progress(final int percent) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Updates from a download that was cancelled, or replaced by a newer one for
                    // the same book, are dropped.
                    if (downloads.get(book.bookID) == Download.this) {
                        book.progress = percent;
                        if (ProductDescriptionActivity.activityOpen) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("BookID", book.bookID);
                            data.put("Progress", "" + percent);
                            ProductDescriptionActivity.updateProductDownloadProgress(data);
                        }
                    }
                }
            });
        }
    }

    /** Saves what the address answers in the file; false when it fails or the download is cancelled. */
    public static boolean fetch(String address, File file, Download download) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Any answer other than 200 counts as a failure, and no file has been created at this
            // point.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server gives no length, and then no progress is reported.
            long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // A cancel is noticed between buffers. Returning here still closes both
                    // streams in the finally block and leaves the partial file for the caller to
                    // delete.
                    if (download != null && download.cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (download != null && total > 0) {
                        // The percent of bytes received: 4096 of 16384 gives 25. The long
                        // arithmetic keeps read * 100 from overflowing an int on large files.
                        download.progress((int) (read * 100 / total));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // Reached only when the stream ends. A null download, as for themes, means no progress
            // reports and no cancel.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Unpacks the zip file into the folder, then deletes the zip file. */
    public static boolean unzip(File zipFile, File folder) {
        try {
            ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zipFile));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Each entry is written under folder at its own relative name.
                    File file = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parent folders are made for files whose folder entry is missing or comes
                    // later in the zip.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The zip is deleted whether extraction worked or not, so a failed unzip leaves only
            // the partly filled folder.
            zipFile.delete();
        }
    }

    private void onDownloadFinished(Download download, boolean done) {
        final BookData book = download.book;
        // A download that is no longer registered, because it was cancelled or replaced, only has
        // its zip deleted.
        if (downloads.get(book.bookID) != download) {
            download.zipFile.delete();
            return;
        }
        downloads.remove(book.bookID);
        AppConstants.productDownloads.remove(book.bookID);
        // On failure the partial zip is removed and the book is saved as it stands; an error
        // dialog is shown and the details button is set back to DOWNLOAD.
        if (!done) {
            download.zipFile.delete();
            dbHelper.updateProduct(book, false);
            if (ProductDescriptionActivity.activityOpen && book.bookID.equals(ProductDescriptionActivity.bd.bookID)) {
                ProductDescriptionActivity.progressBarTextview.setText("DOWNLOAD");
            }
            UIUtil.showAlertDialog(activity(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.error_download), null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
            libraryFragment.refreshAdapter();
            return;
        }
        // The grid item stays disabled from here until onThemeReady, or a failed extraction,
        // enables it again.
        AppConstants.bookIDGridItemDisable.add(book.bookID);
        ProductDescriptionActivity.isExtractingText = true;
        if (ProductDescriptionActivity.activityOpen) {
            ProductDescriptionActivity.hideProductDownloadProgressBar(book.bookID, true);
        }
        libraryFragment.refreshAdapter();
        final File zipFile = download.zipFile;
        new Thread() {
            @Override
            public void run() {
                // Extraction runs on its own thread into the book's content folder, and unzip
                // deletes the zip whatever the outcome.
                final boolean extracted = unzip(zipFile, new File(getContentPath(book.bookID)));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtracted(book, extracted);
                    }
                });
            }
        }.start();
    }

    private void onExtracted(final BookData book, boolean extracted) {
        ProductDescriptionActivity.isExtractingText = false;
        if (!extracted) {
            AppConstants.bookIDGridItemDisable.remove(book.bookID);
            // A partly extracted folder is removed and progress is set back to -1.
            delete(new File(getContentPath(book.bookID)));
            book.progress = -1;
            dbHelper.updateProduct(book, false);
            UIUtil.showAlertDialog(activity(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.error_download), null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
            libraryFragment.refreshAdapter();
            return;
        }
        // Setting the local path marks the book as on the device, so from now on a tap opens it.
        book.productLocalPath = getContentPath(book.bookID);
        book.setProductExtracted("TRUE");
        // The new version becomes current only now, after a successful extraction.
        if (book.newContentVersion != null && !book.newContentVersion.equals("")) {
            book.contentVersion = book.newContentVersion;
        }
        book.progress = 100;
        book.lastModified = new Date();
        dbHelper.updateProduct(book, false);
        ProductDescriptionActivity.isFinalizingText = true;
        if (ProductDescriptionActivity.activityOpen) {
            ProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(book);
        }
        final File themeFolder = new File(getThemePath(book.readerThemeId));
        // This reads as id 0, or (folder present and version current). Theme 5 at version 2
        // against a new version 3 is downloaded again even when its folder exists.
        if (book.readerThemeId == 0 || themeFolder.isDirectory() && book.readerThemeVersion >= book.readerThemeNewVersion) {
            onThemeReady(book, true);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                File zipFile = new File(themeFolder.getPath() + ".zip");
                // Because of &&, unzip runs only when fetch worked; a theme download has no
                // Download object, so it shows no progress and can't be cancelled.
                final boolean done = fetch(urls().URL_READER_THEME_DOWNLOAD + book.readerThemeId, zipFile, null) && unzip(zipFile, themeFolder);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            // The theme version is stored only when the theme unpacked, so a
                            // failure is tried again at the book's next download.
                            book.readerThemeVersion = book.readerThemeNewVersion;
                            dbHelper.updateProduct(book, false);
                        }
                        onThemeReady(book, done);
                    }
                });
            }
        }.start();
    }

    private void onThemeReady(BookData book, boolean themeDownloaded) {
        // This flag tells the details screen whether the theme is in place.
        ProductDescriptionActivity.themeDownloaded = themeDownloaded;
        ProductDescriptionActivity.isFinalizingText = false;
        AppConstants.bookIDGridItemDisable.remove(book.bookID);
        // DOWNLOADED is reported whatever the theme result was, once the content is extracted.
        reportStatus(book, "DOWNLOADED");
        if (ProductDescriptionActivity.activityOpen) {
            ProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(book);
        }
        libraryFragment.refreshAdapter();
    }

    /** WS 26: tells the server what the device holds of a product. */
    private void reportStatus(BookData book, String status) {
        ProductRequest request = new ProductRequest();
        request.object.productId = book.bookID;
        request.object.status = status;
        request.object.contentVersion = book.contentVersion;
        // No listener is given, so the server's answer is not used.
        WebManager.getService(StaticWebConstants.WS_CODE_BOOK_DOWNLOAD_STATUS, null).getData(request);
    }

    /** WS 8: the key of encrypted content. Without one (the server gives none) the content is read as it comes. */
    private void requestContentKey(final BookData book) {
        ProductRequest request = new ProductRequest();
        request.object.productId = book.bookID;
        WebManager.getService(StaticWebConstants.WS_CODE_GET_AES_KEY, new Reply() {
            @Override
            public void onServiceSuccess(MasterResponse response, int taskCode) {
                StatusResponse status = (StatusResponse) response;
                // Only a 200 code stores the key, taken from the message field; any other code
                // leaves the book's key as it was.
                if (status.innerObjects.code == 200) {
                    book.contentAesKey = status.innerObjects.message;
                    dbHelper.updateProduct(book, false);
                }
            }
        }).getData(request);
    }

    /* Web products and folders. */

    private void launch(String title, String url) {
        activity().startActivity(new Intent(activity(), ProductLaunchActivity.class).putExtra("url", url).putExtra("title", title));
    }

    /**
     * An LTI tool opens once the user has an account at its provider: WS 21 looks it up, and WS 22
     * makes one the first time.
     */
    public void onLTIClick(String bookID) {
        final BookData book = AppConstants.bookDataDictionary.get(bookID);
        final ProductRequest request = new ProductRequest();
        request.object.productId = bookID;
        request.object.launchToolId = book.launchToolId;
        WebManager.getService(StaticWebConstants.WS_CODE_GET_USER_PROVIDER_INFO, new Reply() {
            @Override
            public void onServiceSuccess(MasterResponse response, int taskCode) {
                // When WS 21 answers with a code other than 200, WS 22 runs with this same
                // listener. Its reply carries WS 22's task code, so it goes to the launch branch.
                // A WS 21 answer of 200 launches at once.
                if (taskCode == StaticWebConstants.WS_CODE_GET_USER_PROVIDER_INFO && ((StatusResponse) response).innerObjects.code != 200) {
                    WebManager.getService(StaticWebConstants.WS_CODE_SAVE_USER_PROVIDER_INFO, this).getData(request);
                } else {
                    launch(book.bookName, urls().URL_LTI_TOOL_LAUNCH + book.bookID + "&token=" + token());
                }
            }
        }).getData(request);
    }

    public void onLinkClick(String name, String url) {
        launch(name, url);
    }

    public void onFolderClick(String name, String bookID) {
        // Folders open inside the library itself, not in a new screen.
        libraryFragment.openFolder(bookID, name);
    }

    public void onPssPssxClick(String bookID) {
        // Opens the same external launch address as an EXT_RESOURCE product.
        launch(AppConstants.bookDataDictionary.get(bookID).bookName, urls().EXT_RESOURCE_LAUNCH_PATH + "?productId=" + bookID + "&token=" + token());
    }

    /** A service's reply: what a call does with it; an error is shown to the user. */
    private abstract class Reply implements WebServiceListener {
        @Override
        public void onServiceError(String message, int taskCode, int errorCode) {
            // Any service error is shown with the server's message; begin and validation events
            // are ignored.
            UIUtil.showAlertDialog(activity(), -1, AppUtil.getStringResourceByName(R.string.app_name), message,
                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        }

        @Override
        public void onServiceBegin(int taskCode) {
        }

        @Override
        public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        }
    }
}
