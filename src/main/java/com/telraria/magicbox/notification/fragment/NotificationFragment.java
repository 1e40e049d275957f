/*
 * Shows the user's notifications in a full-screen dialog. Creating the view starts the
 * notification request. On success the reply is stored as JSON and the list is rebuilt from
 * storage; errors list the same stored copy. The static instance and flags let other classes reach
 * the open dialog. The mark-all button only sets selectAllRead and asks the adapter to redraw, and
 * dismissing makes Home rebuild its options menu.
 */
package com.telraria.magicbox.notification.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.notification.adapter.NotificationAdapter;
import com.telraria.magicbox.notification.model.NotificationObject;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.util.ArrayList;

/**
 * The user's notifications, a dialog over Home: WS 7 loads them into the stored notifications,
 * which NotificationAdapter lists (a tap marks one read and opens what it points at); "Mark all
 * read" marks them all. nCOUNT is the unread count that Home shows, selectAllRead is set once all
 * are being marked read.
 */
public class NotificationFragment extends DialogFragment implements WebServiceListener {

    /**
     * Set to the most recently created fragment and never cleared in this class.
     */
    public static NotificationFragment notiDialogFragInstance;
    /**
     * Reset to false in each onCreate, so a reopened dialog starts without the mark-all state.
     */
    public static boolean selectAllRead;
    public static int nCOUNT;

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        notiDialogFragInstance = this;
        selectAllRead = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.button_mark_all_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first list is built there is no adapter, so the button does nothing.
                if (adapter != null) {
                    selectAllRead = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The request starts on every view creation, using the stored user name; replies arrive
        // through the listener methods below.
        WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION, this).getData(PersistenceManager.getLoginDetails("userName"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to fill the screen each time the dialog starts.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Lists the stored notifications in their stored order, the order the adapter's positions follow. */
    private void showNotifications() {
        // Reading back from storage lets the error path reuse the copy saved by an earlier
        // success.
        NotificationResponse stored = new Gson().fromJson(PersistenceManager.getNotificationsData(), NotificationResponse.class);
        ArrayList<NotificationObject> notifications = new ArrayList<>();
        ArrayList<Integer> unReadNotificationIdList = new ArrayList<>();
        // Unread ids are collected in list order; notifications 5 (read), 7 (unread) and 9
        // (unread) give [7, 9].
        for (NotificationResponse.InnerObjects.NotificationList notification : stored.innerObjects.notificationList) {
            notifications.add(new NotificationObject(notification));
            if (!notification.isread) {
                unReadNotificationIdList.add(notification.notificationId);
            }
        }
        adapter = new NotificationAdapter(getActivity(), notifications, unReadNotificationIdList);
        recyclerView.setAdapter(adapter);
    }

    /** Home shows the count that reading the notifications left. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Needs Home's static instance to be set when the dialog closes.
        HomeActivity.homeActivity.invalidateOptionsMenu();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        // isAdded skips replies that arrive after the fragment has left its activity, when
        // getActivity would give null.
        if (taskCode == StaticWebConstants.WS_CODE_GET_NOTIFICATION && isAdded()) {
            // The whole reply, MasterResponse fields included, is serialised and stored before the
            // list is built from it.
            PersistenceManager.saveNotificationsData(new Gson().toJson(response), false);
            showNotifications();
        }
    }

    /** Without the server, the notifications stored last are listed. */
    @Override
    public void onServiceError(String message, int taskCode, int errorCode) {
        // With nothing stored yet, an error leaves the list empty and shows no message.
        if (isAdded() && PersistenceManager.getNotificationsData() != null) {
            showNotifications();
        }
    }

    /**
     * No progress indicator is shown for the request.
     */
    @Override
    public void onServiceBegin(int taskCode) {
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        // Handled like a service error, with no message and code 400, so the last stored list is
        // shown.
        onServiceError(null, taskCode, 400);
    }
}
