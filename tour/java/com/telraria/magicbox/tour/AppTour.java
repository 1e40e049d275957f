/*
 * Drives the app under Robolectric from StartupActivity, against the server replacement, and
 * records each screen it reaches. tour() starts that server unless one already answers on the
 * default port, clears target/tour and follows the first activity. It then runs each step of the
 * tour.steps property through perform, which acts on the field current and then calls follow.
 * follow lets the main looper run and opens every activity the app starts, pushing earlier screens
 * onto below so that back can return to them. show prints the visible texts, the showing dialog
 * and the latest toast, and saves PNGs only when that printout differs from the previous one.
 */
package com.telraria.magicbox.tour;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.authentication.activities.StartupActivity;
import com.telraria.magicbox.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher under Robolectric, against the server replacement on this
 * machine, and follows it from screen to screen. For each screen it prints the activity and its
 * visible texts and saves a PNG in target/tour/.
 *
 * -Dtour.steps="type:<view id>=<text>;click:<view id or text>;menu:<menu item id>;back;wait:<seconds>;relaunch" drives the
 * screens on the way, one step after another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    private final File outDir = new File("target/tour");
    /**
     * Raised before each PNG is written, so files are numbered in the order taken: 01-, 02-, and
     * so on.
     */
    private int shot;
    /**
     * The screen that every step acts on; follow, back and relaunch replace it.
     */
    private Activity current;
    /** The screens under the current one, which back returns to. */
    private final List<Activity> below = new ArrayList<>();

    @Test
    public void tour() throws Exception {
        // A successful socket connect means a server already listens, so it is reused; otherwise
        // the server is started in this process with stubs/data.
        startServerIfNeeded();
        // Robolectric's media player plays what it is told the length of: every sound here lasts 4 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        outDir.mkdirs();
        for (File old : outDir.listFiles()) {
            old.delete();
        }
        follow(Robolectric.buildActivity(StartupActivity.class).setup().get());
        String steps = System.getProperty("tour.steps", "");
        // Blank pieces are skipped, so an empty property runs no steps, and "back;;wait:2" runs
        // two.
        for (String step : steps.split(";")) {
            if (step.trim().length() > 0) {
                perform(step.trim());
            }
        }
    }

    private void startServerIfNeeded() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", StubServer.DEFAULT_PORT)) {
            System.out.println("Using the server replacement already running on port " + StubServer.DEFAULT_PORT);
        } catch (java.io.IOException e) {
            StubServer.startAll(StubServer.DEFAULT_PORT, new File("stubs/data"));
        }
    }

    private void perform(String step) throws Exception {
        System.out.println("\n> " + step);
        // The limit of 2 keeps any later colons in the argument; "type:name=a:b" gives the id
        // "name" and the text "a:b", because the "=" split is limited the same way.
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("type")) {
            String[] idText = arg.split("=", 2);
            ((EditText) find(idText[0])).setText(idText[1]);
            // Typing returns without calling follow, since entering text starts no screen.
            return;
        } else if (parts[0].equals("click")) {
            click(find(arg));
        } else if (parts[0].equals("menu")) {
            shadowOf(current).clickMenuItem(current.getResources().getIdentifier(arg, "id", current.getPackageName()));
        } else if (parts[0].equals("back") && !dialogs().isEmpty()) {
            dialogs().get(0).onBackPressed();
        } else if (parts[0].equals("back")) {
            current.onBackPressed();
            // The stack is popped only if the activity actually finishes; when it handles back
            // itself, current stays the same.
            if (current.isFinishing() && !below.isEmpty()) {
                current = below.remove(below.size() - 1);
            }
        } else if (parts[0].equals("wait")) {
            // This advances the looper's clock by that many seconds, so the app's delayed work
            // runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(arg)));
        } else if (parts[0].equals("relaunch")) {
            below.clear();
            // Relaunch drops the whole back stack, and follow below then tracks the new
            // StartupActivity.
            current = Robolectric.buildActivity(StartupActivity.class).setup().get();
        }
        follow(current);
    }

    /** Clicks a view; in a list, its row is the item clicked; else the view or the nearest ancestor that takes clicks. */
    private void click(View view) {
        View row = view;
        // The walk climbs to the child directly under an AdapterView, or to the top of the tree if
        // the view is not in a list.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            // a text inside a card: the card is what takes the tap
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    /** A view of the current screen, or of its dialog, by id name or by its text. */
    private View find(String name) {
        List<View> roots = new ArrayList<>();
        // Dialog windows are searched before the activity, top dialog first, so a name shown in
        // both resolves to the dialog.
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current.getWindow().getDecorView());
        // getIdentifier returns 0 for an unknown id name; the name is then matched against view
        // texts instead.
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                view = findByText(root, name);
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("No view '" + name + "' on " + current.getClass().getSimpleName());
    }

    /** The dialogs showing, the top one first. */
    private static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Inserting at the front reverses the shown order, so the dialog shown last comes
                // first.
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    private View findByText(View view, String text) {
        // The whole text must match, ignoring case, and the view must be shown; the depth-first
        // search returns the first such view.
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText())) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app run (the server's answers, its delays), opening each screen it starts. */
    private void follow(Activity activity) throws Exception {
        current = activity;
        show(current);
        // Each round advances the looper by 250 ms and also sleeps 25 ms of real time, giving the
        // server's threads time to answer. After 40 rounds, about 10 s of looper time, with no new
        // activity, the screen counts as settled. A new activity resets quiet to 0, which starts
        // another 40 rounds.
        for (int quiet = 0; quiet < 40; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(25);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component is not opened.
            if (next != null && next.getComponent() != null) {
                // A finishing activity is not pushed, so back never returns to a screen that has
                // already closed.
                if (!current.isFinishing()) {
                    below.add(current);
                }
                // The started class is built with the intent that started it, so the screen
                // receives its extras.
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(current);
                quiet = 0;
            }
        }
        show(current);
    }

    /**
     * The last printed screen text; show compares against it so that an unchanged screen is
     * neither printed nor saved again.
     */
    private String lastShown = "";

    private void show(Activity activity) throws Exception {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("  [dialog]\n");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        // The latest toast is listed whenever one exists, including one shown on an earlier
        // screen.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            texts.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        String page = activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "") + "\n" + texts;
        if (page.equals(lastShown)) {
            return;
        }
        lastShown = page;
        System.out.println("\n== " + page);
        // The activity's PNG is always saved; a showing dialog also gets its own "-dialog" PNG,
        // drawn from its own window.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        savePng(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        if (root != activity.getWindow().getDecorView()) {
            savePng(root, activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private void collectTexts(View view, StringBuilder out) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText is listed by its hint in parentheses, so empty fields still appear
            // in the printout.
            if (text.length() == 0 && view instanceof EditText) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            if (text.length() > 0) {
                // Newlines are replaced by spaces, so each view takes exactly one output line.
                out.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void savePng(View view, String name) throws Exception {
        // A view that has never been laid out reports 0; it is then drawn into a 480 by 800
        // bitmap.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // With shot at 1 and the name "StartupActivity", the file is "01-StartupActivity.png".
        File file = new File(outDir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }
}
