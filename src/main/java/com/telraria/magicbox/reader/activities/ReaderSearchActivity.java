/*
 * Runs the reader's book-wide text search. Typed text is lowercased and saved in the static
 * AppConstants.readerSearchString, so the query survives leaving and reopening the screen; both
 * init and onResume restore it. Once the query reaches three characters, results are cleared and
 * ReaderSearchFragmentUtility filters them and shows the matches on the page. A shorter query
 * removes every search mark and hides the result list and the empty message. onResume rebuilds all
 * input listeners each time, and highlightSearchResultOnPageHandler lets other code re-apply the
 * query to the current page and reveal the list.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;
import com.telraria.magicbox.reader.utils.ReaderSearchFragmentUtility;

import java.util.ArrayList;

/**
 * className : ReaderSearchActivity
 * <P>
 * Description : This activity class is used to search the text globally in book pages
 * Search display the number of results it occurs in whole book
 *
 */
public class ReaderSearchActivity extends BaseActivity implements ReaderSearchFragment.Callback {

    private TextView cancelButton;
    public EditText searchTextview;
    public RecyclerView searchRecyclerView;
    public TextView noSearchContentTextView;
    public Toolbar toolbar;
    /**
     * Current query, lowercased by the watcher and by onResume; startSearch and
     * setSearchResultsOnCurrentPage trim it before use.
     */
    public String searchString;
    public String searchText;
    private Button mDone;
    public ReaderLaunchActivity readerAct;
    /**
     * Filled once in onCreate with every search record stored for the open product.
     */
    public ArrayList<SearchDATFileDataBean> searchDataArray;
    /**
     * Emptied before each new search so results from an older query do not remain.
     */
    public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<>();
    public String productID;
    /**
     * Kept in a field so the next onResume can detach this instance before adding a new one.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_search);

        setupToolbar(getResources().getString(R.string.title_activity_reader_search), true);
        // The reader screen must already exist, because it supplies the product ID here and its
        // theme in init.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        productID = readerAct.productID;
        // Runs after readerAct is set, since init reads the reader's header theme colour.
        init();
        searchDataArray = NativeReaderDatabaseHandler.getInstance(readerAct).getProductSearchDataAll(readerAct.productID);
    }

    /**
     * onStop() - This method will hide the Soft Keyboard when the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop(); // Always call the superclass method first
        UIUtil.hideSoftKeyboard(this);
    }

    /**
     * onResume() - This method will draw existing search texts and cancel button on the search text box.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restores a query saved on an earlier visit and moves the caret to its end.
        if (AppConstants.readerSearchString.length() > 0) {
            searchTextview.setText(AppConstants.readerSearchString);
            searchString = AppConstants.readerSearchString;

            if ((searchString != null) && (searchString.length() > 0)) {
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, R.drawable.ic_book_download_cancel_normal, 0);
            } else if ((searchString != null) && (searchString.length() == 0)) {
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
            }
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }

        // Treats a tap that lifts over the right-hand icon as a clear request; when no right icon
        // is shown, the lookup throws, the catch absorbs it, and the touch goes on as unhandled.
        searchTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            //This onTouch event will perform cancel button action and returns false
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Example: with a 600 px wide box and a 48 px icon, a tap with x of 552 or
                        // more clears the query.
                        if (event.getX() >= (searchTextview.getWidth() - searchTextview.getCompoundDrawables()[2].getBounds().width())) {
                            // Once the watcher is attached, emptying the text also makes it store
                            // the empty query in AppConstants.
                            searchTextview.setText("");
                            ReaderSearchFragmentUtility.getInstance(ReaderSearchActivity.this).removeAllSearch(readerAct);
                            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        searchTextview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key only hides the keyboard and locks the cursor; searching
                // itself is driven by the text watcher, so this path just warns when fewer than
                // three characters are typed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UIUtil.hideSoftKeyboard(ReaderSearchActivity.this);
                    searchTextview.setCursorVisible(false);
                    searchTextview.setFocusableInTouchMode(false);

                    if (v.getText().length() < 3) {
                        Toast toast = Toast.makeText(readerAct, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Undoes the cursor and focus lock set by the search key, so the user can edit again.
        searchTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTextview.setCursorVisible(true);
                searchTextview.setFocusableInTouchMode(true);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.hideSoftKeyboard(ReaderSearchActivity.this);
                finish();
            }
        });

        // Reruns the search on resume when the restored query already has three or more
        // characters.
        searchString = searchTextview.getText().toString().toLowerCase();
        if (searchString != null && searchString.length() > 2) {
            searchResults.clear();
            startSearch(ReaderSearchActivity.this);
        }

        // One watcher, however often the screen resumes.
        searchTextview.removeTextChangedListener(searchWatcher);
        // A fresh watcher is created on every resume; the removal just before it keeps exactly one
        // attached.
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Saved to AppConstants on every keystroke so the query outlives this screen.
                searchString = s.toString().toLowerCase();
                AppConstants.readerSearchString = searchString;
                if ((searchString != null) && (searchString.length() > 0)) {
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, R.drawable.ic_book_download_cancel_normal, 0);

                } else if ((searchString != null) && (searchString.length() == 0)) {
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                }

                // Example: "abc" (length 3) starts a search, while "ab" takes the else branch and
                // clears everything.
                if (searchString.length() > 2) {
                    searchResults.clear();
                    startSearch(ReaderSearchActivity.this);

                } else {
                    AppConstants.readerSearchString = searchString;
                    // Drops all search marks in the reader and hides both the list and the
                    // no-results message.
                    ReaderSearchFragmentUtility.getInstance(ReaderSearchActivity.this).removeAllSearch(readerAct);
                    noSearchContentTextView.setVisibility(View.GONE);
                    searchRecyclerView.setVisibility(View.GONE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        searchTextview.addTextChangedListener(searchWatcher);
    }

    /*
    handler for search filter callbacks; no message is acted upon here
     */
    public Handler searchResultArrayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /*
handler to get search results to highlight on page
*/

