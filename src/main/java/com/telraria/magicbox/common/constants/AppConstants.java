package com.telraria.magicbox.common.constants;

import android.os.Build;

import com.telraria.magicbox.common.database.BookData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The app's constants, and the state shared between the library, the download and the reader.
 */
public class AppConstants {

    public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss.SSS";

    public static final String DEVICE_NAME = Build.MANUFACTURER + " " + Build.MODEL;
    public static final String OS_VERSION = Build.VERSION.RELEASE;

    public static final String CUSTOMER_NAME = "MagicBox";

    public static final String pngExtension = ".png";

    /** The privacy policy page that PrivacyPolicyActivity loads. */
    public static String privacyPolicyLink = "file:///android_asset/html/privacy_policy.html";

    /** Where the library's covers are kept: set by MagicBoxApp from the app's files folder. */
    public static String productThumbnailLibraryPath;

    public static boolean isAppUpgrade = false;
    public static boolean isLoginDetailsPresent = false;
    public static boolean isCampionSSOUser = false;
    public static String LOGIN_PASSWORD;

    /** Books, by id, as the library last loaded them. */
    public static HashMap<String, BookData> bookDataDictionary = new HashMap<>();
    /** Ids of the books being downloaded. */
    public static ArrayList<String> productDownloads = new ArrayList<>();
    /** Ids of the books whose details screen shows the download progress. */
    public static ArrayList<String> viewIds = new ArrayList<>();
    /** Ids of the books being extracted, whose rows are disabled meanwhile. */
    public static ArrayList<String> bookIDGridItemDisable = new ArrayList<>();
    /** Ids of the books selected for archiving. */
    public static LinkedHashSet<String> selectionLinkedHashSet = new LinkedHashSet<>();

    /** The reader's current search text. */
    public static String readerSearchString = "";
    public static boolean isResetClicked = false;
}
