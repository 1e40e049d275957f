/*
 * Builds the HTML strings that the reader's WebViews load. For fixed-layout books it builds host
 * pages for one page or a two-page spread, where each empty iframe calls loadPage1 or loadPage2
 * with its 1-based page number when it loads. getPage1HTML and getPage2HTML then build the left
 * and right page documents: they insert support scripts, rewrite content notes, and add assessment
 * and quiz hotspot icons. For reflowable books it wraps the current chapter in column and margin
 * divs and applies the user's colours and font size. All output depends on shared state: fields of
 * ReaderLaunchActivity, the tenant collaboration flag and ReaderConstants.isShowHotspots.
 * resetContentNotes also registers note data on the activity's current fragment as a side effect.
 */
package com.telraria.magicbox.reader.managers;

import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.handlers.ContentNotesHTMLHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.utils.ThumbnailUtilities;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has only static members and holds no per-instance state, so every builder reads what it needs
 * from the activity and fragment passed in.
 */
public class HTMLPageCreator {


    /**
     * Added to the head of each page document. It loads jQuery from the app assets and runs on
     * document ready. Links whose href contains "http" open in a new target, but links containing
     * "simulation" get an empty target; that check runs second, so an href containing both ends
     * with an empty target. An anchor whose onclick holds window.open(' and whose href holds
     * void(0) gets the quoted URL as its href, and its click handler is removed. Each div with a
     * data-toggle attribute also calls parent.disableBars() when clicked.
     */
    public static String onClickRemovalScript = "<script src='file:///android_asset/Support/jquery.min.js'></script>" +
            "<script>\n" +
            "$(document).ready(function(){\n" +
            "   var aTag = $('a');\n" +
            "   for(var i=0; i<aTag.length;i++){\n" +
            "     var onclk = $(aTag[i]).attr('onclick');\n" +
            "var hrf = $(aTag[i]).attr('href');\n" +

            "$(aTag[i]).each(function() {\n" +
            "    if (this.href.indexOf('http') != -1) {\n" +
            "        $(aTag[i]).attr('target', '_blank');\n" +
            "    }\n" +
            "    if (this.href.indexOf('simulation') != -1) {\n" +
            "        $(aTag[i]).attr('target', '');\n" +
            "    }\n" +

            "});\n" +

            " if(onclk != null) {if(onclk.includes(\"window.open(\") && hrf.includes(\"void(0)\")) {\n" +
            "     var splitted = onclk.split(\"window.open('\");\n" +
            "     $(aTag[i]).attr('href',splitted[1].split(\"')\")[0]);\n" +
            "    $(aTag[i]).attr('onclick','').unbind('click');\n" +
            "    }\n" +
            "}\n" +
            "   }\n" +
            "});\n" +
            "</script>" +
            "<script>\n" +
            "$(document).ready(function(){\n" +
            "   var divTag = $('div');\n" +
            "   for(var i=0; i<divTag.length;i++){\n" +
            "     var onclk = $(divTag[i]).attr('data-toggle');\n" +
            " if(onclk != null) {$(divTag[i]).each(function() {\n" +
            "   $(this).bind(\"click\", function () {\n" +
            "       parent.disableBars();\n" +
            "    });\n" +
            "});}\n" +
            "   }\n" +
            "});\n" +
            "</script>";

    /**
     * Any other pageViewMode value returns false, so that view uses a single page.
     */
    public static boolean isTwoPageView(ReaderLaunchActivity readerAct) {
        // Mode 2 always uses two pages. Mode 0 follows the device and uses two pages only when
        // the device is in landscape.
        return readerAct.pageViewMode == 2 || ((readerAct.pageViewMode == 0) && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE);

    }

    /**
     * Maps a page image name to its thumbnail path using the activity's ThumbnailUtilities folder
     * and extension. An empty name is returned unchanged.
     */
    public static String getScreenShotName(String strImageName, ReaderLaunchActivity readerAct) {
        if (strImageName.isEmpty()) {
            return strImageName;
        }
        // The regex matches one literal backslash, so every backslash is removed; for example a
        // name of pg\1.png becomes pg1.png.
        strImageName = strImageName.replaceAll("\\\\", "");
        ThumbnailUtilities thumbnailUtils = readerAct.getThumbNailUtils();
        // Only the part after the last dot is replaced, so a name like page.01.png keeps page.01
        // before the thumbnail extension. The name must contain a dot: with none, lastIndexOf
        // gives -1 and substring throws.
        String strThumbnailImageName = thumbnailUtils.getThumbNailFolderName() + strImageName.substring(0, strImageName.lastIndexOf(".")) + thumbnailUtils.getThumbNailExtension();
        return strThumbnailImageName;
    }

