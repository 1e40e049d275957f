/*
 * Static helpers used across the app: version and device queries, resource lookups, text escaping,
 * reading text files from assets or storage, and building the reading-analytics page address from
 * the stored login and tenant details. Most of them reach the app through MagicBoxApp.appContext,
 * so it has to be set first. askToDownloadApp is the only instance method; it shows a dialog whose
 * yes button opens a store search.
 */
package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

public class AppUtil {

    private static final String ASSET_URL = "file:///android_asset/";

    private static AppUtil appUtil;

    /**
     * The shared instance is needed only for askToDownloadApp, the one method here that is not
     * static.
     */
    public static AppUtil getAppUtilInstance(Context context) {
        if (appUtil == null) {
            appUtil = new AppUtil();
        }
        return appUtil;
    }

    public static String getAppVersionName() {
        try {
            // Gives this package's versionName, or an empty string rather than null if the package
            // lookup fails.
            return MagicBoxApp.appContext.getPackageManager().getPackageInfo(MagicBoxApp.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isStringEmpty(String value) {
        // Text made only of whitespace counts as empty; for example, "  " is empty.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isObjectEmpty(Object object) {
        // Any object whose toString is blank counts as empty, such as an empty StringBuilder.
        return object == null || object.toString().trim().length() == 0;
    }

    public static boolean isEqual(String first, String second) {
        // Handles null: two nulls are equal, but a null and any string are not.
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isInternetAvailableOnDevice() {
        ConnectivityManager cm = (ConnectivityManager) MagicBoxApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service, or no active network, makes the result false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getStringResourceByName(int resId) {
        return MagicBoxApp.appContext.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(MagicBoxApp.appContext, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(MagicBoxApp.appContext, resId);
    }

    public static Bitmap getBitmapFromDrawable(int resId) {
        return BitmapFactory.decodeResource(MagicBoxApp.appContext.getResources(), resId);
    }

    public static void loadBitmapAsynchronously(ImageView imageView, Button button, String path) {
        UIUtil.loadBitmapAsynchronously(imageView, button, path);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi divided by 160 gives the scale; on a 480 dpi screen, 10 dp becomes 10 × 3 =
        // 30 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The screen's density bucket as a number: 1 ldpi, 2 mdpi, 3 hdpi, 4 xhdpi, 5 xxhdpi, 6 xxxhdpi.
     */
    public static String getDeviceDensityId() {
        int dpi = MagicBoxApp.appContext.getResources().getDisplayMetrics().densityDpi;
        int id;
        // Each bucket takes every dpi up to its own limit. A 280 dpi screen is above high (240)
        // but not above xhigh (320), so it gives "4"; anything above 480 gives "6".
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            id = 1;
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            id = 2;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            id = 3;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            id = 4;
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            id = 5;
        } else {
            id = 6;
        }
        return String.valueOf(id);
    }

    public static boolean isChromebookEnvironment() {
        return MagicBoxApp.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /** An id for a new note or statement: the user's guid and a random part. */
    public static String getTransactionId(String guid) {
        // For example, guid "abc" gives "abc-" followed by a random 36-character UUID, so each id
        // is new and still shows which user made it.
        return guid + "-" + UUID.randomUUID().toString();
    }

    public static String wifiIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /** Doubles single quotes, so that the text can stand inside a quoted SQL string. */
    public static String getDBOptimizedString(String text) {
        // For example, O'Neil becomes O''Neil; null stays null.
        return text == null ? null : text.replace("'", "''");
    }

    public static String getXMLEscapedString(String text) {
        if (text == null) {
            return null;
        }
        // The & is replaced first so that the ampersands added by the later replacements are not
        // escaped a second time; for example, a<b becomes a&lt;b.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The part of a content path after the book's OPS or OEBPS folder. */
    public static String getPathAfterOPS(boolean isOPSFolder, String path) {
        String folder = isOPSFolder ? "OPS/" : "OEBPS/";
        // For example, "book/OEBPS/Text/ch1.xhtml" with isOPSFolder false gives "Text/ch1.xhtml".
        // The first match of the folder is used, and a path without the folder comes back
        // unchanged.
        int index = path.indexOf(folder);
        return index >= 0 ? path.substring(index + folder.length()) : path;
    }

    /** Reads a text file; a file:///android_asset/ address is read from the app's assets. */
    public static String readFileData(String path) throws IOException {
        InputStream in = path.startsWith(ASSET_URL)
                ? MagicBoxApp.appContext.getAssets().open(path.substring(ASSET_URL.length()))
                : new FileInputStream(path);
        return readStream(in);
    }

    /** Reads a text file from storage; null when it can't be read. */
    public static String getStringFromSDCard(String path) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // gives null.
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        // The bytes are always decoded as UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so every line gets "\n", the last one included,
                // and \r\n endings become \n.
                text.append(line).append('\n');
            }
        } finally {
            // Closing the reader also closes the stream it was given, even when reading throws.
            reader.close();
        }
        return text.toString();
    }

    /** The reading-analytics page for a book, with the user's and the device's details. */
    public static String getTinCanHTMLURL(String bookType, String productID, String bookName, String ipAddress) throws PackageManager.NameNotFoundException {
        Context context = MagicBoxApp.appContext;
        return ASSET_URL + "tincan/index.html?userType=" + MagicBoxApp.loginDetails.getGuid()
                + "&ipAddress=" + ipAddress.replace(".", "DOT") + "&actionType=" + productID + "&appName=" + bookName
                + "&deviceType=" + bookType + "&userName=" + PersistenceManager.getLoginDetails("userName") + "&isNative=true"
                + "&url=" + MagicBoxApp.getAppInstance().getWebConstantInstance().URL_TIN_CAN_WEB_SERVICE
                + "&tenant=" + PersistenceManager.getTenantDetails("tenantName") + "&deviceName=" + AppConstants.DEVICE_NAME
                + "&OsVersion=" + AppConstants.OS_VERSION
                + "&appVersion=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** Offers the store page of an app that opens the file: a PDF reader or an office app. */
    public void askToDownloadApp(final Activity activity, boolean isPdf) {
        // Picks the words used in the store search.
        final String query = isPdf ? "pdf reader" : "office documents";
        // The title is the app name. The yes listener opens the store search, and the no listener
        // only closes the dialog.
        UIUtil.showAlertDialog(activity, -1, activity.getString(R.string.app_name), activity.getString(R.string.alert_no_app_to_open),
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        UIUtil.dismissDialog();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query))));
                        } catch (ActivityNotFoundException e) {
                            UIUtil.showToast(R.string.alert_no_app_to_open);
                        }
                    }
                }, activity.getString(R.string.text_yes),
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        UIUtil.dismissDialog();
                    }
                }, activity.getString(R.string.text_no), null, null, false);
    }
}
