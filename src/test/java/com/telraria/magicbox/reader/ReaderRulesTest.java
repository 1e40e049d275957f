/*
 * Robolectric tests of page layout in the reader and of how EpubExtractor reads a book's package.
 * Book 1001 is a four-page fixed-layout book, used for two-page spreads and page index correction.
 * Book 1002 is reflowable and lays out its chapters one to a position. Each test signs in first
 * and places its own books.
 */
package com.telraria.magicbox.reader;

import com.telraria.magicbox.products.epubExtractor.EpubExtractor;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static com.telraria.magicbox.reader.ReaderTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    @Before
    public void signIn() throws Exception {
        ReaderTestSupport.signIn();
    }

    private static String pages(ReaderFragment spread) {
        // Gives "pageIndex:left,right", with "-" for a missing side; contentInfo is the left page
        // and contentInfo2 the right.
        return spread.pageIndex + ":" + (spread.contentInfo == null ? "-" : spread.contentInfo.getContentID())
                + "," + (spread.contentInfo2 == null ? "-" : spread.contentInfo2.getContentID());
    }

    /** Two-page pairing and page index correction: spreads (-,1) (2,3) (4,-) of four pages; a chapter never pairs. */
    @Test
    public void pairsPagesIntoSpreadsAndCorrectsPageIndexes() throws Exception {
        placeBook("1001");
        ReaderLaunchActivity reader = open("1001").get();
        // In single-page view each of the 4 pages has its own position, so page index 3 maps to
        // position 3.
        assertEquals(4, reader.adapter.getCount());
        assertEquals(3, reader.getCorrectedPageIndex(3));

        // relayoutPages(2) switches to two-page view, which turns 4 pages into 3 spreads.
        reader.relayoutPages(2);
        assertEquals(3, reader.adapter.getCount());
        // The first spread has an empty left side, page1 on the right and pageIndex -1; page4 ends
        // up alone on the left of the last spread.
        String[] expected = {"-1:-,page1", "1:page2,page3", "3:page4,-"};
        for (int position = 0; position < 3; position++) {
            reader.pager.setCurrentItem(position);
            waitForPage(reader);
            assertEquals(expected[position], pages(reader.getCurrentFragment()));
        }
        int[] positions = {0, 0, 1, 1, 2};
        for (int pageIndex = -1; pageIndex <= 3; pageIndex++) {
            // Page indexes -1 to 3 map to the spread holding them: -1 and 0 to 0, 1 and 2 to 1, 3
            // to 2.
            assertEquals(positions[pageIndex + 1], reader.getCorrectedPageIndex(pageIndex));
        }
        // The empty right half of the last spread is built with the left page's size.
        ReaderWebInterface bridge = (ReaderWebInterface) shadowOf(reader.getCurrentFragment().readerWebView).getJavascriptInterface("JS_INTERFACE");
        // 600.0 and 800.0 are page4's width and height, as the next test reads them from the
        // package.
        assertTrue(bridge.getPage2HTML(5).contains("parent.setStyleOnPage2(5,600.0,800.0,1)"));

        placeBook("1002");
        reader = open("1002").get();
        reader.relayoutPages(2);
        // The reflowable book still has 3 positions in two-page view, page index 2 maps to 2, and
        // its spread has no right page.
        assertEquals(3, reader.adapter.getCount());
        assertEquals(2, reader.getCorrectedPageIndex(2));
        assertNull(reader.getCurrentFragment().contentInfo2);
    }

    /** Spine parsing: container, package document, page sizes, contents, and links to spine items. */
    @Test
    public void readsTheBooksPackageAndContents() throws Exception {
        // placeBook returns the book's folder, and the extractor is given its path.
        EpubExtractor fixed = new EpubExtractor(placeBook("1001").getPath());
        assertTrue(fixed.openBook());
        // The package document sits in the OPS folder, and the book is marked fixed layout.
        assertEquals("OPS", fixed.contentFolder);
        assertTrue(fixed.bookInfo.isFixedLayout());
        // The spine gives the page ids in reading order.
        assertEquals("[page1, page2, page3, page4]", fixed.spineArrayList.toString());
        assertEquals(600.0, fixed.contentDict.get("page4").getPageWidth(), 0);
        assertEquals(800.0, fixed.contentDict.get("page4").getPageHeight(), 0);
        JSONObject deserts = fixed.tocJSONArray.getJSONObject(3);
        assertEquals("Deserts", deserts.getString("TITLE"));
        assertEquals("page4.xhtml", deserts.getString("HREF"));
        // The Deserts entry in the contents has no child entries.
        assertEquals(0, fixed.tocDict.get(deserts).length());
        // A file name with a fragment still finds its spine index, 2 for page3; a file outside the
        // spine gives -1.
        assertEquals(2, fixed.getContentInfoForFileName("page3.xhtml#p1"));
        assertEquals(-1, fixed.getContentInfoForFileName("cover.xhtml"));

        EpubExtractor reflowable = new EpubExtractor(placeBook("1002").getPath());
        assertTrue(reflowable.openBook());
        assertEquals("OEBPS", reflowable.contentFolder);
        assertFalse(reflowable.bookInfo.isFixedLayout());
        assertEquals("The Keeper", reflowable.bookInfo.getTitle());
        // A reflowable page has width 0, and its base URL points into the book's OEBPS folder.
        assertEquals(0.0, reflowable.contentDict.get("ch2").getPageWidth(), 0);
        assertTrue(reflowable.contentDict.get("ch2").getBaseURL().endsWith("/1002/OEBPS/chapter2.xhtml"));
        assertEquals("The Storm", reflowable.tocJSONArray.getJSONObject(1).getString("TITLE"));

        // Opening from the OPS folder instead of the book's folder fails.
        assertFalse(new EpubExtractor(placeBook("1001").getPath() + "/OPS").openBook());
    }
}