    /**
     * Builds the host document for one fixed-layout page. It holds a single hidden iframe with id
     * iframe plus the 1-based page number. On load, that iframe calls loadPage1 with the same
     * number, so getPage1HTML later fills it. When the body loads, loadMetaScaling sizes html,
     * body and iframe to the page's pixel size and adds a viewport meta tag. For example, a 1200
     * px wide window and a 600 px page give initial and minimum scale 2, with maximum scale 3.
     */
    public static String getSinglePageHTML(ReaderLaunchActivity readerAct, ReaderFragment readerFrag) {
        // Builds a file URL to the app's folder on external storage, where the collaboration
        // stylesheets and scripts are kept.
        String dataPrefix = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
        // When collaboration is visible, the native assets, the MainController body attributes,
        // the popup-loader element and the webviewLoaded call are added. When it is not, all of
        // them are left out.
        Boolean isCollabVisible = TenantSettingsManager.getInstance().isCollaborationVisible();

        // Only this flag decides whether AnnotationSupport.js is included. The other support
        // scripts are always loaded.
        Boolean isShowHotspots = ReaderConstants.isShowHotspots;

        String css_script = "<link rel='stylesheet' href='" + dataPrefix + "native/styles/native-vendor.css'/>" +
                "<link rel='stylesheet' href='" + dataPrefix + "native/styles/native.css'/>" +
                "<script src='" + dataPrefix + "native/scripts/native-vendor.js'></script>" +
                "<script src='" + dataPrefix + "native/scripts/native.js'></script>";
        // webviewLoaded receives the 1-based page number, which matches the iframe id and the
        // loadPage1 argument.
        String webview_script = "<script>webviewLoaded(" + (readerFrag.pageIndex + 1) + ");</script>";
        // The iframe starts with an empty src and is hidden both by the style rule and by its
        // inline style. On a Chromebook its scrolling attribute is yes; elsewhere it is no.
        String singlePageHTML = "<!DOCTYPE html> <html><head><script>function loadMetaScaling() {" +
                "var width = window.outerWidth;var height = window.outerHeight;console.log(width,'width',height);" +
                "var pageXScale = width/" + readerFrag.contentInfo.getPageWidth() + ";var pageYScale = height/" + readerFrag.contentInfo.getPageHeight() + ";" +
                "console.log(pageXScale,'Scale',pageYScale);document.getElementsByTagName('html')[0].style.width='" + readerFrag.contentInfo.getPageWidth() + "px';document.getElementsByTagName('html')[0].style.height='" + readerFrag.contentInfo.getPageHeight() + "px';" +
                "document.getElementsByTagName('body')[0].style.width='" + readerFrag.contentInfo.getPageWidth() + "px';document.getElementsByTagName('body')[0].style.height='" + readerFrag.contentInfo.getPageHeight() + "px';" +
                "document.getElementsByTagName('iframe')[0].style.width='" + readerFrag.contentInfo.getPageWidth() + "px';document.getElementsByTagName('iframe')[0].style.height='" + readerFrag.contentInfo.getPageHeight() + "px';var meta = " +
                "document.createElement('meta');meta.setAttribute('name', 'viewport');meta.setAttribute('content', 'initial-scale='+pageXScale+', width=device-width, height= device-height, " +
                "minimum-scale='+pageXScale+', maximum-scale=3');document.getElementsByTagName('head')[0].appendChild(meta);" +
                "}</script>" +
                "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>" +
                (!isShowHotspots ? "" : "<script src='file:///android_asset/Support/AnnotationSupport.js'></script>") +
                "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +
                "<script src='file:///android_asset/Support/SMILSupport.js'></script>" +
                "<script src='file:///android_asset/Support/DrawingToolSupportSingle.js'></script>" +

                (!isCollabVisible ? "" : css_script) +
                "<style>html{width:100%; height:100%; position:absolute;}body{margin:0px; padding:0px; width:100%; height:100%;}iframe{margin:0px; padding:0px;  width:100%; height:100%;  visibility: hidden;} </style></head>" +
                (!isCollabVisible ? "<body onload=\"loadMetaScaling()\">" : "<body onload=\"loadMetaScaling()\" ng-controller='MainController as main'><popup-loader></popup-loader>") +
                "<iframe src=\"\" onload=\"loadPage1(" + (readerFrag.pageIndex + 1) + ")\" id=\"iframe" + (readerFrag.pageIndex + 1) + "\" frameBorder=\"0\" allowfullscreen scrolling=\"" + (AppUtil.isChromebookEnvironment() ? "yes" : "no") + "\" style=\"visibility: hidden;\"> </iframe>" +
                (!isCollabVisible ? "" : webview_script) +
                "</body></html>";
        return singlePageHTML;




    }

