/*
 * Binds search hits to the rows of a RecyclerView, where each hit is a snippet of body text with a
 * bookmark label. It colours the rows from the reader theme and marks every literal match of the
 * shared search string. Tapping a row closes the search screen at once, whether it is an activity
 * or a dialog fragment. Two delayed main-thread tasks then highlight the search string in every
 * cached reader page web view after 100 ms and move the reader to the hit's spine index after 200
 * ms. State is shared with the reader through AppConstants.readerSearchString and the page map of
 * whichever screen opened the search.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderSearchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.MyViewHolder> {

    /**
     * Rows are read from this list by position, and its size is the item count, so changes to it
     * appear only after the adapter is notified.
     */
    private List<SearchDATFileDataBean> searchDataList;
    public ReaderLaunchActivity readerLaunchActivity;
    public ReaderSearchFragment fragment;
    public ReaderSearchActivity activity;
    /**
     * These are looked up once in the constructor, and searchBgItem and searchTextItem read the
     * same theme entry; a null item leaves the layout's own colours in place when binding.
     */
    ThemeItem searchBgItem, searchMoreItem, searchTextItem;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView searchText, pageNumberTextview;
        public LinearLayout searchListBg;

        public MyViewHolder(View view) {
            super(view);
            searchText = (TextView) view.findViewById(R.id.searchText);
            pageNumberTextview = (TextView) view.findViewById(R.id.pageNumber);
            searchListBg = (LinearLayout) view.findViewById(R.id.search_list_bg);
        }
    }

    public SearchRecyclerViewAdapter(ReaderLaunchActivity readerLaunchActivity, List<SearchDATFileDataBean> searchDataList, ReaderSearchFragment fragment, ReaderSearchActivity activity) {
        this.searchDataList = searchDataList;
        this.readerLaunchActivity = readerLaunchActivity;
        this.fragment = fragment;
        this.activity = activity;
        // A failed theme lookup is only logged, so the adapter still works without theme colours.
        try {
            searchBgItem = (readerLaunchActivity.readerThemeParser.themeDict.get("Search_Results_Cell"));
            searchMoreItem = (readerLaunchActivity.readerThemeParser.themeDict.get("Search_Results_Cell_SubDetails"));
            searchTextItem = (readerLaunchActivity.readerThemeParser.themeDict.get("Search_Results_Cell"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reader_search_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final SearchDATFileDataBean searchDATFileDataBean = searchDataList.get(position);

        if (searchBgItem != null) {
            holder.searchListBg.setBackgroundColor(Color.parseColor(searchBgItem.getBackgroundColor().getNormalColor()));
        }

        if (searchTextItem != null) {
            holder.searchText.setTextColor(Color.parseColor(searchTextItem.getTextColor().getNormalColor()));
        }

        String text = searchDATFileDataBean.getBodyText();

        Spannable WordtoSpan = new SpannableString(text);
        // The search string is matched as literal text, so characters such as '.' or '(' match
        // themselves.
        Matcher m = Pattern.compile(Pattern.quote(AppConstants.readerSearchString)).matcher(text);

        // Each match gets a new span object, because passing the same span instance to setSpan
        // again moves it instead of adding a second highlight; searching "ab" in "ab cab" marks
        // ranges 0–2 and 4–6.
        while (m.find()) {
            WordtoSpan.setSpan(new BackgroundColorSpan(AppUtil.getColor(R.color.reader_search_color)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.searchText.setText(WordtoSpan);

        holder.pageNumberTextview.setText(searchDATFileDataBean.getBookMarkId());

        holder.searchListBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This task waits 200 ms, so the page move runs after the 100 ms highlight task
                // below; a spine index that is not an integer is caught and only logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppLogs.e("Move on Page");

                            int currentIndex = Integer.parseInt(searchDATFileDataBean.getSpineIndex());
                            readerLaunchActivity.moveToPage(currentIndex);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, 200);

                //Search code
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The page map comes from whichever screen opened the search; if both a
                        // fragment and an activity are set, the fragment's map wins because it is
                        // read last.
                        Collection<ReaderFragment> values = null;
                        if (activity != null) {
                            values = activity.readerAct.adapter.pageReferenceMap.values();
                        }

                        if (fragment != null) {
                            values = fragment.readerAct.adapter.pageReferenceMap.values();
                        }

                        AppLogs.e("HighLights text");
                        // Highlighting starts only at three characters, so one- and two-character
                        // searches mark nothing in the pages; the page number passed to the script
                        // is one-based (pageIndex + 1).
                        if (AppConstants.readerSearchString.length() > 2) {
                            // Escape the search string so it stays inside the JavaScript string literal
                            String escapedSearch = AppConstants.readerSearchString.replace("\\", "\\\\").replace("'", "\\'");
                            for (ReaderFragment item : values) {
                                item.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + escapedSearch + "'," + (item.pageIndex + 1) + ");");
                            }
                        }
                    }
                }, 100);

                // The search screen closes immediately, before either delayed task runs; the tasks
                // keep their own references to the adapter's fields, so they still run afterwards.
                if (activity != null) {
                    UIUtil.hideSoftKeyboard(activity);
                    activity.finish();
                }

                if (fragment != null) {
                    UIUtil.hideSoftKeyboard(fragment.getActivity());
                    fragment.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchDataList.size();
    }
}
