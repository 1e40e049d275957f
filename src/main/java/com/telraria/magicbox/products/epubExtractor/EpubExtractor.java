/*
 * Parses a book unpacked on disk in the order that openBook drives. container.xml gives the
 * package document's path, and the package pass fills bookInfo, a manifest map, the spine order
 * and one ContentInfo per spine item. The contents file is then turned into tocJSONArray and
 * tocDict; it is the NCX named by the spine when there is one, else the nav manifest item. For
 * fixed-layout books each spine page is read once during this pass for its viewport size. Every
 * path is built from bookPath plus contentFolder, and page XHTML for display or search is read
 * only when asked for after openBook.
 */
package com.telraria.magicbox.products.epubExtractor;

import android.text.Html;
import android.util.Xml;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a book extracted to a folder: META-INF/container.xml, the package document (metadata,
 * manifest, spine), its table of contents (NCX or navigation document), the page size of each
 * fixed-layout page, and each spine item's XHTML when it is needed.
 */
public class EpubExtractor {

    /**
     * Finds the first viewport meta tag in any letter case. readPageSize then takes its content
     * attribute with CONTENT, which matches only a double-quoted value, and pulls numbers from it
     * with SIZE: "width=600, height=800" gives 600 and 800, while "width=device-width" gives
     * nothing.
     */
    private static final Pattern VIEWPORT = Pattern.compile("<meta[^>]*name=\"viewport\"[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT = Pattern.compile("content=\"([^\"]*)\"");
    private static final Pattern SIZE = Pattern.compile("(width|height)\\s*=\\s*([0-9.]+)");
    /**
     * Greedy, so it spans from the first <body ...> to the last </body>. The reluctant NOT_TEXT,
     * with its \1 back-reference, drops each script or style element up to its own matching close
     * tag before the text is extracted.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>([\\s\\S]*)</body>", Pattern.CASE_INSENSITIVE);
    private static final Pattern NOT_TEXT = Pattern.compile("<(script|style)[\\s\\S]*?</\\1>", Pattern.CASE_INSENSITIVE);

    /** The book's folder, ending with "/". */
    public final String bookPath;
    /** The folder of the package document inside the book, e.g. "OPS" or "OEBPS". */
    public String contentFolder = "";
    /**
     * Filled while the package document is parsed; its defaults (empty title, ltr, reflowable)
     * stay when the package says nothing.
     */
    public BookInfoData bookInfo = new BookInfoData();
    /** Spine item ids in reading order. */
    public ArrayList<String> spineArrayList = new ArrayList<>();
    /** Spine items by id. */
    public Map<String, ContentInfo> contentDict = new HashMap<>();
    /** Top-level contents entries ({TITLE, HREF}) and each one's sub-entries. */
    public JSONArray tocJSONArray = new JSONArray();
    /**
     * Holds a sub-entry list only for top-level entries, found by passing the very entry object
     * held in tocJSONArray.
     */
    public HashMap<JSONObject, JSONArray> tocDict = new HashMap<>();

    /**
     * Maps each manifest id to {href, media-type, media-overlay id}, in document order; spine
     * items, the NCX and media overlays are all resolved through it.
     */
    private final Map<String, String[]> manifest = new LinkedHashMap<>();
    /**
     * Set to the first manifest item whose properties contain "nav", then replaced by the NCX href
     * when the spine's toc attribute names a manifest item; while it is null the book gets no
     * contents.
     */
    private String tocHref;

    public EpubExtractor(String bookPath) {
        // The trailing slash lets every path below be built by plain concatenation: "/books/42"
        // becomes "/books/42/".
        this.bookPath = bookPath.endsWith("/") ? bookPath : bookPath + "/";
    }