    /**
     * Returns the fragment's left-page HTML as a complete document instead of a host page. The
     * method rewrites content notes, adds the support scripts before </head> and adds a bodyLoaded
     * call before </body>. It then clips the body inside a div of the page's exact size.
     * bodyLoaded calls neatPageLoaded with the 1-based page number and a multiplier of 1.
     */
    public static String getNeatPageHTML(ReaderLaunchActivity readerAct, ReaderFragment readerFrag) {

        String content = readerFrag.contentInfo.getHtmlContent();
        // Besides rewriting the HTML, this call adds the found note data to the activity's current
        // fragment.
        content = resetContentNotes(content, readerAct);


        String dataPrefix = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";

        String css_script = "<link rel='stylesheet' href='" + dataPrefix + "native/styles/native-vendor.css'/>" +
                "<link rel='stylesheet' href='" + dataPrefix + "native/styles/native.css'/>" +
                "<script src='" + dataPrefix + "native/scripts/native-vendor.js'></script>" +
                "<script src='" + dataPrefix + "native/scripts/native.js'></script>";
        // String.replace changes every occurrence and needs the exact text class="trn_link". Such
        // links get a blank target. Unlike the host pages, AnnotationSupport.js is added here
        // whatever the hotspots flag says.
        content = content.replace("class=\"trn_link\"", "class=\"trn_link\" target=\"_blank\" ")
                .replace("</head>", "<script>function bodyLoaded(){neatPageLoaded(" + (readerFrag.pageIndex + 1) + ",1);}\n" +
                        "function contentNoteHandler(id){ parent.contentNoteHandler(id);}</script>\n" +
                        "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>" +
                        "<script src='file:///android_asset/Support/AnnotationSupport.js'></script>" +
                        "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                        "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +
                        "<script src='file:///android_asset/Support/SMILSupport.js'></script>" +
                        "<script src='file:///android_asset/Support/DrawingToolSupportSingle.js'></script>" +
                        (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : css_script) + onClickRemovalScript + "</head>").
                replace("</body>", "<script>bodyLoaded();</script></body>");
        // overflow:hidden clips anything drawn outside the page's pixel width and height.
        String htmlString = "<div style=\"overflow:hidden; width:" + readerFrag.contentInfo.getPageWidth() +
                "px; height:" + readerFrag.contentInfo.getPageHeight() + "px; padding: 0px;  " +
                "margin: 0px;\">";
        // The non-greedy pattern takes the body attributes as $1 and everything up to the first
        // </body> as $2, and [\s\S] lets both span newlines. The bodyLoaded script added above
        // ends up inside the new div. The replacement adds a space, so <body class='p'> becomes
        // <body  class='p'>.
        content = content.replaceAll("<body([\\s\\S]*?)>([\\s\\S]*?)(</body>)", "<body $1>" + htmlString + "$2</div></body>");
        return content;

    }

