/*
 * Runs a text search over a product's stored page text and shows the hits, either in the search
 * dialog or in the search screen, whichever registered last through getInstance.
 * filterSearchResults reads the query and handlers from that holder, searches on a new thread,
 * writes one result bean per occurrence back into the holder's searchResults and then signals its
 * handlers. showSearchOnPage fills the list from those results and asks each loaded page's web
 * view to highlight the text through JavaScript, while removeAllSearch clears highlights on the
 * current page. getSentance and matchWord walk the text the same way, so the snippet list and the
 * match count line up.
 */
package com.telraria.magicbox.reader.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderSearchActivity;
import com.telraria.magicbox.reader.adapters.SearchRecyclerViewAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A singleton that keeps the fragment (the search dialog on tablets) or the search screen (phones)
 * in a static field. Every getInstance call replaces it with the latest one, which it searches for.
 */
public class ReaderSearchFragmentUtility {

    /**
     * Both holders are static, so all callers share one instance and one current dialog or screen.
     */
    private static ReaderSearchFragmentUtility readerSearchUtility;
    private static ReaderSearchFragment searchFragment;

    /**
     * Registering a dialog clears any screen, so later searches go to the dialog.
     */
    public static ReaderSearchFragmentUtility getInstance(ReaderSearchFragment fragment) {
        searchFragment = fragment;
        mSearchActivity = null;
        if (null == readerSearchUtility) {
            readerSearchUtility = new ReaderSearchFragmentUtility();
        }
        return readerSearchUtility;


    }

    /** The same search for the search screen (ReaderSearchActivity), which has the fragment's fields. */
    public static ReaderSearchFragmentUtility getInstance(ReaderSearchActivity searchActivity) {
        // This overload does not clear searchFragment, but filterSearchResults prefers the screen
        // whenever one is set, so the old dialog is ignored until a dialog registers again.
        mSearchActivity = searchActivity;
        if (null == readerSearchUtility) {
            readerSearchUtility = new ReaderSearchFragmentUtility();
        }
        return readerSearchUtility;
    }

    private static ReaderSearchActivity mSearchActivity;

    private ReaderSearchFragmentUtility() {

    }