    public Handler highlightSearchResultOnPageHandler = new Handler() {
        // Re-applies the current query to the visible page, then shows the result list.
        @Override
        public void handleMessage(Message msg) {
            ReaderSearchActivity.this.setSearchResultsOnCurrentPage();
            searchRecyclerView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * init() - This method will initialize the custom actionbar items
     */
    public void init() {
        // Turns off the home and up affordances so the toolbar shows only the search layout.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        searchTextview = (EditText) findViewById(R.id.search);
        noSearchContentTextView = (TextView) findViewById(R.id.noSearchContentTextView);
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecyclerView);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor throws if the theme's "Header" colour string cannot be parsed, which
        // would stop onCreate.
        String headerColor = readerAct.readerThemeParser.themeDict.get("Header").getBackgroundColor().getNormalColor();
        toolbar.setBackground(new ColorDrawable(Color.parseColor(headerColor)));

        searchTextview.setFocusable(true);
        // Focuses the box and asks the window to show the keyboard as soon as the screen opens.
        searchTextview.requestFocus();
        // manually open keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if (AppConstants.readerSearchString.length() > 0) {
            searchTextview.setText(AppConstants.readerSearchString);
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }

    }

    /**
     * setSearchResultsOnCurrentPage performs the search text functionality on current page
     */
    public void setSearchResultsOnCurrentPage() {
        // Skips null, empty or whitespace-only queries; otherwise passes the trimmed text.
        if ((searchString != null) && (!searchString.trim().equalsIgnoreCase(""))) {
            ReaderSearchFragmentUtility.getInstance(ReaderSearchActivity.this).showSearchOnPage(ReaderSearchActivity.this, searchString.trim());
        }
    }

    /**
     * @param contextActivity - This method accepts contextActivity and display the results of search text.
     */
    public static void startSearch(ReaderSearchActivity contextActivity) {
        // Filters first, then shows on the page, so the page uses the freshly filtered results;
        // the activity's searchString must not be null because it is trimmed here.
        ReaderSearchFragmentUtility.getInstance(contextActivity).filterSearchResults();
        ReaderSearchFragmentUtility.getInstance(contextActivity).showSearchOnPage(contextActivity, contextActivity.searchString.trim());
    }

    /**
     * @param condition - Notification count callback; not used by this screen.
     */
    @Override
    public void callBackNotificationCount(int condition) {

    }
}
