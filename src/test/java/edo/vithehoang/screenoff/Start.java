/*
 * Builds the start intent from system properties, runs ScreenOffActivity with it for 5 s of looper
 * time, then drains and prints what was recorded: started activities and services, shown dialogs,
 * the latest toast, and whether the activity finished.
 */
package edo.vithehoang.screenoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import edo.vithehoang.screenoff.activity.ScreenOffActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here; not a test, and run only by name (see README).
 * It sends ScreenOffActivity the launcher intent, the shortcut action given as -Daction, or the
 * fake-lock extra with -Dextra_fake_lock=true, runs the main looper for 5 s and prints what
 * followed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The action defaults to ACTION_MAIN, and only that action gets the launcher category,
        // matching a tap on the app icon.
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("extra_fake_lock")) {
            intent.putExtra("extra_fake_lock", true);
        }
        // Setting the class makes the intent explicit whatever action it carries.
        intent.setClass(app, ScreenOffActivity.class);
        System.out.println("start: " + intent);
        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The shadow hands back started activities newest first, so the list is reversed to print
        // them in start order.
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        Collections.reverse(started);
        for (Intent next : started) {
            System.out.println("activity started: " + next);
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service started: " + next);
        }
        // Each shown dialog is cast to AlertDialog to read its message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage()
                    + (dialog.isShowing() ? " (waiting for an answer)" : " (closed)"));
        }
        // Only the latest toast's text is printed, however many were shown.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("ScreenOffActivity " + (activity.isFinishing() ? "finished" : "stays open"));
    }
}