    /**
     * Returns one snippet per occurrence, overlapping ones included, so aa in aaa gives two. A
     * snippet starts 29 characters before a match at an index above 30, and at the match itself
     * otherwise: a match at 50 starts at 21, and one at 10 starts at 10. It runs to the end of the
     * text and is cut to its first 139 characters when longer than 140, while exactly 140 is kept
     * whole.
     */
    public ArrayList<String> getSentance(String evidence, String data) {
        ArrayList<String> dataList = new ArrayList<>();
        int index;
        String sentence = "";

        // The last start index is the text length minus the query length, so a query longer than
        // the text gives no matches.
        for (index = 0; index <= (data.length() - evidence.length()); index++) {
            if (data.regionMatches(index, evidence, 0, evidence.length())) {
                try {
                    if (index > 30) {
                        sentence = data.substring(index - 29, data.length());
                    } else {
                        sentence = data.substring(index, data.length());
                    }

                    if (sentence.length() > 140) {
                        dataList.add(sentence.substring(0, 139));
                    } else
                        dataList.add(sentence);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dataList;
    }


    public void filterSearchResults() {
        // The search screen or the dialog, whichever asked last; both keep the same fields. The
        // search thread works on these values and hands its own list back.
        final ReaderSearchActivity screen = mSearchActivity;
        final ReaderSearchFragment dialog = searchFragment;
        final Context context = screen != null ? screen : dialog.getActivity();
        final String productID = screen != null ? screen.productID : dialog.productID;
        final Handler searchResultArrayHandler = screen != null ? screen.searchResultArrayHandler : dialog.searchResultArrayHandler;
        final Handler highlightSearchResultOnPageHandler = screen != null ? screen.highlightSearchResultOnPageHandler : dialog.highlightSearchResultOnPageHandler;
        // Lowercased to match the lowercased body text and trimmed, so "  Cat " becomes cat, and
        // it is stored back on the holder in that form.
        final String searchText = (screen != null ? screen.searchString : dialog.searchString).toLowerCase().trim();
        if (screen != null) {
            screen.searchText = searchText;
        } else {
            dialog.searchText = searchText;
        }
        // Fewer than three characters after trimming shows a toast and takes the else branch
        // below, which empties the results instead of searching.
        if (searchText.length() < 3) {
            Toast t = Toast.makeText(context, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
        if (searchText.length() > 2) {

            new Thread() {

                public void run() {
                    try {
                        // The search waits 400 ms on its own thread before querying.
                        Thread.sleep(400);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<>();


                    // Rows come from the database filtered by product and query, and each is
                    // checked again below against its lowercased body text.
                    ArrayList<SearchDATFileDataBean> practices = NativeReaderDatabaseHandler.getInstance(context).getProductSearchData(productID, searchText);

                    for (SearchDATFileDataBean practicesDataBean : practices) {
                        String data = practicesDataBean.getBodyText().toLowerCase();
                        if (data != null && data.contains(searchText)) {
                            ArrayList<String> sentanceArray = getSentance(searchText, data);
                            // matchWord counts with the same loop as getSentance, so the count
                            // equals the snippet list's size and every index i has a snippet.
                            int matches = matchWord(data, searchText);
                            for (int i = 0; i < matches; i++) {
                                searchResults.add(searchResultBean(sentanceArray, i, practicesDataBean));

                            }


                        }

                    }
                    // Results are written before the handlers are signalled, so a handler reading
                    // the holder sees the new list; the results handler gets 0 for no hits and 1
                    // for hits, and the highlight handler is always sent 0.
                    setSearchResults(screen, dialog, searchResults);


                    if (searchResults.size() == 0) {
                        if (searchResultArrayHandler != null)
                            searchResultArrayHandler.sendEmptyMessage(0);
                    } else {
                        if (searchResultArrayHandler != null)
                            searchResultArrayHandler.sendEmptyMessage(1);

                    }
                    if (highlightSearchResultOnPageHandler != null) {
                        highlightSearchResultOnPageHandler.sendEmptyMessage(0);
                    }

                }

            }.start();
        } else {

            // A short query replaces the results with an empty list on the calling thread and
            // still signals the highlight handler, but sends nothing to the results handler.
            setSearchResults(screen, dialog, new ArrayList<SearchDATFileDataBean>());
            if (highlightSearchResultOnPageHandler != null)
                highlightSearchResultOnPageHandler.sendEmptyMessage(0);
        }


    }

    /**
     * Writes to the screen when one is given, and otherwise to the dialog.
     */
    private static void setSearchResults(ReaderSearchActivity screen, ReaderSearchFragment dialog, ArrayList<SearchDATFileDataBean> searchResults) {
        if (screen != null) {
            screen.searchResults = searchResults;
        } else {
            dialog.searchResults = searchResults;
        }
    }


    public void removeAllSearch(ReaderLaunchActivity mActivity) {
        // The search screen shows and hides its own lists.
        if (mSearchActivity == null) {
            ReaderSearchFragment.searchRecyclerView.setVisibility(View.GONE);
            ReaderSearchFragment.noSearchContentTextView.setVisibility(View.VISIBLE);
        }

        // Page numbers passed to JavaScript are one-based, so pageIndex 0 calls
        // removeAllHighlights(1).
        mActivity.getCurrentFragment().readerWebView.loadUrl("javascript:removeAllHighlights(" + (mActivity.getCurrentFragment().pageIndex + 1) + ");");
    }

    /**
     * Uses both the argument and the static searchFragment: the results and search data come from
     * the argument, while the reader activity, the adapter's fragment and the background colour
     * come from the registered dialog.
     */
    public void showSearchOnPage(ReaderSearchFragment mSearchFragment, String searchText) {
        if (mSearchFragment.searchDataArray.isEmpty() || mSearchFragment.searchResults.size() <= 0) {
            removeAllSearch(searchFragment.readerAct);

            ReaderSearchFragment.searchRecyclerView.setVisibility(View.GONE);
            ReaderSearchFragment.noSearchContentTextView.setVisibility(View.VISIBLE);
            // The empty view takes the normal background colour of the dialog's search item style.
            ReaderSearchFragment.noSearchContentTextView.setBackgroundColor(Color.parseColor(searchFragment.searchBgItem.getBackgroundColor().getNormalColor()));


            return;
        }

//        populate the Recycler view
        ReaderSearchFragment.noSearchContentTextView.setVisibility(View.GONE);
        ReaderSearchFragment.searchRecyclerView.setVisibility(View.VISIBLE);

        SearchRecyclerViewAdapter adapter = new SearchRecyclerViewAdapter(searchFragment.readerAct, mSearchFragment.searchResults, searchFragment, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mSearchFragment.getActivity().getApplicationContext());
        ReaderSearchFragment.searchRecyclerView.setLayoutManager(layoutManager);
        ReaderSearchFragment.searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ReaderSearchFragment.searchRecyclerView.setAdapter(adapter);

        // Highlights every page kept in the reader's page map, not only the one shown, each with
        // its own one-based page number.
        Collection<ReaderFragment> values = searchFragment.readerAct.adapter.pageReferenceMap.values();
        if (searchText.length() > 2) {
            // escaped so the text stays inside the JavaScript string literal
            String escapedText = searchText.replace("\\", "\\\\").replace("'", "\\'");
            for (ReaderFragment fragment : values) {
                fragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + escapedText + "'," + (fragment.pageIndex + 1) + ");");

            }
        }


    }


    /**
     * The result carries only the i-th snippet as its text, with the page and spine location
     * copied from the source row, so every hit from one row points at the same place.
     */
    public SearchDATFileDataBean searchResultBean(ArrayList<String> sentanceArray, int i, SearchDATFileDataBean practicesDataBean) {
        SearchDATFileDataBean singleItem = new SearchDATFileDataBean();
        singleItem.setBodyText(sentanceArray.get(i));
        singleItem.setBookMarkId(practicesDataBean.getBookMarkId());
        singleItem.setPageRef(practicesDataBean.getPageRef());
        singleItem.setSpineIndex(practicesDataBean.getSpineIndex());
        singleItem.setSpineRef(practicesDataBean.getSpineRef());

        return singleItem;
    }

    /**
     * Counts overlapping occurrences, so aa in aaaa counts three.
     */
    public int matchWord(String data, String evidence) {
        int index;

        int count = 0;

        for (index = 0; index <= (data.length() - evidence.length()); index++) {
            if (data.regionMatches(index, evidence, 0, evidence.length())) {
                count++;
            }
        }
        return count;
    }

    /** Shows the search screen's results and highlights them on the pages, as for the dialog. */
    public void showSearchOnPage(ReaderSearchActivity searchActivity, String searchText) {
        // Unlike the dialog version, this uses the screen's own views and sets no background
        // colour.
        if (searchActivity.searchDataArray.isEmpty() || searchActivity.searchResults.size() <= 0) {
            removeAllSearch(searchActivity.readerAct);
            searchActivity.searchRecyclerView.setVisibility(View.GONE);
            searchActivity.noSearchContentTextView.setVisibility(View.VISIBLE);
            return;
        }
        searchActivity.noSearchContentTextView.setVisibility(View.GONE);
        searchActivity.searchRecyclerView.setVisibility(View.VISIBLE);
        searchActivity.searchRecyclerView.setLayoutManager(new LinearLayoutManager(searchActivity.getApplicationContext()));
        searchActivity.searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchActivity.searchRecyclerView.setAdapter(new SearchRecyclerViewAdapter(searchActivity.readerAct, searchActivity.searchResults, null, searchActivity));
        if (searchText.length() > 2) {
            // Backslashes are doubled before quotes are escaped, because the other order would
            // double the backslash just added in front of each quote; it's becomes it\'s.
            String escapedText = searchText.replace("\\", "\\\\").replace("'", "\\'");
            for (ReaderFragment fragment : searchActivity.readerAct.adapter.pageReferenceMap.values()) {
                fragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + escapedText + "'," + (fragment.pageIndex + 1) + ");");
            }
        }
    }
}
