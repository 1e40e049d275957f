/*
 * Feeds the table-of-contents expandable list. Groups are JSON entries in the TOC activity's
 * expandableGroupArray, and each group object is the key into expandableDict (for its children)
 * and into the launch activity's tocDict (for counts and leaf checks). Every row shows the entry
 * title and a page number that the reader database looks up by product ID and the entry's href,
 * coloured by the parent-cell and leaf-cell theme items. Tapping a group header resolves its HREF
 * to a spine index, adjusts it for two-page and right-to-left layouts, moves the reader there and
 * finishes the TOC activity.
 */
package com.telraria.magicbox.reader.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.TOCActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ThemeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TOCExpandableListAdapter extends BaseExpandableListAdapter {

    /*---------------Child ----------------*/

    TOCActivity tocActivity;
    /**
     * The launch activity supplies the theme, product ID, tocDict and page navigation; the
     * no-argument constructor leaves it and tocActivity null, and the view methods dereference
     * both.
     */
    ReaderLaunchActivity readerLaunchActivity;
    /**
     * Both TextView fields are reassigned to the header views on every getGroupView call, so after
     * binding they point at the last bound group row; getChildView uses locals with the same names
     * instead.
     */
    TextView txtPageNumberChild;
    TextView txtListChild;
    ThemeItem groupItem, childItem;
    /**
     * Like the fields above, this holds the indicator image of the most recently bound group row.
     */
    public ImageView parentImageView;
    LinearLayout groupLayout;
    LinearLayout groupClickLayout;

    public TOCExpandableListAdapter() {

    }

    /**
     * If a theme entry is missing, groupItem or childItem stays null, and rows then keep the
     * layout or resource colours.
     */
    public TOCExpandableListAdapter(TOCActivity tocActivity, ReaderLaunchActivity readerLaunchActivity) {
        this.tocActivity = tocActivity;
        this.readerLaunchActivity = readerLaunchActivity;
        try {
            groupItem = (readerLaunchActivity.readerThemeParser.themeDict.get("Drawer_Parent_Node_Cell"));
            childItem = (readerLaunchActivity.readerThemeParser.themeDict.get("Drawer_Leaf_Node_Cell"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the group's child array in expandableDict and indexes into it; a JSON error yields
     * null, which the cast in getChildView passes through.
     */
    public Object getChild(int groupPosition, int childPosition) {
        try {
            return this.tocActivity.expandableDict.get(this.tocActivity.expandableGroupArray.get(groupPosition)).get(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled convertView is reused, so only the first build inflates the layout; text and
        // colours are then set again for the new entry.
        JSONObject jsonObject = (JSONObject) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.tocActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.toc_list_child, null);
        }

        LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.reader_toc_child_bg);
        TextView txtListChild = (TextView) convertView.findViewById(R.id.readerListItem);
        TextView txtPageNumberChild = ((TextView) convertView.findViewById(R.id.readerListPage));

        try {
            txtListChild.setText(jsonObject.getString(this.tocActivity.getString(R.string.toc_title)));
            // The page label comes from the database, keyed by product ID and the entry's href
            // string, not from the JSON entry itself.
            txtPageNumberChild.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + jsonObject.getString(this.tocActivity.getString(R.string.toc_href))));

            if (childItem != null) {
                childLayout.setBackgroundColor(Color.parseColor(childItem.getBackgroundColor().getNormalColor()));
                txtListChild.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
                txtPageNumberChild.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Counts children from the launch activity's tocDict, while getChild reads the TOC activity's
     * expandableDict; a JSON error reports zero children.
     */
    public int getChildrenCount(int groupPosition) {
        try {
            return this.readerLaunchActivity.tocDict.get(this.tocActivity.expandableGroupArray.get(groupPosition)).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /*---------------Group ----------------*/

    public Object getGroup(int groupPosition) {
        try {
            return this.tocActivity.expandableGroupArray.get(
                    groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getGroupCount() {
        return this.tocActivity.expandableGroupArray.length();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        JSONObject jsonObject = (JSONObject) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.tocActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.toc_list_group, null);
        }


        groupLayout = (LinearLayout) convertView.findViewById(R.id.readerListLayout);
        groupClickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
        txtListChild = (TextView) convertView.findViewById(R.id.readerListHeader);
        txtPageNumberChild = ((TextView) convertView.findViewById(R.id.readerListPage));
        parentImageView = ((ImageView) convertView.findViewById(R.id.readerListGroupImage));

        try {
            txtListChild.setText(jsonObject.getString(this.tocActivity.getString(R.string.toc_title)));
            txtPageNumberChild.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + jsonObject.getString(this.tocActivity.getString(R.string.toc_href))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Expanded headers use the theme's selected colours and image, and collapsed ones use the
        // normal set; the resource colour set first is only a fallback for when groupItem is null.
        if (isExpanded) {
            groupLayout.setBackgroundColor(tocActivity.getResources().getColor(R.color.reader_cell_open_color));
            if (groupItem != null) {
                txtListChild.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
                txtPageNumberChild.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
                groupLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getSelectedColor()));
                UIUtil.loadBitmapAsynchronously(parentImageView, null, readerLaunchActivity.readerThemeParser.imagesPath + groupItem.getElementImage().getSelectedImage());
            }
        } else {
            groupLayout.setBackgroundColor(tocActivity.getResources().getColor(R.color.reader_cell_color));
            if (groupItem != null) {
                txtListChild.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
                txtPageNumberChild.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
                groupLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getNormalColor()));
                UIUtil.loadBitmapAsynchronously(parentImageView, null, readerLaunchActivity.readerThemeParser.imagesPath + groupItem.getElementImage().getNormalImage());
            }
        }

        groupClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At click time the group is read again through the static adapter reference in
                // TOCActivity, using the position captured when the row was bound.
                JSONObject jsonObject = (JSONObject) TOCActivity.expandableListViewAdapter.getGroup(groupPosition);
                // A group with no children is a leaf entry; both branches navigate the same way,
                // but only this one scrolls a reflowable page back to the top.
                if (readerLaunchActivity.tocDict.get(jsonObject).length() == 0) {

                    int index = readerLaunchActivity.getContentInfoForFileName(jsonObject.optString("HREF"));

                    // In two-page view an even non-zero index steps back by one, so the spread
                    // starts on an odd index; for example 4 becomes 3, while 0 and 3 stay as they
                    // are.
                    if (HTMLPageCreator.isTwoPageView(readerLaunchActivity)) {
                        if (index == 0) {
                            index = 0;
                        } else if (index % 2 == 0) {
                            index = index - 1;
                        }
                    }

                    // Right-to-left books reverse the spine order: with 10 spine items, index 3
                    // maps to 9 - 3 = 6.
                    if (readerLaunchActivity.bookNavigationDirectionType.equals("rtl")) {
                        int rtlPage = readerLaunchActivity.spineArrayList.size() - 1;
                        int currentIndex = rtlPage - index;
                        readerLaunchActivity.moveToPage(currentIndex);
                    } else {
                        readerLaunchActivity.moveToPage(index);
                    }

                    if (readerLaunchActivity.isReflowable) {
                        // Scrolls the web view of the page just moved to back to the top, before
                        // the TOC activity closes.
                        readerLaunchActivity.getCurrentFragment().readerWebView.scrollTo(0, 0);
                    }
                    tocActivity.finish();

                } else {
                    int index = readerLaunchActivity.getContentInfoForFileName(jsonObject.optString("HREF"));
                    if (HTMLPageCreator.isTwoPageView(readerLaunchActivity)) {
                        if (index == 0) {
                            index = 0;
                        } else if (index % 2 == 0) {
                            index = index - 1;
                        }
                    }

                    if (readerLaunchActivity.bookNavigationDirectionType.equals("rtl")) {
                        int rtlPage = readerLaunchActivity.spineArrayList.size() - 1;
                        int currentIndex = rtlPage - index;
                        readerLaunchActivity.moveToPage(currentIndex);
                    } else {
                        readerLaunchActivity.moveToPage(index);
                    }

                    tocActivity.finish();
                }
            }
        });

        try {

            // Childless groups make the expand indicator INVISIBLE rather than GONE, so the header
            // text keeps its position.
            if (readerLaunchActivity.tocDict.get(this.tocActivity.expandableGroupArray.get(groupPosition)).length() == 0) {
                parentImageView.setVisibility(View.INVISIBLE);
            } else {
                parentImageView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Ids are plain positions, so they are not reported as stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets the list pass taps on child rows to its child click listener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
