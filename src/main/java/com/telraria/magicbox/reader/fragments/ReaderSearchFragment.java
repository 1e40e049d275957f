/*
 * Shows a search dialog for the reader's current product and runs a search as the user types.
 * onCreateView binds the views and loads the product's search data, and onResume restores the last
 * query and wires the field's listeners. Searching, highlighting and clearing are handed to
 * ReaderSearchFragmentUtility, always through the static readerSearchFragment set by newInstance.
 * The query is mirrored into the global AppConstants.readerSearchString so that it survives the
 * dialog closing. The host activity must implement Callback, which receives nCOUNT when the
 * fragment is destroyed.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.ReaderSearchFragmentUtility;

import java.util.ArrayList;

/**
 * Dialog fragment for in-book search. Create it through newInstance, because startSearch, onPause
 * and the utility calls all act on the static instance rather than on this.
 */
public class ReaderSearchFragment extends DialogFragment {

    private View rootView;
    public ReaderLaunchActivity readerAct;
    public Activity activity;
    public String productID;
    public String searchString;
    public String searchText;
    private LinearLayout searchResultLinearLayout;
    /**
     * Cleared before each new search run, whether that run comes from onResume or from typing.
     */
    public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<SearchDATFileDataBean>();
    Callback callback;
    public ArrayList<SearchDATFileDataBean> searchDataArray;
    private LinearLayout searchBarLayout;
    /**
     * Static, so it always holds the view bound by the most recent init call.
     */
    public static TextView noSearchContentTextView;

    public EditText searchTextview;
    public Button cancelButton;
    /**
     * Static; the highlight handler shows it, and the text watcher hides it when the query drops
     * below three characters.
     */
    public static RecyclerView searchRecyclerView;
    public ThemeItem searchBgItem;
    /**
     * Reported to the host through callBackNotificationCount in onDestroy.
     */
    public static int nCOUNT = 0;
    /**
     * Set by newInstance; an instance built any other way is never the one this static refers to.
     */
    public static ReaderSearchFragment readerSearchFragment;
    private TextWatcher searchWatcher;

    public static ReaderSearchFragment newInstance() {
        readerSearchFragment = new ReaderSearchFragment();
        return readerSearchFragment;
    }

