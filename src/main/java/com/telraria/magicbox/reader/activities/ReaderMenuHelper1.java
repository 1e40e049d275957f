package com.telraria.magicbox.reader.activities;

import android.net.Uri;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;

import com.telraria.magicbox.reader.fragments.MyNotesListingFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the lists of the reader's tab screens (My notes, Resources) from the reader's data, and
 * opens what a row points at.
 */
public class ReaderMenuHelper1 {

    /** My notes: the user's bookmarks in the book. */
    public static void setBookmarksOption(ReaderLaunchActivity readerAct) {
        showMyNotes(readerAct, "bookmarks", MyNotesTabsActivityTemp.sorting);
    }

    /** My notes: the user's highlights in the book. */
    public static void setHighlightOption(ReaderLaunchActivity readerAct) {
        showMyNotes(readerAct, "highlights", MyNotesTabsActivityTemp.sorting);
    }

    /** My notes: the user's notes in the book. */
    public static void setNotesOption(ReaderLaunchActivity readerAct) {
        showMyNotes(readerAct, "notes", MyNotesTabsActivityTemp.sorting);
    }

    /**
     * My notes: the collaborations of the book that the user takes part in, from the collaboration
     * service (a LoopBack filter on the book's content id), listed by NucleiListAdapter.
     */
    public static void setNucleiOption(final ReaderLaunchActivity readerAct) {
        readerAct.myNotesDataArray = new JSONArray();
        final NucleiListAdapter adapter = new NucleiListAdapter(readerAct);
        MyNotesTabsActivityTemp.nucleiViewAdapter = adapter;
        showNuclei(readerAct);
        String url = MagicBoxApp.getAppInstance().getWebConstantInstance().URL_GET_NUCLEI_LISTING + PersistenceManager.getLoginDetails("token")
                + "&filter=" + Uri.encode("{\"where\":{\"contentId\":\"" + readerAct.productID + "\"}}");
        NetworkHandler.getInstance(readerAct).addToRequestQueue(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray nuclei) {
                // Only while the collaborations are still the list shown, on a My notes screen still open.
                if (MyNotesTabsActivityTemp.nucleiViewAdapter == adapter && MyNotesTabsActivityTemp.listView != null
                        && MyNotesTabsActivityTemp.listView.getAdapter() == adapter) {
                    readerAct.myNotesDataArray = nuclei;
                    showNuclei(readerAct);
                }
            }
        }, null), "nuclei");
    }

    private static void showNuclei(ReaderLaunchActivity readerAct) {
        if (MyNotesTabsActivityTemp.listView != null) {
            MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.nucleiViewAdapter);
            MyNotesTabsActivityTemp.textView.setVisibility(readerAct.myNotesDataArray.length() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lists the user's annotations of a type in the book in My notes (either screen), sorted as
     * its toggles say: 2 by date, oldest first, 1 newest first; 4 by page, first page first, 3
     * last page first.
     */
    public static void showMyNotes(ReaderLaunchActivity readerAct, String type, final int sorting) {
        JSONArray stored = readerAct.mreadOfflineDBHandler.getAnnotationsForProductAndUser(readerAct.productID,
                PersistenceManager.getLoginDetails("userName"), type);
        List<JSONObject> annotations = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            annotations.add(stored.optJSONObject(i));
        }
        Collections.sort(annotations, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject first, JSONObject second) {
                int order = sorting > 2 ? Integer.compare(first.optInt("index"), second.optInt("index"))
                        : first.optString("modifyDate").compareTo(second.optString("modifyDate"));
                return sorting == 2 || sorting == 4 ? order : -order;
            }
        });
        readerAct.myNotesDataArray = new JSONArray(annotations);
        if (MyNotesTabsActivityTemp.myNotesListViewAdapter != null) {
            MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.myNotesListViewAdapter);
            MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();
            MyNotesTabsActivityTemp.textView.setVisibility(annotations.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (MyNotesListingFragment.myNotesListViewAdapter != null) {
            MyNotesListingFragment.myNotesListViewAdapter.notifyDataSetChanged();
        }
    }

    /** A My notes row: the reader moves to its page and the list closes. */
    public static void onMenuItemSelect(ReaderLaunchActivity readerAct, int position) {
        readerAct.moveToPage(readerAct.myNotesDataArray.optJSONObject(position).optInt("index"));
        if (MyNotesTabsActivityTemp.activity != null) {
            MyNotesTabsActivityTemp.activity.finish();
        }
    }

    /** Resources: the book's assessments. */
    public static void setAssessmentOption(ReaderLaunchActivity readerAct) {
        if (ResourcesTabsActivityTemp.assessmentsListViewAdapter != null) {
            ResourcesTabsActivityTemp.listViewAssessments.setAdapter(ResourcesTabsActivityTemp.assessmentsListViewAdapter);
            ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(readerAct.assessmentData.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Resources: the book's resources of one type, all of them or the teacher's. */
    public static void setTextDataOption(ReaderLaunchActivity readerAct, int menuOption, String type, boolean isAllResources, boolean isTeacherResources) {
        List<TeacherResourcesData> resources = (isTeacherResources ? readerAct.teacherListDataChild : readerAct.listDataChild).get(type);
        if (resources == null) {
            resources = new ArrayList<>();
        }
        ResourcesTabsActivityTemp.textsListViewAdapter = new ReaderTextAdapter(readerAct, resources, type, menuOption, isAllResources, isTeacherResources);
        ResourcesTabsActivityTemp.listViewAssessments.setAdapter(ResourcesTabsActivityTemp.textsListViewAdapter);
        ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
