/*
 * Checks the notification entry on Home, and the list it opens, against the server's notification
 * records. setUp resets the records of both test users, signs in as student1 and turns on
 * NotificationsVisibilty; one test switches to teacher1 before opening Home. Each test waits for
 * the toolbar badge to show the expected unread count, opens the list through the toolbar's action
 * view, then reads or taps cards by adapter position. The list is reached only through the static
 * NotificationFragment.notiDialogFragInstance. serverCount asks the server directly, so the
 * server's count can be compared with the badge.
 */
package com.telraria.magicbox.notification;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.HomeSupport;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.notification.fragment.NotificationFragment;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;

import static com.telraria.magicbox.AppTestSupport.idleUntil;
import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.AppTestSupport.open;
import static com.telraria.magicbox.home.HomeSupport.SERVER;
import static com.telraria.magicbox.home.HomeSupport.openHome;
import static com.telraria.magicbox.home.HomeSupport.rowTitles;
import static com.telraria.magicbox.home.HomeSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Both users' records are reset, because the teacher1 test marks notices read and would
     * otherwise change the counts other tests expect.
     */
    @Before
    public void setUp() throws Exception {
        HomeSupport.reset();
        for (String user : new String[]{"student1", "teacher1"}) {
            new URL(SERVER + "/stub/notification/reset?userName=" + user).openStream().close();
        }
        HomeSupport.storeLogin("student1", "read2learn");
        settings("NotificationsVisibilty");
    }

    /** Home, once it shows the server's unread count. */
    private static HomeActivity home(String count) throws Exception {
        HomeActivity home = openHome();
        // The badge fills in from the server after Home opens, so its text is awaited.
        assertTrue(idleUntil(() -> badge(home).equals(count)));
        return home;
    }

    /**
     * The badge is a TextView inside the notifications item's action view on the toolbar.
     */
    private static String badge(HomeActivity home) {
        return ((TextView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications)
                .getActionView().findViewById(R.id.textView_notification_count)).getText().toString();
    }

    /** Taps Home's notifications entry; the list, once the server's notifications fill it. */
    private static RecyclerView openList(HomeActivity home) throws Exception {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications).getActionView().performClick();
        // The tap leads to a server fetch, so the test waits until the fragment has a view and at
        // least one row is bound.
        assertTrue(idleUntil(() -> NotificationFragment.notiDialogFragInstance.getView() != null && list().getChildCount() > 0));
        return list();
    }

    private static RecyclerView list() {
        return (RecyclerView) NotificationFragment.notiDialogFragInstance.getView().findViewById(R.id.recyclerView_notifications);
    }

    /**
     * True only while the fragment's dialog exists and is showing, so a dismissed list or one not
     * yet created counts as closed.
     */
    private static boolean listShown() {
        return NotificationFragment.notiDialogFragInstance.getDialog() != null && NotificationFragment.notiDialogFragInstance.getDialog().isShowing();
    }

    /** The card at a position, scrolled into view. */
    private static View card(RecyclerView list, int position) throws Exception {
        // RecyclerView binds only rows near the viewport, and findViewHolderForAdapterPosition
        // returns null for the rest, so the row is scrolled to and its holder awaited.
        list.scrollToPosition(position);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Asks the server for the unread count with the stored token and parses the JSON, taking
     * innerObjects.notificationcount.
     */
    private static int serverCount() throws Exception {
        URL count = new URL(SERVER + "/services/secure/notification/getNotificationCountDetails.json?token=" + PersistenceManager.getLoginDetails("token"));
        return new Gson().fromJson(new InputStreamReader(count.openStream(), "UTF-8"), NotificationCountResponse.class).innerObjects.notificationcount;
    }

    private static String dialogText() {
        return ((TextView) UIUtil.dialog.findViewById(R.id.title)).getText().toString();
    }

    /** Home's entry shows the unread count and opens the user's notifications, stored, the unread ones without the read label. */
    @Test
    public void entryShowsUnreadCountAndListsTheNotifications() throws Exception {
        // student1 starts with 4 unread out of 8 notifications.
        RecyclerView list = openList(home("4"));

        assertEquals(8, list.getAdapter().getItemCount());
        View first = card(list, 0);
        assertEquals("12 May 2025", text(first, R.id.textView_notification_date));
        assertEquals("New book", text(first, R.id.textView_notification_title));
        assertEquals("Our Planet is now in your library.", text(first, R.id.textView_notification_message));
        assertEquals("Our Planet", text(first, R.id.textView_notification_book_title));
        assertEquals("A. Writer", text(first, R.id.textView_notification_book_author));
        // Unread cards hide the read label as INVISIBLE, which keeps its space.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.textView_notification_read).getVisibility());
        // a row with no linked item, bound into a holder that showed one, hides the item
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.linearLayout_notification_product).getVisibility());
        // Position 4 is already read, so its label is visible.
        assertEquals(View.VISIBLE, card(list, 4).findViewById(R.id.textView_notification_read).getVisibility());
        // The fetched list is stored as JSON through PersistenceManager, and its readUnreadCount
        // matches the badge's 4.
        NotificationResponse stored = new Gson().fromJson(PersistenceManager.getNotificationsData(), NotificationResponse.class);
        assertEquals(8, stored.innerObjects.notificationList.size());
        assertEquals(4, stored.innerObjects.readUnreadCount);
    }

    /** One read, then all read: the server's count and Home's follow, and the next list comes back read. */
    @Test
    public void markOneThenAllReadKeepsTheCountAtTheServerAndOnHome() throws Exception {
        HomeActivity home = home("4");
        RecyclerView list = openList(home);

        // Position 2 has no linked product. Tapping it marks the card read at once, keeps the list
        // open, and brings the server count from 4 to 3.
        View bulk = card(list, 2);
        bulk.findViewById(R.id.cardView_notification).performClick();
        assertEquals(View.VISIBLE, bulk.findViewById(R.id.textView_notification_read).getVisibility());
        assertTrue(listShown());
        assertTrue(idleUntil(() -> serverCount() == 3));

        // Mark all read is checked at the server first. The list is then dismissed, and the badge
        // is awaited at 0.
        NotificationFragment.notiDialogFragInstance.getView().findViewById(R.id.button_mark_all_read).performClick();
        assertTrue(idleUntil(() -> serverCount() == 0));
        NotificationFragment.notiDialogFragInstance.dismiss();
        assertTrue(idleUntil(() -> badge(home).equals("0")));

        list = openList(home);
        // The next fetch comes back with all eight marked read.
        for (int i = 0; i < 8; i++) {
            assertEquals(View.VISIBLE, card(list, i).findViewById(R.id.textView_notification_read).getVisibility());
        }
    }

    /** A product notification opens that product's details screen and closes the list. */
    @Test
    public void productNotificationOpensThatProduct() throws Exception {
        RecyclerView list = openList(home("4"));

        // Card 0 is the Our Planet notice. It starts the details screen with 1001 in position, and
        // the list then closes.
        card(list, 0).findViewById(R.id.cardView_notification).performClick();
        Intent details = nextStartedActivity();
        assertEquals("1001", details.getStringExtra("position"));
        open(details);
        assertEquals("Our Planet", ((TextView) ProductDescriptionActivity.productDescriptionActivity.findViewById(R.id.product_title)).getText().toString());
        assertTrue(idleUntil(() -> !listShown()));
    }

    /** On a phone: assessment, collaboration, assignment and blog notices show their alert and the list stays; each category has its icon. */
    @Test
    public void onPhoneTheOtherCategoriesShowTheirAlert() throws Exception {
        RecyclerView list = openList(home("4"));

        // Positions 1, 4, 3 and 5 hold the assessment, collaboration, assignment and blog notices.
        // Each pairs with the alert string at the same index.
        int[] positions = {1, 4, 3, 5};
        int[] alerts = {R.string.Assessment_alert_for_smartphone, R.string.Collaboration_alert_for_smartphone,
                R.string.Assignment_alert_for_smartphone, R.string.Blog_alert_for_smartphone};
        for (int i = 0; i < positions.length; i++) {
            card(list, positions[i]).findViewById(R.id.cardView_notification).performClick();
            assertEquals(list.getContext().getString(alerts[i]), dialogText());
            UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();
            // Dismissing an alert leaves the list open, unlike a product tap.
            assertTrue(listShown());
        }
        // Lists the expected icon for positions 0 to 7. shadowOf on the background drawable
        // reports the resource it was created from.
        int[] icons = {R.drawable.ic_notification_content, R.drawable.ic_notification_assessment, R.drawable.ic_notification_content,
                R.drawable.ic_notification_homework, R.drawable.ic_notification_collaboration, R.drawable.ic_notification_blog,
                R.drawable.ic_notification_content, R.drawable.ic_notification_announcement};
        for (int i = 0; i < icons.length; i++) {
            View icon = card(list, i).findViewById(R.id.imageView_notification_icon);
            assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
        }
    }

    /** On a tablet: assessments and assignments open the assignments screen at their item, a collaboration its book, an individual notice its folder. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletNotificationsOpenWhatTheyPointAt() throws Exception {
        HomeActivity home = home("4");
        // Each entry is a card position, an expected type argument and an expected
        // entityDetailsId. For example, {1, 3, 7001} means card 1 opens AssignmentFragment with
        // type 3 and item 7001.
        int[][] assignments = {{1, 3, 7001}, {3, 2, 8001}};
        for (int[] expected : assignments) {
            card(openList(home), expected[0]).findViewById(R.id.cardView_notification).performClick();
            assertTrue(idleUntil(() -> !listShown()));
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
            assertTrue(shown instanceof AssignmentFragment);
            assertEquals(expected[1], shown.getArguments().getInt("type"));
            assertEquals(expected[2], shown.getArguments().getInt("entityDetailsId"));
            // Popping the back stack removes the assignments fragment, so the next pass starts
            // from Home again.
            home.getSupportFragmentManager().popBackStackImmediate();
        }

        // The collaboration card at position 4 opens its book's details, with 1002 as position.
        card(openList(home), 4).findViewById(R.id.cardView_notification).performClick();
        assertEquals("1002", nextStartedActivity().getStringExtra("position"));
        // The individual notice at 7 opens the folder that holds Water Cycle Simulation in Home's
        // list.
        card(openList(home), 7).findViewById(R.id.cardView_notification).performClick();
        assertTrue(idleUntil(() -> rowTitles(home).equals("Water Cycle Simulation\n")));
    }

    /** A product outside the user's library: the not-found alert closes the list. Mark all on a list the page cuts leaves the rest unread. */
    @Test
    public void productOutsideTheLibraryAndMarkAllPastThePage() throws Exception {
        // teacher1 starts with 17 unread.
        HomeSupport.storeLogin("teacher1", "teach2day");
        HomeActivity home = home("17");

        // Card 0 names a product outside teacher1's library. The not-found alert closes the list,
        // and the tap still counts as read, taking the badge from 17 to 16.
        card(openList(home), 0).findViewById(R.id.cardView_notification).performClick();
        assertEquals(list().getContext().getString(R.string.ID_PRODUCT_NOT_FOUND_MSG), dialogText());
        UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();
        assertTrue(idleUntil(() -> !listShown() && badge(home).equals("16")));

        // Only 15 notices are loaded. After mark all read the server count drops from 16 to 2
        // rather than 0, because notices past the loaded page stay unread.
        assertEquals(15, openList(home).getAdapter().getItemCount());
        NotificationFragment.notiDialogFragInstance.getView().findViewById(R.id.button_mark_all_read).performClick();
        assertTrue(idleUntil(() -> serverCount() == 2));
        NotificationFragment.notiDialogFragInstance.dismiss();
        assertTrue(idleUntil(() -> badge(home).equals("2")));
    }
}
