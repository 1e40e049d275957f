/*
 * Builds one ReaderFragment per pager position, giving it its spine items and the book id, and
 * records each live fragment by position. The count and each position's spine index depend on the
 * activity's two-page layout at the time of the call.
 */
package com.telraria.magicbox.reader.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's pages. One page view: one spine item per page. Two-page view: spreads, the first
 * of which shows spine item 0 alone on the right (pageIndex -1), then items (1, 2), (3, 4), ...;
 * a reflowable book always shows one chapter per page.
 */
public class ReaderPagerAdapter extends FragmentStatePagerAdapter {

    private final ReaderLaunchActivity readerAct;
    /** The pages that exist now, by position. */
    public Map<Integer, ReaderFragment> pageReferenceMap = new HashMap<>();

    public ReaderPagerAdapter(FragmentManager fragmentManager, ReaderLaunchActivity readerAct) {
        super(fragmentManager);
        this.readerAct = readerAct;
    }

    @Override
    public int getCount() {
        int pages = readerAct.spineArrayList.size();
        // Five items give 5/2+1 = 3 spreads: (0), (1,2), (3,4). Six items give 4, and the last
        // spread holds item 5 alone.
        return readerAct.isTwoPageLayout() ? pages / 2 + 1 : pages;
    }

    @Override
    public Fragment getItem(int position) {
        ReaderFragment fragment = new ReaderFragment();
        fragment.readerAct = readerAct;
        if (readerAct.isTwoPageLayout()) {
            // Position p starts at spine item 2p-1, so position 0 gives -1; its contentInfo stays
            // null and contentInfo2 is item 0.
            fragment.pageIndex = 2 * position - 1;
            fragment.contentInfo = position == 0 ? null : contentInfoAt(fragment.pageIndex);
            fragment.contentInfo2 = contentInfoAt(fragment.pageIndex + 1);
        } else {
            fragment.pageIndex = position;
            fragment.contentInfo = contentInfoAt(position);
        }
        Bundle arguments = new Bundle();
        arguments.putString("id", readerAct.productID);
        fragment.setArguments(arguments);
        return fragment;
    }

    private ContentInfo contentInfoAt(int spineIndex) {
        // An index past the end yields null, which leaves the right half of a final odd spread
        // empty.
        return spineIndex < readerAct.spineArrayList.size() ? readerAct.contentDict.get(readerAct.spineArrayList.get(spineIndex)) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ReaderFragment fragment = (ReaderFragment) super.instantiateItem(container, position);
        // Kept in step with destroyItem, so getFragment returns null for a position whose fragment
        // was destroyed.
        pageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pageReferenceMap.remove(position);
        super.destroyItem(container, position, object);
    }

    public ReaderFragment getFragment(int position) {
        return pageReferenceMap.get(position);
    }
}
