/*
 * Launches ScreenOffActivity the way the launcher and the shortcut actions do, and checks where
 * each path leads. Feature "0" hands off to the black screen, whose keep-screen-on flag is cleared
 * on pause; features "1" and "2" need device admin and ask for it when it is missing. A due GPS
 * prompt sits in front of the lock and resolves on yes once the settings return, on no, or after
 * 4000 ms. Shortcut actions run their own feature whatever feature is stored, and the fake-lock
 * extra skips the admin check.
 */
package edo.vithehoang.screenoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;

import edo.vithehoang.screenoff.activity.ScreenOffActivity;
import edo.vithehoang.screenoff.activity.SettingActivity;
import edo.vithehoang.screenoff.activity.ShowScreenOffActivity;
import edo.vithehoang.screenoff.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** ScreenOffActivity as the launcher and the shortcuts start it. */
public class ScreenOffActivityTest extends AppTestBase {
    /**
     * Shortcut actions are this prefix plus a name such as "doquicklock".
     */
    private static final String PACKAGE = "edo.vithehoang.screenoff.";

    @Test
    public void screenOffShowsBlackScreenUntilTapped() {
        setFeature("0");
        // The activity finishes as soon as it hands off to the black screen.
        assertTrue(launch(Intent.ACTION_MAIN).isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowScreenOffActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ShowScreenOffActivity> controller =
                Robolectric.buildActivity(ShowScreenOffActivity.class, started).setup();
        ShowScreenOffActivity black = controller.get();
        WindowManager.LayoutParams params = black.getWindow().getAttributes();
        // Keep-screen-on is set while the black screen shows and cleared on pause, and the
        // brightness stays forced off.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF, params.screenBrightness, 0f);
        controller.pause();
        assertEquals(0, black.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        long now = SystemClock.uptimeMillis();
        // The up event of the tap finishes the black screen.
        black.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(black.isFinishing());
    }

    @Test
    public void deviceAdminRequest() {
        // Feature "1" with no admin keeps the activity open on the permission dialog.
        setFeature("1");
        ScreenOffActivity activity = launch(Intent.ACTION_MAIN);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.warm_permistion), message(dialog()));
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // Granting admin opens the settings shortcut and finishes the activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("SettingActivityDeepshortcut", nextActivity());
        assertTrue(activity.isFinishing());

        activity = launch(Intent.ACTION_MAIN);
        click(DialogInterface.BUTTON_POSITIVE);
        request = shadowOf(activity).getNextStartedActivityForResult();
        // Earlier starts are cleared so the null check below sees only what a refusal starts; a
        // refusal shows a toast and starts nothing.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.fail_permistion_admin), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());

        activity = launch(Intent.ACTION_MAIN);
        // Declining falls back to feature "0": the preference is rewritten, SettingActivity is
        // told to reload, and the black screen starts.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", Utils.loadStringPreferences(app, app.getString(R.string.main_feature__key), ""));
        assertTrue(SettingActivity.sIsNeedReload);
        assertEquals("ShowScreenOffActivity", nextActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsPromptBeforeQuickLock() {
        setFeature("2");
        activateAdmin();
        gpsPromptDue();
        ScreenOffActivity activity = launch(Intent.ACTION_MAIN);
        assertEquals(app.getString(R.string.warm_turn_off_location), message(dialog()));
        // Yes opens location settings for a result; the lock waits for that result, even past the
        // 4000 ms timer, and runs when any result arrives, RESULT_CANCELED included.
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        idle(5000);
        assertFalse("yes waits for the settings", isLocked());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(isLocked());
        assertTrue(activity.isFinishing());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void gpsPromptNeverAndTimeout() {
        setFeature("2");
        activateAdmin();
        gpsPromptDue();
        ScreenOffActivity activity = launch(Intent.ACTION_MAIN);
        // No locks at once and also turns the GPS option off, so the prompt is not offered again.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(isLocked());
        assertTrue(activity.isFinishing());
        assertFalse(Utils.loadBooleanPreferences(app, app.getString(R.string.turn_off_gps_key), true));

        // Turning the option back on makes the prompt due again; with no answer the dialog is
        // still up at 3900 ms and gone by 4100 ms.
        setOption(R.string.turn_off_gps_key, true);
        activity = launch(Intent.ACTION_MAIN);
        assertFalse(activity.isFinishing());
        idle(3900);
        assertTrue(dialog().isShowing());
        idle(200);
        assertFalse(dialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutsRunTheirOwnFeature() {
        // The stored feature is "0", yet doquicklock still tries to lock; with no admin active it
        // only shows a toast.
        setFeature("0");
        launch(PACKAGE + "doquicklock");
        assertEquals(app.getString(R.string.need_permistion_admin), ShadowToast.getTextOfLatestToast());
        assertFalse(isLocked());

        launch(PACKAGE + "doshowsetting");
        // nextActivity takes the start off the queue, so the second read returns null when the
        // settings opened only once.
        assertEquals("SettingActivityDeepshortcut", nextActivity());
        assertNull("settings open once", nextActivity());

        launch(PACKAGE + "dolockfingerfrint");
        assertEquals("LockFingerfrintActivity", nextActivity());

        activateAdmin();
        // With admin active the quick lock locks the device without starting any activity.
        launch(PACKAGE + "doquicklock");
        assertTrue(isLocked());
        assertNull(nextActivity());

        setFeature("2");
        // doScreenOff runs the black screen even though feature "2" is stored.
        launch(PACKAGE + "doScreenOff");
        assertEquals("ShowScreenOffActivity", nextActivity());
    }

    @Test
    public void fakeLockExtraSkipsAdminAndFinishes() {
        setFeature("2");
        // The extra starts the fake lock and finishes the activity even though feature "2" is
        // stored and no admin is active.
        Intent intent = new Intent().putExtra("extra_fake_lock", true);
        assertTrue(launch(intent).isFinishing());
        assertEquals("LockFingerfrintActivity", nextActivity());

        // A due GPS prompt still comes first, and yes followed by a settings result, no answer
        // within 4000 ms, and no each end in the fake lock.
        gpsPromptDue();
        ScreenOffActivity activity = launch(new Intent().putExtra("extra_fake_lock", true));
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("LockFingerfrintActivity", nextActivity());
        assertTrue(activity.isFinishing());

        activity = launch(new Intent().putExtra("extra_fake_lock", true));
        idle(4000);
        assertEquals("LockFingerfrintActivity", nextActivity());
        assertTrue(activity.isFinishing());

        activity = launch(new Intent().putExtra("extra_fake_lock", true));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("LockFingerfrintActivity", nextActivity());
        assertTrue(activity.isFinishing());
    }
}
