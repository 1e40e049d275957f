/*
 * Robolectric tests of the Resources screen opened from the reader's menu on book 1001. Setup
 * signs in, sets loginType, opens the reader and launches the ResourcesTabsActivityTemp it
 * started. The helpers then read that activity's static fields: dynamicButtons for the type tabs
 * and listViewAssessments for the rows.
 */
package com.telraria.magicbox.reader;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telraria.magicbox.AppTestSupport;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.telraria.magicbox.AppTestSupport.nextStartedActivity;
import static com.telraria.magicbox.reader.ReaderTestSupport.open;
import static com.telraria.magicbox.reader.ReaderTestSupport.placeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book's resources by type, in the Resources screen that the reader's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private ReaderLaunchActivity reader;
    private ResourcesTabsActivityTemp resources;

    /**
     * loginType is set before the reader opens, so both screens read it from the start.
     */
    @Before
    public void openResources() throws Exception {
        ReaderTestSupport.signIn();
        PersistenceManager.setLoginDetails("loginType", "1");
        placeBook("1001");
        reader = open("1001").get();
        shadowOf(reader).clickMenuItem(R.id.action_reader_resources);
        resources = AppTestSupport.open(nextStartedActivity());
    }

    /**
     * A label with no tab fails the test with that label in the message.
     */
    private static Button tab(String name) {
        for (Button button : ResourcesTabsActivityTemp.dynamicButtons) {
            if (button.getText().toString().equals(name)) {
                return button;
            }
        }
        throw new AssertionError("No tab " + name);
    }

    /** The tabs, each with its icon. */
    private static List<String> tabs() {
        List<String> tabs = new ArrayList<>();
        for (Button button : ResourcesTabsActivityTemp.dynamicButtons) {
            // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon
            // above the label. Its resource name without the prefix gives entries such as
            // image_selected, which tell the selected tab from the normal ones.
            int icon = shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
            tabs.add(button.getText() + ":" + button.getResources().getResourceEntryName(icon).replace("reader_resources_tab_", ""));
        }
        return tabs;
    }

    /** The rows listed: title and page. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ResourcesTabsActivityTemp.listViewAssessments.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built through the adapter; a resource on no page has an empty page
            // number, giving entries such as "Rivers (audio) p.".
            View row = adapter.getView(i, null, ResourcesTabsActivityTemp.listViewAssessments);
            rows.add(((TextView) row.findViewById(R.id.titleListingItem)).getText() + " p." + ((TextView) row.findViewById(R.id.pageNumber)).getText());
        }
        return rows;
    }

    private static void tapRow(int position) {
        // The click goes to the row view itself, so it runs the listener the adapter set on that
        // view.
        ResourcesTabsActivityTemp.listViewAssessments.getAdapter().getView(position, null, ResourcesTabsActivityTemp.listViewAssessments).performClick();
    }

    /** Resources lists the book's resources by type, opening on its first type, and opens one that is on no page. */
    @Test
    public void listsTheBookResourcesByTypeAndOpensOne() {
        // Resources opens on its first type, Image, the only tab drawn selected.
        assertEquals("[Image:image_selected, Audio:audio_normal, Video:video_normal, Text:text_normal, Document:document_normal, "
                + "Animation:animation_normal, Web Link:link_normal]", tabs().toString());
        assertEquals("[A river delta p.2]", rows().toString());

        tab("Audio").performClick();
        assertEquals("[The river, read aloud p.2, Rivers (audio) p.]", rows().toString());
        // Row 1 is the audio on no page, which starts ProductAudioActivity with the file under
        // OPS/media. The request code comes from the reader's record of activities started for
        // result, so the reader starts it while Resources finishes.
        tapRow(1);
        Intent audio = nextStartedActivity();
        assertEquals(ProductAudioActivity.class.getName(), audio.getComponent().getClassName());
        assertTrue(audio.getStringExtra("audio_path").endsWith("/content/en/1001/OPS/media/page1.wav"));
        assertEquals("page1", audio.getStringExtra("audio_name"));
        assertEquals(ReaderConstants.PRODUCT_RES_AUDIO, shadowOf(reader).getNextStartedActivityForResult().requestCode);
        assertTrue(resources.isFinishing());
    }

    /** The tab tapped is the one highlighted, and the teacher filter reloads the type shown from the teacher's list. */
    @Test
    public void tabsHighlightTheTypeShownAndTheTeacherFilterKeepsIt() {
        tab("Text").performClick();
        assertEquals("[Image:image_normal, Audio:audio_normal, Video:video_normal, Text:text_selected, Document:document_normal, "
                + "Animation:animation_normal, Web Link:link_normal]", tabs().toString());
        assertEquals("[Did you know? p.2]", rows().toString());

        // The teacher filter shows the toggle layout and reloads Text, the type shown, from the
        // teacher's list. That list has no text rows, so the empty message appears.
        resources.findViewById(R.id.radioButton_TeacherResources).performClick();
        assertEquals(View.VISIBLE, ResourcesTabsActivityTemp.mToggleLayout.getVisibility());
        assertTrue(tabs().get(3).startsWith("Text:text_selected"));
        assertEquals("[]", rows().toString());
        assertEquals(View.VISIBLE, ResourcesTabsActivityTemp.noAssessmentsText.getVisibility());

        // A teacher's document opens in a document app, as a document.
        tab("Document").performClick();
        assertEquals("[Rivers: a fact sheet p.]", rows().toString());
        // A teacher document opens with ACTION_VIEW and the text/plain type, pointing at the file
        // in the book folder.
        tapRow(0);
        Intent document = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("text/plain", document.getType());
        assertTrue(document.getData().getPath().endsWith("/content/en/1001/OPS/media/rivers.txt"));
    }

    /** The teacher filter, tapped before any tab, reloads the type that Resources opened on. */
    @Test
    public void theTeacherFilterReloadsTheFirstType() {
        // With no tab tapped, the reload keeps Image, the first type, selected.
        resources.findViewById(R.id.radioButton_TeacherResources).performClick();
        assertEquals(2, reader.currentMenuOption);
        assertEquals("[Image:image_selected, Audio:audio_normal, Video:video_normal, Text:text_normal]", tabs().subList(0, 4).toString());
    }
}