    /**
     * Wraps the current fragment's reflowable chapter for display. It inserts scripts, a viewport
     * and styles before </head> and puts the body content inside two nested divs:
     * setColumnDimensions around setMarginAndFont. It also adds a parent.chapterLoaded() call
     * right after </body>.
     */
    public static String getReflowableChapterHTML(ReaderLaunchActivity readerAct) {
        ReaderFragment readerfrag = readerAct.getCurrentFragment();
        // These defaults, black text on a white background, stay in place unless the user settings
        // supply both colours.
        String fgColor = "#000000", bgColor = "#FFFFFF";
        String htmlContent;
        String wrapped_html;
        Boolean isShowHotspots = ReaderConstants.isShowHotspots;
        String annotation_script = "<script src='file:///android_asset/Support/AnnotationSupport.js'></script>";

        // Both colours are replaced together, and only when the background colour is a String and
        // the text colour is non-empty.
        if (readerAct.userSettingInfo.getBGColor() instanceof String && readerAct.userSettingInfo.getTextColor().length() > 0) {
            fgColor = readerAct.userSettingInfo.getTextColor();
            bgColor = readerAct.userSettingInfo.getBGColor();
        }
        Log.d("HTMLPageCreator", "selected bgColor :" + bgColor + "and textColor :" + fgColor + "in HTMLPageCreator");
        String cssContent = "<style>body{ color : " + fgColor + "; background-color: " + bgColor + "; }</style>";
        // The viewport disables user zoom. The two setMarginAndFont rules combine into 30 px side
        // margins, a 20 px top margin and 20 px padding, and the column gap is zero.
        String headContent = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>" +
                "<style type=\"text/css\">#setMarginAndFont{margin-left:30px;margin-right:30px;margin-top:20px;} body{margin:0px !important; padding:0px !important; text-align:justify;} #setColumnDimensions{ -webkit-column-gap: 0px; -moz-column-gap: 0px; column-gap: 0px; margin-top:20px;} #setMarginAndFont{padding:20px; word-wrap:break-word}</style>" + cssContent;

        // The font size is used in em units, so a stored value of 1.5 gives the chapter text
        // 1.5em.
        if (readerAct.userSettingInfo.getFontSize() != null && readerAct.userSettingInfo.getFontSize().length() > 0) {
            Log.i("HTMLPageCreator", "readerAct.userSettingInfo.getFontSize().length().." + readerAct.userSettingInfo.getFontSize().length());
            String defaultFontStyle = "<style>#setMarginAndFont { font-size : " + readerAct.userSettingInfo.getFontSize() + "em;}</style>";
            headContent = headContent + defaultFontStyle;
        }

        // The scripts are put in front of the styles, so they load first inside head.
        // ReflowableSupport.js takes the place of the fixed-layout and drawing scripts.
        headContent = "<script src='file:///android_asset/Support/ReflowableSupport.js'></script>" +
                (!isShowHotspots ? "" : annotation_script) +
                "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +

                "<script src='file:///android_asset/Support/SMILSupport.js'></script>" + headContent;

        htmlContent = readerfrag.contentInfo.getHtmlContent().replace("</head>", headContent + "</head>");
        StringBuffer bodyContent = new StringBuffer();

        // The search is done on a lowercase copy so that <BODY is found as well. The document must
        // contain a body tag, or indexOf returns -1 and substring throws.
        int indexofbody = htmlContent.toLowerCase().indexOf("<body");
        bodyContent.append(htmlContent.substring(0, indexofbody));
        String strTemp = htmlContent.substring(indexofbody, htmlContent.length());
        // The first > after <body ends the opening tag, so the tag's attributes are kept whole.
        int indexofbodyopeningTagEnd = strTemp.indexOf(">");
        bodyContent.append(strTemp.substring(0, indexofbodyopeningTagEnd + 1));
        // The prefix was copied without change, so its length is also the position in htmlContent
        // right after the opening tag. For example, if that tag ends at 120, the content from 120
        // onward follows the wrapper divs.
        int length = bodyContent.length();
        bodyContent.append("<div id=\"setColumnDimensions\" class=\"anno2\"><div id=\"setMarginAndFont\" class=\"anno2\">");
        bodyContent.append(htmlContent.substring(length, htmlContent.length()));
        // Only a lowercase </body> is matched. Both wrapper divs are closed there, and
        // chapterLoaded is placed after the body.
        wrapped_html = bodyContent.toString().replace("</body>", "</div></div></body><script>parent.chapterLoaded();</script>");

        return wrapped_html;
    }

