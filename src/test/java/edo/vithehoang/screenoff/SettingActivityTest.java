/*
 * Robolectric tests that drive SettingActivity by clicking its preference rows as a user would,
 * then check stored preferences, started or stopped services, scheduled alarms and dialogs. The
 * helpers tap and choose find a row by its preference key and click it or pick an entry from its
 * list dialog, while option reads the stored boolean back. The tests cover the feature list,
 * overlay-permission gating of the floating button service, reloading after cancelPermistion, and
 * the timed lock firing with the settings screen open or not.
 */
package edo.vithehoang.screenoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import edo.vithehoang.screenoff.activity.ScreenOffActivity;
import edo.vithehoang.screenoff.activity.SettingActivity;
import edo.vithehoang.screenoff.activity.SettingActivityDeepshortcut;
import edo.vithehoang.screenoff.service.ScreenOffButtonLayoutService;
import edo.vithehoang.screenoff.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/** The settings screen and the timed lock. */
public class SettingActivityTest extends AppTestBase {

    /** Taps the row of the preference under keyRes, as a user would. */
    private void tap(SettingActivity activity, int keyRes) {
        // Scans every adapter row and clicks the first whose preference key matches, so a renamed
        // or removed key fails with an AssertionError naming it.
        String key = activity.getString(keyRes);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * Picks the entry at index from the list dialog that tapping the row opens.
     */
    private void choose(SettingActivity activity, int keyRes, int index) {
        tap(activity, keyRes);
        dialog().getListView().performItemClick(null, index, index);
        // The list posts its dismiss to a decor view that Robolectric never attaches.
        dialog().dismiss();
        idle(0);
    }

    /**
     * Callers pass the default opposite to the value they expect, so a key that was never written
     * fails the assertion.
     */
    private boolean option(int keyRes, boolean defaultValue) {
        return Utils.loadBooleanPreferences(app, app.getString(keyRes), defaultValue);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void changesLandUnderTheirKeys() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Choosing the third entry is expected to store the string "2".
        choose(activity, R.string.main_feature__key, 2);
        assertEquals("2", Utils.loadStringPreferences(app, app.getString(R.string.main_feature__key), ""));
        tap(activity, R.string.turn_off_gps_key);
        tap(activity, R.string.turn_off_wifi_key);
        tap(activity, R.string.turn_off_bluetooth_key);
        assertTrue(option(R.string.turn_off_gps_key, false));
        assertTrue(option(R.string.turn_off_wifi_key, false));
        // After one tap each, GPS and Wi-Fi must read on while Bluetooth must read off.
        assertFalse(option(R.string.turn_off_bluetooth_key, true));
    }

    @Test
    public void floatingButtonOptionStartsAndStopsTheService() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With overlay permission refused, the tap must only open the system permission screen,
        // leaving the option off and starting no service.
        ShadowSettings.setCanDrawOverlays(false);
        tap(activity, R.string.show_float_lock_button_key);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity());
        assertFalse(option(R.string.show_float_lock_button_key, false));
        assertNull(shadowOf(app).getNextStartedService());

        // Once permission is granted, the first tap turns the option on and starts the button
        // service and the second turns it off and stops it.
        ShadowSettings.setCanDrawOverlays(true);
        tap(activity, R.string.show_float_lock_button_key);
        assertTrue(option(R.string.show_float_lock_button_key, false));
        assertEquals(ScreenOffButtonLayoutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        tap(activity, R.string.show_float_lock_button_key);
        assertFalse(option(R.string.show_float_lock_button_key, true));
        assertEquals(ScreenOffButtonLayoutService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void reloadsAfterCancelPermistion() {
        setFeature("1");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // cancelPermistion runs between pause and resume, so the reset feature value ("1" back to
        // "0") and the cleared sIsNeedReload flag show that resuming reloads the list.
        controller.pause();
        ScreenOffActivity.cancelPermistion(app);
        controller.resume();
        idle(0);
        ListPreference feature = (ListPreference) controller.get().findPreference(app.getString(R.string.main_feature__key));
        assertEquals("0", feature.getValue());
        assertFalse(SettingActivity.sIsNeedReload);
    }

    @Test
    public void timedLockSchedulesAndAsksVisibleSettings() {
        setFeature("0");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // Taken before the choice, so the trigger must fall within 1000 ms of before plus 900000
        // ms, the 15 minutes expected for entry 3.
        long before = System.currentTimeMillis();
        choose(controller.get(), R.string.timed_lock_key, 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(before + 15 * 60 * 1000, alarm.getTriggerAtMs(), 1000);
        assertTrue(alarm.isAllowWhileIdle());

        // With the settings screen open, firing shows the turn-off prompt and starts nothing at
        // once; after 4000 ms the prompt closes and ScreenOffActivity starts.
        alarms().fireAlarm(alarm);
        idle(0);
        assertEquals(app.getString(R.string.turn_off_screen_now), message(dialog()));
        assertNull(nextActivity());
        idle(4000);
        assertFalse(dialog().isShowing());
        assertEquals("ScreenOffActivity", nextActivity());
    }

    @Test
    public void timedLockOpensSettingsWhenHidden() {
        setFeature("0");
        // No activity is open here, so the alarm fires while the settings screen is hidden.
        Utils.setSleepInTimeSellected(Utils.calculateTime(60));
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivityDeepshortcut.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("show_dialog_turonoffScreen", false));

        Robolectric.buildActivity(SettingActivityDeepshortcut.class, started).setup();
        // Declining must start nothing, even after 5000 ms.
        click(DialogInterface.BUTTON_NEGATIVE);
        idle(5000);
        assertNull(nextActivity());

        Robolectric.buildActivity(SettingActivityDeepshortcut.class, started).setup();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ScreenOffActivity", nextActivity());

        // Launching the main action performs a lock, which must leave no alarm scheduled.
        launch(Intent.ACTION_MAIN);
        assertTrue("a lock cancels the timer", alarms().getScheduledAlarms().isEmpty());
    }
}