    /**
     * init later replaces this value with ReaderLaunchActivity.readerLaunchActivity, so what is
     * set here only lasts until onCreateView.
     */
    public void setDataFromActivity(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ReaderSearchFragment", "on create");
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.activity = act;
        Log.e("ReaderSearchFragment", "on attach");
        // The host must implement Callback, otherwise attaching throws a RuntimeException. Because
        // of this check, the cast below cannot fail.
        if (!(activity instanceof Callback)) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement Callback");
        }
        callback = (Callback) activity;
    }

    /**
     * Called when the fragment no longer attaches to the activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only density ids "4", "5" and "6" get the fixed NOTIFICATION_WIDTH; any other density
        // keeps the dialog's default width. The height always wraps its content.
        String deviceDensity = AppUtil.getDeviceDensityId();
        Log.d("Display :", activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH) + " Density :" + deviceDensity);

        if (deviceDensity.equals(String.valueOf(5)) || deviceDensity.equals(String.valueOf(4))) {
            // If there is no dialog window to size, onStart returns early.
            if (getDialog() == null)
                return;
            int width = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);

            getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if (deviceDensity.equals(String.valueOf(6))) {
            if (getDialog() == null)
                return;
            int width = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);

            getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.reader_search_fragment, container, false);

        // init must run before the query below, because init assigns readerAct, whose productID
        // selects the search data.
        init(rootView);
        searchDataArray = NativeReaderDatabaseHandler.getInstance(readerAct).getProductSearchDataAll(readerAct.productID);
        // On layouts that are not portrait-only, the dialog gets a transparent background and is
        // pinned to the top-right corner with zero x and y offsets.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            TypedValue tv = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            TypedValue tv2 = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv2, true);
            getResources().getDimensionPixelSize(tv2.resourceId);
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);

        }
        getDialog().setCanceledOnTouchOutside(true);
        return rootView;
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogs.e("Notification Fragment Count :" + nCOUNT);
        // The host is notified every time the fragment is destroyed, whether or not a search was
        // made.
        callback.callBackNotificationCount(nCOUNT);
    }

    /**
     * Binds the views, hides the cancel button, reads the "Search_Results_Cell" theme entry into
     * searchBgItem, and then opens the keyboard.
     */
    public void init(View rootView) {
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        productID = readerAct.productID;
        searchTextview = (EditText) rootView.findViewById(R.id.search);
        searchRecyclerView = (RecyclerView)rootView.findViewById(R.id.searchRecyclerView);

        cancelButton =(Button)rootView.findViewById(R.id.cancelButton);
        cancelButton.setVisibility(View.GONE);

        searchBarLayout = (LinearLayout)rootView.findViewById(R.id.searchBarLayout);

        noSearchContentTextView = (TextView) rootView.findViewById(R.id.noSearchContentTextView);
        searchResultLinearLayout = (LinearLayout) rootView.findViewById(R.id.searchResultLinearLayout);

        ThemeItem searchHedItem = readerAct.readerThemeParser.themeDict.get("Header");

        searchBgItem = readerAct.readerThemeParser.themeDict.get("Search_Results_Cell");
        showKeyboard(getActivity().getApplicationContext());
    }


    public static void showKeyboard(Context context) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so it opens the keyboard only if the
        // keyboard is currently hidden.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIUtil.hideSoftKeyboard(readerSearchFragment.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();



        // Restores the query kept globally from an earlier session, puts the clear icon on the
        // right, and moves the cursor to the end of the text.
        if (AppConstants.readerSearchString.length()>0){
            searchTextview.setText(AppConstants.readerSearchString);
            searchString = AppConstants.readerSearchString;

            if (searchString != null && searchString.length() > 0) {
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, R.drawable.ic_book_download_cancel_normal, 0);
            }
            else if (searchString != null && searchString.length() == 0)
            {
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
            }

            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }
        searchTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try{
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // touch on the right-hand clear icon empties the search field
                        if (event.getX() >= (searchTextview.getWidth() - searchTextview.getCompoundDrawables()[2].getBounds().width())) {
                            // Clearing the text fires the text watcher, which removes the
                            // highlights and hides the result list.
                            searchTextview.setText("");

                            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                            return true;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });

        searchString = searchTextview.getText().toString().toLowerCase();
        // Three or more characters trigger an immediate search on resume. This matches the
        // three-character threshold in the text watcher and in the search-key toast.
        if (searchString!=null && searchString.length()>2){
            searchResults.clear();
            startSearch(readerSearchFragment);
        }

        if (searchTextview.getText().toString().length()==0)
            getDialog().setCanceledOnTouchOutside(true);

        searchTextview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // this will check, user is pressing search Key or not
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UIUtil.hideSoftKeyboard(searchTextview);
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
        searchTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables the cursor and touch focus that the search key turned off.
                searchTextview.setCursorVisible(true);

                searchTextview.setFocusableInTouchMode(true);


            }
        });

        // One watcher, however often the screen resumes.
        searchTextview.removeTextChangedListener(searchWatcher);
        // Kept in a field so the next onResume can remove this exact instance before adding a new
        // one.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // do nothing

            }

            @Override
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {

                searchString = s.toString().toLowerCase();
                // Stored globally so that onResume can restore the query the next time the dialog
                // opens.
                AppConstants.readerSearchString = searchString;

                if (searchString.length() > 0)
                {
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, R.drawable.ic_book_download_cancel_normal, 0);
                }
                else if (searchString.length() == 0)
                {
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                }
                // For example, "ab" clears the highlights and hides the list, while "abc" clears
                // the old results and searches again. Each keystroke from three characters on
                // re-runs the full search.
                if(searchString.length()>=3) {
                    searchResults.clear();
                    startSearch(readerSearchFragment);
                }
                else{
                    AppConstants.readerSearchString = searchString;
                    ReaderSearchFragmentUtility.getInstance(readerSearchFragment).removeAllSearch(readerAct);
                    searchRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        };
        searchTextview.addTextChangedListener(searchWatcher);

    }


    /**
     * Implemented by the host activity; it receives nCOUNT from onDestroy.
     */
    public interface Callback {
        void callBackNotificationCount(int count);
    }



    public Handler searchResultArrayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * Responds to any message, whatever its what value, by re-highlighting the current page and
     * showing the result list.
     */
    public Handler highlightSearchResultOnPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setSearchResultsOnCurrentPage();
            searchResults.size();
            ReaderSearchFragment.searchRecyclerView.setVisibility(View.VISIBLE);
        }
    };

    public void setSearchResultsOnCurrentPage() {
        // A null or all-whitespace query is skipped; otherwise the trimmed query is passed on.
        if (searchString != null && !searchString.trim().equalsIgnoreCase("")) {
            ReaderSearchFragmentUtility.getInstance(readerSearchFragment).showSearchOnPage(readerSearchFragment,searchString.trim());
        }
    }


    /**
     * Filters the results and then highlights them, both on the static instance. Only the query
     * text is taken from the fragment argument.
     */
    public static void startSearch(ReaderSearchFragment fragment) {

        ReaderSearchFragmentUtility.getInstance(readerSearchFragment).filterSearchResults();
        ReaderSearchFragmentUtility.getInstance(readerSearchFragment).showSearchOnPage(readerSearchFragment,fragment.searchString);
    }

}