    /**
     * Builds the host document for a two-page spread. mainDiv holds leftDiv and rightDiv, each
     * with an empty iframe. The left iframe calls loadPage1 with pageIndex + 1 and the right one
     * calls loadPage2 with pageIndex + 2, to be filled by getPage1HTML and getPage2HTML.
     */
    public static String getTwoPageHTML(ReaderLaunchActivity readerAct, ReaderFragment readerFrag) {

        String dataPrefix = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
        String css_script = "<link rel='stylesheet' href='" + dataPrefix + "native/styles/native-vendor.css'/>" +
                "<link rel='stylesheet' href='" + dataPrefix + "native/styles/native.css'/>" +
                "<script src='" + dataPrefix + "native/scripts/native-vendor.js'></script>" +
                "<script src='" + dataPrefix + "native/scripts/native.js'></script>";
        Boolean isShowHotspots = ReaderConstants.isShowHotspots;
        String annotation_script = "<script src='file:///android_asset/Support/AnnotationSupport.js'></script>";
        String twoPageHTML;
        String body_Tag = "<body onload=\"loadMetaScaling()\" ng-controller='MainController as main'><popup-loader></popup-loader>";
        int width;
        int height;
        // If the spread has no left page, the page size comes from the right page. The int cast
        // drops any fraction.
        if (readerFrag.contentInfo != null) {
            width = (int) readerFrag.contentInfo.getPageWidth();
            height = (int) readerFrag.contentInfo.getPageHeight();
        } else {
            width = (int) readerFrag.contentInfo2.getPageWidth();
            height = (int) readerFrag.contentInfo2.getPageHeight();
        }
        String webview_script = "<script>webviewLoaded(" + (readerFrag.pageIndex + 1) + ");</script>";
        // loadMetaScaling gives each page half the window width and lowers the scale by 1 percent.
        // For example, a 2048 px window and a 1000 px page give 1024 / 1000 * 0.99 = 1.01376.
        // html, body and mainDiv become 2000 px wide and each iframe 1000 px. The body tag chosen
        // by the collaboration flag is followed by a second body tag with a hidden-visibility
        // style.
        twoPageHTML = "<!DOCTYPE html> <html><head>" +
                "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>" +
                (!isShowHotspots ? "" : annotation_script) +
                "<script src='file:///android_asset/Support/CFISupport.js'></script>" +
                "<script src='file:///android_asset/Support/SearchSupport.js'></script>" +
                "<script src='file:///android_asset/Support/SMILSupport.js'></script>" +
                "<script src='file:///android_asset/Support/DrawingToolSupportTwo.js'></script>" +
                "<script>function loadMetaScaling() {var width = window.outerWidth/2;" +
                "var height = window.outerHeight;console.log(width,'width',height);" +
                "var pageXScale = width/" + width + ";pageXScale = 0.99*pageXScale;var pageYScale = height/" + height + ";" +
                "console.log(pageXScale,'Scale',pageYScale);" +
                "document.getElementsByTagName('html')[0].style.width='" + (width * 2) + "px';document.getElementsByTagName('html')[0].style.height='" + height + "px';" +
                "document.getElementsByTagName('body')[0].style.width='" + (width * 2) + "px';document.getElementsByTagName('body')[0].style.height='" + height + "px';" +
                "document.getElementsByTagName('iframe')[0].style.width='" + width + "px';document.getElementsByTagName('iframe')[0].style.height='" + height + "px';" +
                "document.getElementsByTagName('iframe')[1].style.width='" + width + "px';document.getElementsByTagName('iframe')[1].style.height='" + height + "px';" +
                "document.getElementById('mainDiv').style.width='" + (width * 2) + "px';document.getElementById('mainDiv').style.height='" + height + "px';" +
                "document.getElementById('leftDiv').style.width='50%';document.getElementById('leftDiv').style.height='" + height + "px';" +
                "document.getElementById('rightDiv').style.width='50%';document.getElementById('rightDiv').style.height='" + height + "px';" +
                "var meta = document.createElement('meta');meta.setAttribute('name', 'viewport');meta.setAttribute('content', 'initial-scale='+pageXScale+', width=device-width, height= device-height, " +
                "minimum-scale='+pageXScale+', maximum-scale=3');document.getElementsByTagName('head')[0].appendChild(meta);}</script>" +
                (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : css_script) +
                "<style>html{width:100%; height:100%;}#leftDiv{display:inline-block;}#rightDiv{display:inline-block;}</style></head>" + (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "<body onload=\"loadMetaScaling()\">" : body_Tag) +
                "<body style=\"visibility: hidden;\"><div id = \"mainDiv\"><div id = \"leftDiv\"><iframe src=\"\" onload=\"loadPage1(" + (readerFrag.pageIndex + 1) + ")\" allowfullscreen id=\"iframe" + (readerFrag.pageIndex + 1) + "\" frameBorder=\"0\" scrolling=\"no\" " +
                " style=\"visibility: visible;\"> </iframe></div><div id = \"rightDiv\"><iframe src=\"\" onload=\"loadPage2(" + (readerFrag.pageIndex + 2) +
                ")\" allowfullscreen id=\"iframe" + (readerFrag.pageIndex + 2) + "\" frameBorder=\"0\" scrolling=\"no\" style=\" visibility: visible;\" ></iframe></div></div>" +
                (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : webview_script) +
                "</body></html>";


        return twoPageHTML;

    }