    /** Reads container, package document and contents. False when the book can't be read. */
    public boolean openBook() {
        try {
            // The package path is relative to the book's folder. "OEBPS/content.opf" gives
            // contentFolder "OEBPS" and "content.opf" gives "". This must be set before
            // readPackage, because addSpineItem and readPageSize build their paths from
            // getContentPath.
            String opfPath = readContainer();
            int slash = opfPath.lastIndexOf('/');
            contentFolder = slash < 0 ? "" : opfPath.substring(0, slash);
            readPackage(opfPath);
            if (tocHref != null) {
                readContents(tocHref);
            }
            // A book that parsed but has no usable spine item still counts as unreadable.
            return !spineArrayList.isEmpty();
        } catch (IOException | XmlPullParserException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The folder that the manifest's hrefs are relative to, ending with "/". */
    public String getContentPath() {
        // For example, bookPath "/books/42/" with contentFolder "OEBPS" gives "/books/42/OEBPS/";
        // an empty contentFolder gives the book folder itself.
        return bookPath + (contentFolder.isEmpty() ? "" : contentFolder + "/");
    }

    /**
     * Reads the spine item's XHTML into contentInfo. The book's folder is
     * content/en/productID/ with its OPS or OEBPS folder. The content served here is plain, so no
     * decryption is asked for.
     */
    public void setHTMLPageContent(ContentInfo contentInfo, boolean isEncrypted, boolean isOPSFolder, String productID) {
        String path = new File(bookPath).getParent() + "/" + productID + "/" + (isOPSFolder ? "OPS" : "OEBPS") + "/" + contentInfo.getHref();
        // Whatever AppUtil.getStringFromSDCard returns is stored as it comes, replacing any XHTML
        // read before.
        contentInfo.setHtmlContent(AppUtil.getStringFromSDCard(path));
    }

    /**
     * The book's text for search: one row for each block of text (heading, paragraph, list item...)
     * of each spine item, with its spine index, spine id, file and page number (1-based).
     */
    public ArrayList<SearchDATFileDataBean> getSearchData() {
        ArrayList<SearchDATFileDataBean> rows = new ArrayList<>();
        for (int i = 0; i < spineArrayList.size(); i++) {
            // Every id in spineArrayList was added together with its contentDict entry, so this
            // lookup finds one.
            ContentInfo contentInfo = contentDict.get(spineArrayList.get(i));
            String page = AppUtil.getStringFromSDCard(getContentPath() + contentInfo.getHref());
            // A file that can't be read, or has no body element, adds no rows but keeps its index,
            // so later items still get their true spine positions.
            Matcher body = page == null ? null : BODY.matcher(page);
            if (body == null || !body.find()) {
                continue;
            }
            // Html.fromHtml turns block elements into line breaks, which the split below uses as
            // block boundaries. Each embedded object, such as an image, becomes U+FFFC, which is
            // replaced by a space so the words around it don't join.
            String text = Html.fromHtml(NOT_TEXT.matcher(body.group(1)).replaceAll("")).toString().replace('\uFFFC', ' ');
            for (String block : text.split("\n")) {
                // Blank pieces, including the empty lines between paragraphs, are dropped.
                if (block.trim().isEmpty()) {
                    continue;
                }
                SearchDATFileDataBean row = new SearchDATFileDataBean();
                row.setBodyText(block.trim());
                row.setSpineIndex(String.valueOf(i));
                row.setSpineRef(spineArrayList.get(i));
                row.setPageRef(contentInfo.getHref());
                // The bookmark id is the 1-based page number: spine index 0 gives "1", and every
                // row of one file shares it.
                row.setBookMarkId(String.valueOf(i + 1));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The position in the spine of the item whose file name is the link's last path segment, or -1. */
    public int getContentInfoForFileName(String fileName) {
        // Only the last path segment, without fragment or query, is compared, so
        // "../Text/ch2.xhtml#s3" matches a spine href "Text/ch2.xhtml". When two spine files share
        // a name in different folders, the earlier one in reading order wins.
        String name = fileNameOf(fileName);
        for (int i = 0; i < spineArrayList.size(); i++) {
            if (fileNameOf(contentDict.get(spineArrayList.get(i)).getHref()).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String fileNameOf(String href) {
        // Backslashes count as separators too. The cut keeps what follows the last separator and
        // stops at whichever of # or ? comes first, so "a\b.html?x=1#y" gives "b.html".
        String name = href.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        int end = name.length();
        for (char c : new char[]{'#', '?'}) {
            int at = name.indexOf(c);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        return name.substring(0, end);
    }

    private String readContainer() throws IOException, XmlPullParserException {
        try (InputStream in = new FileInputStream(bookPath + "META-INF/container.xml")) {
            XmlPullParser parser = parser(in);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                    // The first rootfile wins, and its full-path is relative to the book folder. A
                    // container without a rootfile reaches the IOException below, which openBook
                    // turns into false.
                    return parser.getAttributeValue(null, "full-path");
                }
            }
        }
        throw new IOException("No package document in " + bookPath);
    }

    private void readPackage(String opfPath) throws IOException, XmlPullParserException {
        String metaProperty = null;
        String ncxId = null;
        boolean inTitle = false;
        try (InputStream in = new FileInputStream(bookPath + opfPath)) {
            XmlPullParser parser = parser(in);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                int event = parser.getEventType();
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    // With namespaces processed, getName gives local names, so dc:title matches
                    // here. Only the first title with non-blank text is kept, because later title
                    // tags are ignored once a title is set.
                    if ("title".equals(name) && bookInfo.getTitle().isEmpty()) {
                        inTitle = true;
                    } else if ("meta".equals(name)) {
                        // Remembered until the next end tag, so that the text event that follows
                        // can be tied to this meta; a rendition:layout of "pre-paginated" marks
                        // the book as fixed-layout.
                        metaProperty = parser.getAttributeValue(null, "property");
                        if ("contentImageType".equals(parser.getAttributeValue(null, "name"))) {
                            bookInfo.setContentImageType(parser.getAttributeValue(null, "content"));
                        }
                    } else if ("item".equals(name)) {
                        String properties = parser.getAttributeValue(null, "properties");
                        String id = parser.getAttributeValue(null, "id");
                        // A duplicate id replaces the earlier item. The third value is the
                        // overlay's manifest id, which is turned into its href after parsing.
                        manifest.put(id, new String[]{parser.getAttributeValue(null, "href"),
                                parser.getAttributeValue(null, "media-type"), parser.getAttributeValue(null, "media-overlay")});
                        // Only the first nav item counts.
                        if (properties != null && properties.contains("nav") && tocHref == null) {
                            tocHref = parser.getAttributeValue(null, "href");
                        }
                    } else if ("spine".equals(name)) {
                        // The spine's toc attribute names the NCX item; it is resolved after
                        // parsing, when the whole manifest is known.
                        ncxId = parser.getAttributeValue(null, "toc");
                        String direction = parser.getAttributeValue(null, "page-progression-direction");
                        if (direction != null) {
                            bookInfo.setPageProgressionDirection(direction);
                        }
                    } else if ("itemref".equals(name)) {
                        // Items are added as their itemrefs are met, so spine order is document
                        // order; the manifest must come before the spine for addSpineItem's lookup
                        // to find an item.
                        addSpineItem(parser.getAttributeValue(null, "idref"));
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if (inTitle) {
                        bookInfo.setTitle(parser.getText().trim());
                    } else if ("rendition:layout".equals(metaProperty)) {
                        bookInfo.setFixedLayout("pre-paginated".equals(parser.getText().trim()));
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Any end tag closes both the title context and the meta context, so text
                    // after a nested tag is not taken.
                    inTitle = false;
                    metaProperty = null;
                }
            }
        }
        // An NCX named by the spine takes the place of the nav document found in the manifest.
        if (ncxId != null && manifest.containsKey(ncxId)) {
            tocHref = manifest.get(ncxId)[0];
        }
        for (ContentInfo contentInfo : contentDict.values()) {
            // Until here this field held the overlay's manifest id; from here it holds that item's
            // href, or null when the id is missing or unknown.
            String[] overlay = manifest.get(contentInfo.getSmilFileName());
            contentInfo.setSmilFileName(overlay == null ? null : overlay[0]);
            // Fixed-layout pages are read here for their viewport, so opening such a book reads
            // every spine file once.
            if (bookInfo.isFixedLayout()) {
                readPageSize(contentInfo);
            }
        }
    }

    private void addSpineItem(String idref) {
        String[] item = manifest.get(idref);
        // An itemref whose idref is not in the manifest is skipped and takes no place in the
        // spine; a repeated idref appears twice in the order but shares one ContentInfo.
        if (item == null) {
            return;
        }
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.setContentID(idref);
        contentInfo.setHref(item[0]);
        contentInfo.setType(item[1]);
        contentInfo.setSmilFileName(item[2]);
        contentInfo.setBaseURL("file://" + getContentPath() + item[0]);
        spineArrayList.add(idref);
        contentDict.put(idref, contentInfo);
    }

    /** The page size of a fixed-layout page, from its viewport meta ("width=600, height=800"). */
    private void readPageSize(ContentInfo contentInfo) {
        String page = AppUtil.getStringFromSDCard(getContentPath() + contentInfo.getHref());
        Matcher meta = page == null ? null : VIEWPORT.matcher(page);
        // Without a readable file or a viewport meta, the size stays 0 by 0.
        if (meta == null || !meta.find()) {
            return;
        }
        Matcher content = CONTENT.matcher(meta.group());
        Matcher size = SIZE.matcher(content.find() ? content.group(1) : "");
        // Each match sets its own dimension, so a value given twice keeps the last.
        while (size.find()) {
            if ("width".equals(size.group(1))) {
                contentInfo.setPageWidth(Double.parseDouble(size.group(2)));
            } else {
                contentInfo.setPageHeight(Double.parseDouble(size.group(2)));
            }
        }
    }

    /**
     * The contents from an NCX (navPoint: navLabel/text, content src) or a navigation document
     * (nav epub:type="toc": li/a). Hrefs are made relative to the package document's folder.
     */
    private void readContents(String href) throws IOException, XmlPullParserException, JSONException {
        // Links in the contents file are relative to that file, so its folder inside the content
        // path is put in front: "toc/nav.xhtml" with a link "ch1.xhtml#a" gives "toc/ch1.xhtml#a".
        String folder = href.contains("/") ? href.substring(0, href.lastIndexOf('/') + 1) : "";
        String titleKey = MagicBoxApp.appContext.getString(R.string.toc_title);
        String hrefKey = MagicBoxApp.appContext.getString(R.string.toc_href);
        // The stack of entries whose element is still open. navDepth counts the same thing, so
        // that NCX text elements outside any navPoint, such as docTitle, are passed over.
        ArrayList<JSONObject> open = new ArrayList<>();
        boolean inNav = false;
        boolean inText = false;
        int navDepth = 0;
        try (InputStream in = new FileInputStream(getContentPath() + href)) {
            XmlPullParser parser = parser(in);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                int event = parser.getEventType();
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("nav".equals(name)) {
                        // epub:type is matched by the OPS namespace URI. Any other nav, such as
                        // page-list or landmarks, clears inNav so that its items are left out.
                        inNav = "toc".equals(parser.getAttributeValue("http://www.idpf.org/2007/ops", "type"));
                    } else if ("navPoint".equals(name) || (inNav && "li".equals(name))) {
                        JSONObject entry = new JSONObject();
                        entry.put(titleKey, "");
                        // At depth 0 a top-level entry is added with an empty sub-list, and at
                        // depth 1 a child is added to its parent's list. Deeper entries are still
                        // pushed, so their text and link go to them, but they are attached to
                        // nothing.
                        if (open.isEmpty()) {
                            tocJSONArray.put(entry);
                            tocDict.put(entry, new JSONArray());
                        } else if (open.size() == 1) {
                            tocDict.get(open.get(0)).put(entry);
                        }
                        open.add(entry);
                        navDepth++;
                    } else if ("content".equals(name) || (inNav && "a".equals(name))) {
                        // An NCX content element carries its target in src and a nav link carries
                        // it in href; the target goes to the innermost open entry.
                        String src = parser.getAttributeValue(null, "content".equals(name) ? "src" : "href");
                        if (!open.isEmpty() && src != null) {
                            open.get(open.size() - 1).put(hrefKey, folder + src);
                        }
                        // A nav link's text is its title; an NCX content element has no title
                        // text, so it clears the flag.
                        inText = "a".equals(name);
                    } else if ("text".equals(name) && navDepth > 0) {
                        inText = true;
                    }
                } else if (event == XmlPullParser.TEXT && inText && !open.isEmpty()) {
                    JSONObject entry = open.get(open.size() - 1);
                    // Text pieces inside one title, such as those around nested inline tags, are
                    // each trimmed and joined directly: "Part <i>One</i>" gives "PartOne".
                    entry.put(titleKey, entry.getString(titleKey) + parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    if ("navPoint".equals(name) || (inNav && "li".equals(name))) {
                        // Closing an entry pops it, so the next sibling attaches at the same
                        // depth.
                        open.remove(open.size() - 1);
                        navDepth--;
                    } else if ("text".equals(name) || "a".equals(name)) {
                        inText = false;
                    } else if ("nav".equals(name)) {
                        inNav = false;
                    }
                }
            }
        }
    }

    private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing makes getName return local names and lets the epub:type attribute
        // be looked up by its namespace URI; every file is read as UTF-8.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        return parser;
    }
}
