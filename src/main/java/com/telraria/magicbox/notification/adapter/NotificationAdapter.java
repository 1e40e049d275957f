/*
 * Binds a list of notification objects to RecyclerView cards, picking an icon by category and
 * styling each card as read or unread. Clicking a card restyles it as read and lowers the unread
 * count stored as Gson JSON in PersistenceManager. It also flags the entry in the stored
 * notification list and, when online, sends a read request. It then routes by category and by the
 * portrait_only resource to an alert, to HomeActivity.checkClick, to ProductDescriptionActivity or
 * to a LibraryFragment.prodAccess handler. Last, it dismisses NotificationFragment's dialog or
 * finishes the host activity. The adapter shares the caller's unread id list and
 * NotificationFragment's static nCOUNT, selectAllRead and notiDialogFragInstance, and it is the
 * WebServiceListener for the read requests it sends.
 */
package com.telraria.magicbox.notification.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.notification.fragment.NotificationFragment;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationObject;
import com.telraria.magicbox.notification.model.NotificationReadUnreadRequest;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;
import com.telraria.magicbox.notification.model.NotificationResponse;
import com.telraria.magicbox.notification.model.NotificationViewHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as both the list adapter and the network callback target, so every read request this class
 * sends reports back to the four listener methods at the end.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> implements WebServiceListener {

    /**
     * Used for resources and to pick the exit step: a HomeActivity host has the notification
     * dialog dismissed, and any other host is cast to Activity and finished.
     */
    private final Context context;
    /**
     * Holds the same list object the caller passed in, so the removals in
     * callNotificationReadWebService and the clear in callSelectAllNotificationReadWebService also
     * change the caller's list.
     */
    public ArrayList<Integer> unReadNotificationIdList;
    private LibraryFragment libraryFragment;

    private NotificationResponse.InnerObjects.NotificationList.EntityDetails entityDetails;
    private String previousDate = "";
    /**
     * Row data in display order. Adapter positions index it directly, and
     * resetNotificationDataOnHeap uses the same position in the stored notification list, so the
     * two lists are expected to be in the same order.
     */
    private ArrayList<NotificationObject> notificationListData;
    private String DateOfNotification = null, dateWithDay = null, newTimeFormat = null, newDateFormat = null;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Holds the SystemClock.elapsedRealtime value, in milliseconds, of the last click that passed
     * the one-second check in the click handler; 0 until the first such click.
     */
    private long mLastClickTime = 0;

    /**
     * Stores the three arguments as given and does no checks; the data list is not copied, so
     * changes the caller makes to it show up here once the adapter is notified.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationObject> notificationListData, ArrayList<Integer> unReadNotificationIdList) {
        this.notificationListData = notificationListData;
        this.context = context;
        this.unReadNotificationIdList = unReadNotificationIdList;
    }


    /**
     * Every row uses the one card layout, so viewType is not consulted. Inflating with a null root
     * means layout parameters declared on the card's root are not resolved against the parent.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View notificationCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_card_item, null);
        return new NotificationViewHolder(notificationCardView);
    }


    /**
     * Fills a possibly recycled holder. Every view property is set on both sides of each condition
     * so that no state carries over from a row bound earlier. The click listener captures
     * mPosition as it was at bind time.
     */
    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int mPosition) {
        //check for date first
        if (notificationListData.get(mPosition).getCreatedOn().equals("")) {
            // An empty createdOn string hides the date view, so only rows whose createdOn is not
            // empty show a date above the card.
            holder.textViewNotificationDate.setVisibility(View.GONE);
        } else {
            holder.textViewNotificationDate.setVisibility(View.VISIBLE);
            holder.textViewNotificationDate.setText(notificationListData.get(mPosition).getCreatedOn());
        }


        holder.textViewNotificationContentType.setText(notificationListData.get(mPosition).getTitle());

        // Categories are compared case-insensitively with string resources. Content, bulk product
        // and product share one icon, and the other categories are checked in turn below.
        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                context.getResources().getString(R.string.KEY_CONTENT))
                || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                context.getResources().getString(R.string.KEY_BULKPRODUCT))
                || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                context.getResources().getString(R.string.KEY_PRODUCT))) {
            holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_content);
        } else {
            if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                    context.getResources().getString(R.string.KEY_ASSESSMENT))) {
                holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_assessment);
            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                    context.getResources().getString(R.string.KEY_COLLABORATION))) {
                holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_collaboration);
            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                    context.getResources().getString(R.string.KEY_ASSIGNMENT))) {
                holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_homework);
            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                    context.getResources().getString(R.string.KEY_BLOG))) {
                holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_blog);
            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                    context.getResources().getString(R.string.KEY_INDIVIDUAL))) {
                holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_announcement);
            } else {
                // Any category not matched above, an empty one included, falls through to the same
                // announcement icon that KEY_INDIVIDUAL gets.
                holder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_announcement);
            }

        }
        // Message and time are shown exactly as the model holds them; no formatting happens here.
        holder.textViewNotificationMessage.setText(notificationListData.get(mPosition).getMessage());
        holder.textViewNotificationTime.setText(notificationListData.get(mPosition).getTime());

        // An entity id of 0 means no linked item, so the title, author and cover row is only
        // filled and shown when the id is non-zero.
        if (notificationListData.get(mPosition).getEntityId() != 0) {
            holder.ll_OtherContentType.setVisibility(View.VISIBLE);

            holder.textViewNotificationBookContentType.setText(notificationListData.get(mPosition).getEntityTitle());
            holder.textViewNotificationContentTypedata.setText(notificationListData.get(mPosition).getEntityAuthor());

            // Picasso loads the image URL asynchronously, showing the default book drawable until
            // the image arrives, and a new request is made on each bind of the row.
            Picasso.with(context)
                    .load(notificationListData.get(mPosition).getImgURL())
                    .placeholder(R.drawable.ic_book_default)
                    .into(holder.imageViewBook);
        } else {
            holder.ll_OtherContentType.setVisibility(View.GONE);
        }
        // Applied after the content is set. The selectAllRead block at the end of this method can
        // still replace the unread styling with the read styling.
        isReadNotification(holder, mPosition);


        // A new listener replaces the previous one on every bind, so a recycled card always acts
        // on the row it now shows.
        holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The card takes the same read styling as isReadNotification's read branch
                // straight away, before any network reply arrives.
                holder.cardViewLayout.setCardElevation(3);
                holder.cardViewLayout.setRadius(9);
                Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
                holder.textViewNotificationContentType.setTypeface(tf);
                holder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
                holder.textviewNotificationRead.setVisibility(View.VISIBLE);
                holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));
                // Runs before any routing, so the local read flag, the stored count and the cached
                // list are updated even when a branch below returns early, shows an alert or
                // finishes the activity.
                callNotificationReadWebService(mPosition);

                // The category must be non-null and one of seven keys for any routing to happen.
                // KEY_BULKPRODUCT is not among them, so a bulk product notification, like any
                // unknown category, is only marked read.
                if (notificationListData.get(mPosition).getNotificationCategory() != null && (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                        context.getResources().getString(R.string.KEY_CONTENT))
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                        context.getResources().getString(R.string.KEY_ASSESSMENT))
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                        context.getResources().getString(R.string.KEY_COLLABORATION))
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                        context.getResources().getString(R.string.KEY_ASSIGNMENT))
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                        context.getResources().getString(R.string.KEY_BLOG))
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                        context.getResources().getString(R.string.KEY_INDIVIDUAL))
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                        context.getResources().getString(R.string.KEY_PRODUCT)))
                        ) {

                    // Looks the linked entity up by its id turned into a string; for example,
                    // entity id 42 is looked up as "42". A null result is handled below with a
                    // not-found alert.
                    BookData bookData = SqliteHandler.getInstance(context).getBookData("" + notificationListData.get(mPosition).getEntityId());


                    // Reads the portrait_only boolean through the application context. When it is
                    // true, assessment, collaboration, assignment and blog notifications show an
                    // alert and nothing opens; otherwise the else branch at the end handles them.
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        // For these four categories bookData is ignored even when it was found.
                        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                context.getResources().getString(R.string.KEY_ASSESSMENT))
                                || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                context.getResources().getString(R.string.KEY_COLLABORATION))
                                || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                context.getResources().getString(R.string.KEY_ASSIGNMENT))
                                || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                context.getResources().getString(R.string.KEY_BLOG))) {
                            if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                    context.getResources().getString(R.string.KEY_ASSESSMENT))) {

                                // The OK listener only dismisses the alert in both branches; the
                                // notification dialog stays open and the host activity is not
                                // finished. The three alerts below follow the same pattern with
                                // their own message.
                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (context instanceof HomeActivity) {
                                                    UIUtil.dismissDialog();

                                                } else {
                                                    UIUtil.dismissDialog();
                                                }
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                    context.getResources().getString(R.string.KEY_COLLABORATION))) {

                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.Collaboration_alert_for_smartphone),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (context instanceof HomeActivity) {
                                                    UIUtil.dismissDialog();

                                                } else {
                                                    UIUtil.dismissDialog();
                                                }
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                    context.getResources().getString(R.string.KEY_ASSIGNMENT))) {

                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.Assignment_alert_for_smartphone),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (context instanceof HomeActivity) {
                                                    UIUtil.dismissDialog();

                                                } else {
                                                    UIUtil.dismissDialog();
                                                }
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
                            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                    context.getResources().getString(R.string.KEY_BLOG))) {

                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.Blog_alert_for_smartphone),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (context instanceof HomeActivity) {
                                                    UIUtil.dismissDialog();

                                                } else {
                                                    UIUtil.dismissDialog();
                                                }
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

                            }

                        } else if (bookData == null) {
                            // Reached for content, individual and product notifications with no
                            // matching book. OK closes the alert and then either dismisses the
                            // notification dialog or finishes the host activity.
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (context instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                                NotificationFragment.notiDialogFragInstance.dismiss();

                                            } else {
                                                UIUtil.dismissDialog();
                                                ((Activity) context).finish();

                                            }

                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

                        } else {
                            // With no local path, ProductDescriptionActivity opens only if the
                            // book id is among the assigned book ids. It gets the book id as the
                            // "position" extra and the progress as a string in "text"; for
                            // example, progress 35 is sent as "35".
                            if (bookData.productLocalPath == null) {
                                for (int x = 0; x < PersistenceManager.getAssignedBookIds().size(); x++) {
                                    if (PersistenceManager.getAssignedBookIds().get(x).equals(bookData.bookID)) {
                                        Intent i = new Intent(view.getContext(), ProductDescriptionActivity.class);
                                        i.putExtra("position", bookData.bookID);
                                        i.putExtra("text", "" + bookData.progress);
                                        view.getContext().startActivity(i);
                                        if (context instanceof HomeActivity) {
                                            NotificationFragment.notiDialogFragInstance.dismiss();

                                        } else {
                                            ((Activity) context).finish();

                                        }
                                        break;
                                    }
                                }
                                // Runs after the loop in every case, including when no assigned id
                                // matched and no activity was started.
                                if (context instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();

                                } else {
                                    ((Activity) context).finish();

                                }
                            } else {
                                // With a local path, dispatch uses exact, case-sensitive matches
                                // on bookType: "LTI_TOOL", "link", "folder", and "PSS" or "PSSX".
                                // Any other type goes to productAccessedFor with -1.
                                if (bookData.bookType.equals("LTI_TOOL")) {
                                    LibraryFragment.prodAccess.onLTIClick(bookData.bookID);
                                } else if (bookData.bookType.equals("link")) {
                                    LibraryFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                } else if (bookData.bookType.equals("folder")) {
                                    LibraryFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                } else if (bookData.bookType.equals("PSS") || bookData.bookType.equals("PSSX")) {
                                    LibraryFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                } else {
                                    LibraryFragment.prodAccess.productAccessedFor(bookData, -1);
                                }

                                // The one-second check comes after the handler call above, so a
                                // repeat click still opens the item but returns before recording
                                // the time and before the dismiss or finish. Example: a click at
                                // 5000 ms passes and records 5000, and a second click at 5400 ms
                                // returns since 400 is less than 1000.
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();

                                if (context instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();

                                } else {
                                    ((Activity) context).finish();

                                }

                            }

                        }
                    } else {
                        // In this branch assessment calls checkClick with 3 and assignment with 2,
                        // each passing the entity details id. The call goes through the static
                        // HomeActivity.homeActivity whatever kind of context hosts the adapter.
                        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                context.getResources().getString(R.string.KEY_ASSESSMENT))) {

                                HomeActivity.homeActivity.checkClick(3,notificationListData.get(mPosition).getEntitiyDetailsId());

                            // The same one-second check as in the phone branch, placed after the
                            // checkClick call.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            if (context instanceof HomeActivity) {
                                NotificationFragment.notiDialogFragInstance.dismiss();

                            } else {
                                ((Activity) context).finish();

                            }

                            } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                    context.getResources().getString(R.string.KEY_ASSIGNMENT))) {

                                // Assignment differs from the assessment branch above only in the
                                // first checkClick argument.
                                HomeActivity.homeActivity.checkClick(2,notificationListData.get(mPosition).getEntitiyDetailsId());

                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            if (context instanceof HomeActivity) {
                                NotificationFragment.notiDialogFragInstance.dismiss();

                            } else {
                                ((Activity) context).finish();

                            }

                            }else{
                            // Content, collaboration, blog, individual and product notifications
                            // take the same book lookup and assigned-id routing as the phone
                            // branch, apart from the collaboration case below.
                            if (bookData == null) {
                                UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (context instanceof HomeActivity) {
                                                    UIUtil.dismissDialog();
                                                    NotificationFragment.notiDialogFragInstance.dismiss();

                                                } else {
                                                    UIUtil.dismissDialog();
                                                    ((Activity) context).finish();

                                                }

                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

                            } else {
                                if (bookData.productLocalPath == null) {
                                    for (int x = 0; x < PersistenceManager.getAssignedBookIds().size(); x++) {
                                        if (PersistenceManager.getAssignedBookIds().get(x).equals(bookData.bookID)) {
                                            Intent i = new Intent(view.getContext(), ProductDescriptionActivity.class);
                                            i.putExtra("position", bookData.bookID);
                                            i.putExtra("text", "" + bookData.progress);
                                            view.getContext().startActivity(i);
                                            if (context instanceof HomeActivity) {
                                                NotificationFragment.notiDialogFragInstance.dismiss();

                                            } else {
                                                ((Activity) context).finish();

                                            }
                                            break;
                                        }
                                    }
                                    if (context instanceof HomeActivity) {
                                        NotificationFragment.notiDialogFragInstance.dismiss();

                                    } else {
                                        ((Activity) context).finish();

                                    }
                                } else {
                                    if (bookData.bookType.equals("LTI_TOOL")) {
                                        LibraryFragment.prodAccess.onLTIClick(bookData.bookID);
                                    } else if (bookData.bookType.equals("link")) {
                                        LibraryFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                    } else if (bookData.bookType.equals("folder")) {
                                        LibraryFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                    } else if (bookData.bookType.equals("PSS") || bookData.bookType.equals("PSSX")) {
                                        LibraryFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                    } else {
                                        // Only collaboration passes the notification's object id
                                        // and category to the three-argument productAccessedFor.
                                        // Every other unmatched book type passes -1. In the phone
                                        // branch collaboration never gets this far because it
                                        // shows an alert instead.
                                        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase(
                                                context.getResources().getString(R.string.KEY_COLLABORATION))) {
                                            LibraryFragment.prodAccess.productAccessedFor(bookData, notificationListData.get(mPosition).getObject_id(), notificationListData.get(mPosition).getNotificationCategory());
                                        } else {
                                            LibraryFragment.prodAccess.productAccessedFor(bookData, -1);
                                        }
                                    }

                                    // The same one-second check, again after the product handler
                                    // has been called.
                                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                        return;
                                    }
                                    mLastClickTime = SystemClock.elapsedRealtime();


                                    if (context instanceof HomeActivity) {
                                        NotificationFragment.notiDialogFragInstance.dismiss();

                                    } else {
                                        ((Activity) context).finish();

                                    }

                                }

                            }

                        }

                    }
                }
            }

        });

        // While the static selectAllRead flag is set, every bound row gets the read style and
        // starts a select-all pass; only the first pass finds unread ids left to send.
        if (NotificationFragment.selectAllRead) {


            // The read styling is applied whether or not this row's read flag is set, so it
            // replaces the unread look that isReadNotification set above.
            holder.cardViewLayout.setCardElevation(3);
            holder.cardViewLayout.setRadius(9);

            holder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
            holder.textViewNotificationContentType.setTypeface(tf);
            holder.textviewNotificationRead.setVisibility(View.VISIBLE);
            holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));


            // Passes this row's position, the only row whose read flag that method sets.
            callSelectAllNotificationReadWebService(mPosition);
        }

    }

    /**
     * Finds a public getThemeResId method on Context by reflection and calls it on the adapter's
     * context. Any failure returns 0: a missing method, an access problem, or a null result, whose
     * unboxing throws a NullPointerException inside the try.
     */
    int getThemeId() {
        try {
            @SuppressWarnings("JavaReflectionMemberAccess")
            Method m = Context.class.getMethod("getThemeResId");
            m.setAccessible(true);

            return (Integer) m.invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Marks every id in unReadNotificationIdList as read in one pass, then empties the list. The
     * stored unread count must already be present, since its innerObjects is read without a null
     * check.
     */
    private void callSelectAllNotificationReadWebService(int position) {
        // The stored count is parsed into a fresh object, changed in memory and written back in
        // the loop below.
        String notificationCountData = PersistenceManager.getNotificationCountData();
        NotificationCountResponse mNotificationResponse = new Gson().fromJson(notificationCountData,
                NotificationCountResponse.class);
        NotificationCountResponse.InnerObjects notificationInnerObjects = mNotificationResponse.innerObjects;
        // The static count is first synced to the stored value, so it matches persistence before
        // the subtraction.
        NotificationFragment.nCOUNT = notificationInnerObjects.notificationcount;
        AppLogs.e("Notification Count :" + NotificationFragment.nCOUNT);

        // The new count is worked out once for all ids, before the loop. For example, a stored
        // count of 5 with 3 unread ids gives 2. A stored count of 0 is left unchanged.
        if (NotificationFragment.nCOUNT > 0) {
            notificationInnerObjects.notificationcount = NotificationFragment.nCOUNT - unReadNotificationIdList.size();
        }

        for (int i = 0; i < unReadNotificationIdList.size(); i++) {

            // Ids equal to 0 are skipped entirely: no read flag, no save and no request for them.
            if (unReadNotificationIdList.get(i) != 0) {
                // Only the row at position is flagged read locally. The other ids are reported
                // to the server only.
                notificationListData.get(position).setRead(true);

                // A negative result, such as stored 2 with 5 ids giving -3, is not saved.
                // Otherwise the same JSON is saved once for each nonzero id.
                if (notificationInnerObjects.notificationcount >= 0) {
                    PersistenceManager.setNotificationCountData(new Gson().toJson(mNotificationResponse));
                }


                // One request is sent per id, each with the logged-in user name and isRead true,
                // and each reply reaches onServiceSuccess.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    NotificationReadUnreadRequest mNotificationReadUnreadRequest = new NotificationReadUnreadRequest();
                    mNotificationReadUnreadRequest.object.userName = PersistenceManager.getLoginDetails("userName");
                    mNotificationReadUnreadRequest.object.notificationId = unReadNotificationIdList.get(i);
                    mNotificationReadUnreadRequest.object.isRead = true;
                    // Nothing is queued when offline, so those ids stay unread on the server.
                    WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION_READ_UNREAD, this).getData(mNotificationReadUnreadRequest);
                }


            }


        }
        // Clearing the list also empties the caller's list, since the adapter holds that same
        // object.
        unReadNotificationIdList.clear();

        // nCOUNT ends equal to the computed count whether or not that count was saved.
        NotificationFragment.nCOUNT = notificationInnerObjects.notificationcount;

    }

    /**
     * Marks one row read both locally and in storage, then tells the server when online. For a row
     * that is already read, it only refreshes nCOUNT from the stored count and changes nothing
     * else.
     */
    private void callNotificationReadWebService(int position) {

        String notificationCountData = PersistenceManager.getNotificationCountData();
        NotificationCountResponse mNotificationResponse = new Gson().fromJson(notificationCountData,
                NotificationCountResponse.class);
        // As in the select-all path, a stored count must already exist, because innerObjects is
        // read without a null check.
        NotificationCountResponse.InnerObjects notificationInnerObjects = mNotificationResponse.innerObjects;
        NotificationFragment.nCOUNT = notificationInnerObjects.notificationcount;


        if (!notificationListData.get(position).isRead()) {
            notificationListData.get(position).setRead(true);
            // Integer.valueOf makes this remove(Object), which removes by value. With a plain int
            // it would call remove(int) and delete by index instead; for example, id 7 would
            // remove the eighth element or throw.
            unReadNotificationIdList.remove(Integer.valueOf(notificationListData.get(position).getNotificationId()));
            AppLogs.e("GET NOTIFICATION: " + notificationListData.get(position).isRead());

            if (NotificationFragment.nCOUNT > 0) {
                // The pre-decrement updates the static count and the object to be saved together;
                // for example, 4 becomes 3 in both. A count of 0 is not lowered.
                notificationInnerObjects.notificationcount = --NotificationFragment.nCOUNT;
            }

            // The count is saved unless the stored value was already negative, since a value of 0
            // is left at 0 above.
            if (notificationInnerObjects.notificationcount >= 0) {
                PersistenceManager.setNotificationCountData( new Gson().toJson(mNotificationResponse));
            }
            // Called after the decrement so that the cached list's readUnreadCount gets the
            // lowered nCOUNT.
            resetNotificationDataOnHeap(position);

            if (AppUtil.isInternetAvailableOnDevice()) {
                NotificationReadUnreadRequest mNotificationReadUnreadRequest = new NotificationReadUnreadRequest();
                mNotificationReadUnreadRequest.object.userName = PersistenceManager.getLoginDetails("userName");
                mNotificationReadUnreadRequest.object.notificationId = notificationListData.get(position).getNotificationId();
                mNotificationReadUnreadRequest.object.isRead = true;
                WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION_READ_UNREAD, this).getData(mNotificationReadUnreadRequest);
            }


        }


    }

    /**
     * Reads the stored notification list JSON and sets isread on the entry at the adapter
     * position. It also copies the current nCOUNT into readUnreadCount and saves the result with
     * false as the second argument. The position must be valid in the stored list as well as in
     * the adapter list.
     */
    private void resetNotificationDataOnHeap(int position) {

        String notificationsData = PersistenceManager.getNotificationsData();
        NotificationResponse mNotificationResponse = new Gson().fromJson(notificationsData,
                NotificationResponse.class);

        NotificationResponse.InnerObjects
                notificationInnerObjects = mNotificationResponse.innerObjects;
        notificationInnerObjects.notificationList.get(position).isread = true;
        notificationInnerObjects.readUnreadCount = NotificationFragment.nCOUNT;
        PersistenceManager.saveNotificationsData(new Gson().toJson(mNotificationResponse),false);
    }


    /**
     * Both branches set elevation, radius, background, typeface, the read label and the message
     * color, so a recycled card never keeps the previous row's styling.
     */
    private void isReadNotification(NotificationViewHolder holder, int mPosition) {
        if (notificationListData.get(mPosition).isRead()) {
            // Read rows have normal-weight titles, the read label shown, gray message text and the
            // read background.
            holder.cardViewLayout.setCardElevation(3);
            holder.cardViewLayout.setRadius(9);
            holder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
            holder.textViewNotificationContentType.setTypeface(tf);
            holder.textviewNotificationRead.setVisibility(View.VISIBLE);
            holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));
        } else {
            // Unread rows have bold titles, the read label hidden but still taking up space, black
            // message text and a light gray background.
            holder.cardViewLayout.setCardElevation(3);
            holder.cardViewLayout.setRadius(9);
            holder.textviewNotificationRead.setVisibility(View.INVISIBLE);
            Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
            holder.textViewNotificationContentType.setTypeface(tf);
            holder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorBlackNotification));
            holder.cardViewLayout.setBackgroundResource(R.color.colorLightGrayNotificationBackground);
        }
    }

    /**
     * Returns whatever the base adapter gives, which is RecyclerView.NO_ID unless stable ids are
     * set up elsewhere.
     */
    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }


    /**
     * The count comes straight from the shared data list, so changes to that list must be followed
     * by a notify call before the RecyclerView sees them.
     */
    @Override
    public int getItemCount() {
        return notificationListData.size();
    }


    /**
     * Acts only on request 18, the one this adapter sends.
     */
    @Override
    public void onServiceSuccess(MasterResponse responseObj, int request) {

        // The response is cast to NotificationReadUnreadResponse, so the service is expected to
        // deliver that type for this request code.
        if (request == StaticWebConstants.WS_CODE_GET_NOTIFICATION_READ_UNREAD) {
            NotificationReadUnreadResponse mNotificationReadUnreadResponse = (NotificationReadUnreadResponse) responseObj;
            validateNotificationReadUnreadResponse(mNotificationReadUnreadResponse);


        }
    }

    /**
     * Passes the response to AppUtil.isObjectEmpty; no adapter or stored state depends on the
     * outcome.
     */
    private void validateNotificationReadUnreadResponse(NotificationReadUnreadResponse mNotificationReadUnreadResponse) {
        AppUtil.isObjectEmpty(mNotificationReadUnreadResponse);

    }

    /**
     * A failed read request leaves the local read flags, the stored count and the cached list as
     * they were already updated before the request was sent.
     */
    @Override
    public void onServiceError(String s, int request, int code) {
    }

    /**
     * Nothing is shown when a read request starts, since these requests run behind the card click.
     */
    @Override
    public void onServiceBegin(int request) {
    }

    /**
     * Validation errors for read requests change nothing here.
     */
    @Override
    public void onValidationError(ValidationError[] validationErrors, int request) {
    }

}