    /**
     * Builds the left iframe's document for a 1-based pageNumber. The host page for fragment 4
     * asks for page 5, and 5 - 1 = 4 is corrected back to that fragment. If the fragment has no
     * left page, a blank document still calls parent.setStyleOnPage1 with the right page's size
     * and a multiplier of 1, so both halves get the same size.
     */
    public static String getPage1HTML(ReaderLaunchActivity readerAct, int pageNumber) {


        String wrapped_html;
        double height;
        double width;
        // getCorrectedPageIndex changes the 0-based position into the adapter's fragment index.
        int findIndex = readerAct.getCorrectedPageIndex((pageNumber - 1));
        ReaderFragment readerFrag2 = readerAct.adapter.getFragment(findIndex);
        // The empty left half of a first spread takes the size of its right page.
        ContentInfo sizeInfo = readerFrag2.contentInfo != null ? readerFrag2.contentInfo : readerFrag2.contentInfo2;
        width = sizeInfo.getPageWidth();
        height = sizeInfo.getPageHeight();

        if (readerFrag2.contentInfo == null) {
            String newContent = "<script>function bodyLoaded(){parent.setStyleOnPage1(" + (readerFrag2.pageIndex + 1) + "," + width + "," + height + ",1);}</script>" + onClickRemovalScript;
            wrapped_html = "<html><head>" + newContent + "</head><body></body><script>bodyLoaded();</script></html>";
        } else {
            String content = readerFrag2.contentInfo.getHtmlContent();
            content = resetContentNotes(content, readerAct);

            String dataPrefix = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
            // Page documents link the nucleiclient assets, while the host pages use the native
            // assets.
            String css_script = "<link rel='stylesheet' href='" + dataPrefix + "nucleiclient/styles/nuclei-lib.css'/>" +
                    "<link rel='stylesheet' href='" + dataPrefix + "nucleiclient/styles/nuclei.css'/>" +
                    "<script src='" + dataPrefix + "nucleiclient/scripts/nuclei-lib.js' ></script>" +
                    "<script src='" + dataPrefix + "nucleiclient/scripts/nuclei.js'  ></script>";

            // setStyleOnPage1 receives the 1-based page number, the width and height as doubles
            // (for example 768.0), and the page's data multiplier. Assessment hotspots are looked
            // up with the 1-based number as text. Quiz data gets the 0-based pageIndex, which
            // prepareGSEQuizData uses as a spine index.
            content = content.replace("</head>", "<script>function bodyLoaded(){parent.setStyleOnPage1(" + (readerFrag2.pageIndex + 1) + "," + width + "," + height + "," + readerFrag2.contentInfo.getDataMultiplier() + ");}\n" +
                    "function contentNoteHandler(id){ parent.contentNoteHandler(id);}</script>\n" +
                    (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : css_script) +
                    onClickRemovalScript + "</head>").
                    replace("</body>", prepareAssessmentsData("" + (readerFrag2.pageIndex + 1), readerAct) +
                            prepareGSEQuizData(readerFrag2.contentInfo, "" + readerFrag2.pageIndex, readerAct) +
                            "<script>bodyLoaded();</script></body>");
            wrapped_html = content;

        }
        // Removes everything before the first lowercase <html, such as an XML declaration or a
        // doctype. The text must contain <html, or indexOf gives -1 and substring throws.
        wrapped_html = wrapped_html.substring(wrapped_html.indexOf("<html"));
        return wrapped_html;
    }

