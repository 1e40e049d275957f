/*
 * Collects the reader's shared keys, request codes, list indices, label strings and help-screen
 * names as static fields, along with a few mutable static flags that any class can read or change
 * at runtime. The external storage path is built once, when the class is first loaded, from the
 * external storage root and the app package name, so MagicBoxApp.appContext must already be set
 * before any field of this class is first touched.
 */
package com.telraria.magicbox.reader.constants;

import android.os.Environment;

import com.telraria.magicbox.application.MagicBoxApp;

public class ReaderConstants {


    /**
     * These three setting keys match by name the three boolean flags below, which hold each
     * setting's current value.
     */
    public static final String KEY_HOTSPOTS = "Hotspots";
    public static final String KEY_TURNPAGE = "TurnPage";
    public static final String KEY_HIGHLIGHTWORD = "HighlightWord";
    // SMIL Constants
    public static boolean isShowHotspots = true;
    /**
     * Non-final and true by default, so a change made by any class is seen app-wide until the
     * process restarts.
     */
    public static boolean isTurnPageAutoSMIL = true;
    public static boolean isHighlightWordSMIL = true;

    // external memory path variable
    public static String basePackagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName();

    // Extra for Reader Settings
    public static final int KEY_READER_SETTING = 3;

    /**
     * Starts false and is not final, so callers can set and read it as a shared one-shot marker.
     */
    public static boolean INITIALIZE_FIRST_TIME_OF_SETTING = false;

    // Extra for Dictionary Search
    public static final int KEY_DEFINE = 300;
    /**
     * Dictionary-search action codes run in steps of 100, from highlight (100) to Wikipedia (600),
     * so each action has a distinct value.
     */
    public static final int KEY_NOTES = 200;
    public static final int KEY_HIGHLIGHT = 100;
    public static final int KEY_GOOGLE = 500;
    public static final int KEY_WIKIPEDIA = 600;
    public static final int KEY_READ = 400;

    // Web Sources
    public static final String KEY_URL_DEFINE = "https://en.wiktionary.org/w/index.php?title=";
    /**
     * Each web source ends at the point where a search term or page title would follow, such as
     * after "q=" or "/wiki/".
     */
    public static final String KEY_URL_GOOGLE = "https://www.google.co.in/search?q=";
    public static final String KEY_URL_WIKIPEDIA = "https://en.wikipedia.org/wiki/";

    //-----------------Reader internal accordion ---------

    public static final int TOC = 0;
    /**
     * Accordion panel indices run without gaps from 0 (TOC) to 7 (settings).
     */
    public static final int BOOKMARKS = 1;
    public static final int HIGHLIGHTS = 2;
    public static final int NOTES = 3;
    public static final int NUCLEI = 4;
    public static final int SEARCH = 5;
    public static final int RESOURCES = 6;
    public static final int SETTINGS = 7;

    public static final String TEXT_COLLABORATIONS = "Collaborations";

    /**
     * ASSESSMENTS holds 0, the same value as TOC above.
     */
    public static final int ASSESSMENTS = 0;
    public static final String TEXT_ASSESSMENTS = "Assessment";
    public static final String TEXT_BOOKMARKS = "Bookmarks";
    public static final String TEXT_HIGHLIGHTS = "Highlights";
    public static final String TEXT_NOTES = "Notes";

    //-----------------Resources Selection-------------------------------

    public static final String TEXT_AUDIO = "Audio";
    public static final String TEXT_ANIMATION = "Animation";
    public static final String TEXT_VIDEO = "Video";
    public static final String TEXT_IMAGE = "Image";
    public static final String TEXT_WEBLINK = "Web Link";
    public static final String TEXT_TEXT = "Text";
    public static final String TEXT_DOCUMENT = "Document";
    /**
     * Resource type codes run from 1 to 7, but not in the order of the labels above; for example,
     * image is 2 and audio is 3.
     */
    public static final int AUDIO = 3;
    public static final int ANIMATION = 6;
    public static final int VIDEO = 4;
    public static final int IMAGE = 2;
    public static final int TEXT = 1;
    public static final int DOCUMENT = 5;
    public static final int WEBLINK = 7;

    //---------------------Product Resources Launch URLs ---------

    public static final String KEY_LAUNCH_URL = "URL";

    /**
     * Product resource launch codes run from 102 to 106, a range apart from the other code groups
     * in this class.
     */
    public static final int PRODUCT_RES_AUDIO = 102;
    public static final int PRODUCT_RES_VIDEO = 103;
    public static final int PRODUCT_RES_URL = 104;
    public static final int PRODUCT_RES_LOCAL_FILE_URL = 105;
    public static final int PRODUCT_RES_ANIMATION = 106;


    //----------Local Help Screens id --------------------------------------------------------------

    public static String Help_TOC = "Contents";
    /**
     * Help screen names are non-final statics, so code can reassign them at runtime.
     */
    public static String Help_Thumbnail = "All Pages";
    public static String Help_Resources = "Resources";
    public static String Help_Assessments = "Assessments";
    public static String Help_Collaboration = "Collaboration";

    public static String Help_On_Page_Bookmark = "On Page Bookmark";
    public static String Help_Go_To_Page = "Go To Page";
    public static String Help_My_Notes = "My Notes";
    /**
     * Read-aloud has two help entries, told apart only by the trailing digit: text-to-speech is
     * "Read Aloud2" and the SMIL one is "Read Aloud1".
     */
    public static String Help_TTS = "Read Aloud2";
    public static String Help_Search = "Search";
    public static String Help_Settings = "Settings";

    public static String Help_On_Tap_Note = "Add Note";
    public static String Help_SMIL = "Read Aloud1";

    public static String Help_Text_Selection_Highlight = "Highlight";
    public static String Help_Text_Selection_Notes = "Note";
    public static String Help_Text_Selection_Define = "Define";
    public static String Help_Text_Selection_Google = "Google";
    public static String Help_Text_Selection_Wiki = "Wikipedia";
    public static String Help_Text_Selection_Read = "Read";
    public static String Help_Record_Audio = "Record Audio";

    public static String Help_Drawing_Tool = "Drawing Tool";
    public static String Help_Drawing_Pen_Tool = "Pen Tool";
    public static String Help_Drawing_Highlighter_Tool = "Highlighter";
    public static String Help_Drawing_Eraser_Tool = "Eraser";
    public static String Help_Drawing_Erase_Drag_Tool = "Erase Drag";
    public static String Help_Drawing_Erase_All_Tool = "Erase All";
}