    /**
     * Rewrites content-note markup using contentnote.css, which is read from the product's content
     * folder. The folder name is OPS or OEBPS, set by a static flag, and the language segment is
     * fixed to en. The three passes run in order (non-text, text, then teacher recording), and
     * each works on the previous pass's output. A new handler is made on each call, so the note
     * data it hands over comes only from this HTML.
     */
    private static String resetContentNotes(String htmlContent, ReaderLaunchActivity readerAct) {
        ContentNotesHTMLHandler contentNotesHTMLHandler = new ContentNotesHTMLHandler();
        String contentPath = "/Android/data/" +
                readerAct.getPackageName() + "/content/" + "en" + "/" + readerAct.productID
                + "/" + (ReaderLaunchActivity.isOPSFolder ? "OPS" : "OEBPS") + "/data/" + "contentnote" + "/" + "contentnote.css";
        String cssContent = AppUtil.getStringFromSDCard(Environment.getExternalStorageDirectory().getPath() + contentPath);
        htmlContent = contentNotesHTMLHandler.resetNonTextContentNotes(htmlContent, readerAct, cssContent);
        htmlContent = contentNotesHTMLHandler.resetTextContentNote(htmlContent, readerAct, cssContent);
        htmlContent = contentNotesHTMLHandler.resetTeacherRecordingContentNote(htmlContent, readerAct, cssContent);
        // The data goes to the activity's current fragment, which need not be the fragment whose
        // HTML was passed in, as with the page documents of a spread.
        ReaderFragment readerFrag = readerAct.getCurrentFragment();
        readerFrag.addContentNoteDataBeans(contentNotesHTMLHandler.getMapContentNoteData());
        return htmlContent;
    }

    /**
     * pageNo is a 0-based index, given as text, into the activity's spine list. If it is not
     * numeric, parseInt throws NumberFormatException. Quiz entries for this product, spine item
     * and content href each become one icon div, and they are joined in the map's iteration order.
     * An empty map gives an empty string.
     */
    public static String prepareGSEQuizData(ContentInfo contentInfo, String pageNo, ReaderLaunchActivity readerAct) {
        String page = readerAct.spineArrayList.get(Integer.parseInt(pageNo));
        String acrossFiles = "";
        System.out.println(">>>>>>>>>>>>>> quiz spine >>>  " + page);
        Iterator<Map.Entry<String, ContentInfo>> iterator = NativeReaderDatabaseHandler.getInstance(readerAct).getQuizDataForPage(readerAct.productID,
                page, contentInfo.href).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ContentInfo> entry = iterator.next();


            final String div_tag_id = entry.getKey().toString();
            ContentInfo contentInfo2 = entry.getValue();


            String left_Margin = contentInfo2.getLeftMargin();
            String top_Margin = contentInfo2.getTopMargin();
            // The map key becomes the div id. The entry's href is passed to parent.openQuiz when
            // the icon is clicked.
            acrossFiles = acrossFiles + getGSEQuizHTMLString(div_tag_id, contentInfo2.getHref(), left_Margin, top_Margin, readerAct, contentInfo2);
            iterator.remove();
        }
        return acrossFiles;
    }

    /**
     * Builds one absolutely positioned quiz icon with z-index 99999. The margin strings are
     * inserted as they are, so any CSS unit, as in 120px, must already be part of the value. The
     * icon image comes from the reader theme.
     */
    public static String getGSEQuizHTMLString(String div_tag_id, String assessment_key, String leftMargin,
                                              String topMargin, ReaderLaunchActivity readerAct, ContentInfo contentInfo) {
        final String imagePath = readerAct.readerThemeParser.getQuizPageIconImage();
        return "<div id= \"" + div_tag_id + "\" style=\"z-index: 99999; position: absolute; display:block;" +
                "left: " + leftMargin + " ;" +
                "top: " + topMargin + "; \"" +
                "onClick=\"parent.openQuiz('" + assessment_key + "');\">" + "<img src = \"" + imagePath + "\" style = \"width: auto !important; height: auto !important;\" /></div>";
    }

    /**
     * Unlike the quiz lookup, pageNo here is the 1-based page number, given as text. Each
     * assessment's JSON gives the icon position. optString returns an empty string when coord_x or
     * coord_y is missing, which leaves that CSS offset without a value.
     */
    public static String prepareAssessmentsData(String pageNo, ReaderLaunchActivity readerAct) {

        String acrossFiles = "";
        Iterator<Map.Entry<String, JSONObject>> iterator = readerAct.mreadOfflineDBHandler.getAllAssessmentsHotspotData2(readerAct.productID,
                pageNo).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JSONObject> entry = iterator.next();


            final String div_tag_id = entry.getKey().toString();
            JSONObject json = entry.getValue();

            String left_Margin = json.optString("coord_x");
            String top_Margin = json.optString("coord_y");
            acrossFiles = acrossFiles + getAssessmentHTMLString(div_tag_id, left_Margin, top_Margin, readerAct);
            iterator.remove();
        }

        return acrossFiles;
    }

    /**
     * Clicking the icon calls parent.assessmentID with the div id, which is the map key of the
     * assessment.
     */
    public static String getAssessmentHTMLString(String div_tag_id, String left_Margin, String top_Margin, ReaderLaunchActivity readerAct) {
        final String imagePath = readerAct.readerThemeParser.getAssessmentPageIconImage();
        return "<div id= \"" + div_tag_id + "\" style=\"z-index: 99999; position: absolute;left: " + left_Margin +
                "; top: " + top_Margin +
                "; \"onClick=\"parent.assessmentID('" + div_tag_id + "');" + "\">" + "<img src = \"" + imagePath + "\" style = \"width: auto !important; height: auto !important;\" /></div>";
    }

    /**
     * Builds the right iframe's document for a 1-based pageNumber. The host page for fragment 4
     * asks for page 6, and 6 - 2 = 4 finds that spread again. The right page is contentInfo2. If
     * there is none, a blank document calls parent.setStyleOnPage2 with the left page's size and a
     * multiplier of 1.
     */
    public static String getPage2HTML(ReaderLaunchActivity readerAct, int pageNumber) {
        String wrapped_html;
        int findIndex = readerAct.getCorrectedPageIndex((pageNumber - 2));
        System.out.println("<<<---index--->>> " + findIndex);
        ReaderFragment readerFrag2 = readerAct.adapter.getFragment(findIndex);
        // The empty right half of a last spread takes the size of its left page.
        ContentInfo sizeInfo = readerFrag2.contentInfo2 != null ? readerFrag2.contentInfo2 : readerFrag2.contentInfo;
        double width = sizeInfo.getPageWidth();
        double height = sizeInfo.getPageHeight();

        if (readerFrag2.contentInfo2 == null) {
            String newContent =
                    "<script>function bodyLoaded(){parent.setStyleOnPage2(" + (readerFrag2.pageIndex + 2) + "," + width + "," + height + ",1);}</script>" + onClickRemovalScript;
            wrapped_html = "<html><head>" + newContent + "</head><body></body><script>bodyLoaded();</script></html>";
        } else {
            String content = readerFrag2.contentInfo2.getHtmlContent();
            content = resetContentNotes(content, readerAct);


            String dataPrefix = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + readerAct.getPackageName() + "/nuclei_player/";
            String css_script = "<link rel='stylesheet' href='" + dataPrefix + "nucleiclient/styles/nuclei-lib.css'/>" +
                    "<link rel='stylesheet' href='" + dataPrefix + "nucleiclient/styles/nuclei.css'/>" +
                    "<script src='" + dataPrefix + "nucleiclient/scripts/nuclei-lib.js'></script>" +
                    "<script src='" + dataPrefix + "nucleiclient/scripts/nuclei.js'></script>";

            // setStyleOnPage2 receives pageIndex + 2, the same number the host page gave to
            // loadPage2 and to the iframe id.
            content = content.replace("</head>", "<script>function bodyLoaded(){parent.setStyleOnPage2(" + (readerFrag2.pageIndex + 2) + "," + width + "," + height + "," + readerFrag2.contentInfo2.getDataMultiplier() + ");}\n" +
                    "function contentNoteHandler(id){parent.contentNoteHandler(id);}</script>\n" +
                    (!TenantSettingsManager.getInstance().isCollaborationVisible() ? "" : css_script) +
                    onClickRemovalScript + "</head>");

            if (readerFrag2.contentInfo2 != null) {
                // Assessments are looked up with the right page's 1-based number, pageIndex + 2.
                // Quizzes are looked up with pageIndex + 1, its 0-based spine index.
                wrapped_html = content.replace("</body>", prepareAssessmentsData("" + (readerFrag2.pageIndex + 2), readerAct) +
                        prepareGSEQuizData(readerFrag2.contentInfo2, "" + (readerFrag2.pageIndex + 1), readerAct) +
                        "<script>bodyLoaded();</script></body>");
            } else {
                wrapped_html = content.replace("</body>", "<script>bodyLoaded();</script></body>");
            }
        }
        // Like the left page, the document is cut to start at the first <html, which must be
        // present.
        wrapped_html = wrapped_html.substring(wrapped_html.indexOf("<html"));
        return wrapped_html;
    }

}
