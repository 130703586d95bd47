/*
 * Gives every test subclass the Robolectric application, resets shared static state before each
 * test, and wraps the shadow calls the tests repeat: writing preferences, activating device admin,
 * making the GPS prompt due, launching ScreenOffActivity, reading the next started activity and
 * driving the latest dialog. Tests use these helpers to set the device state first, then assert
 * what the app started, showed or locked.
 */
package edo.vithehoang.screenoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import edo.vithehoang.screenoff.activity.ScreenOffActivity;
import edo.vithehoang.screenoff.activity.SettingActivity;
import edo.vithehoang.screenoff.util.ScreenOffUtil;
import edo.vithehoang.screenoff.util.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared set-up for the tests: the app as Robolectric hosts it, and the device's state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ScreenOffApp app;

    @Before
    public void setUpApp() {
        // Robolectric builds a fresh application for each test, so this field is reassigned every
        // time.
        app = (ScreenOffApp) RuntimeEnvironment.getApplication();
        // The singleton outlives a test: its first-run default is stored once per process.
        ScreenOffUtil.getInstance();
        // A static flag survives from one test to the next, so it is reset here to keep an earlier
        // test's value out of the next one.
        SettingActivity.sIsNeedReload = false;
    }

    /**
     * Tests pass "0", "1" or "2" here as the stored main feature.
     */
    protected void setFeature(String value) {
        Utils.saveStringPreferences(app.getString(R.string.main_feature__key), value);
    }

    protected void setOption(int keyRes, boolean value) {
        Utils.saveBooleanPreferences(app.getString(keyRes), value);
    }

    /**
     * Marks the app's admin receiver active in the shadow DevicePolicyManager, so isAdminActive
     * returns true afterwards.
     */
    protected void activateAdmin() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, ScreenOffDeviceAdminReceiver.class));
    }

    /** Location on and the turn-off-GPS option on: the GPS prompt is due. */
    protected void gpsPromptDue() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setOption(R.string.turn_off_gps_key, true);
    }

    /**
     * Sets only the target class, keeping the caller's action and extras, and runs setup() so
     * onCreate and onResume have run before the test inspects the activity.
     */
    protected ScreenOffActivity launch(Intent intent) {
        intent.setClass(app, ScreenOffActivity.class);
        return Robolectric.buildActivity(ScreenOffActivity.class, intent).setup().get();
    }

    protected ScreenOffActivity launch(String action) {
        return launch(new Intent(action));
    }

    /**
     * Each call takes one started activity off the queue: null when none is queued, the action for
     * an implicit intent, otherwise the simple class name, so
     * "edo.vithehoang.screenoff.activity.ScreenOffActivity" becomes "ScreenOffActivity".
     */
    protected String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        if (intent.getComponent() == null) return intent.getAction();
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    protected AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the latest dialog, as a user would. */
    protected void click(int which) {
        // Idling the main looper runs whatever the click posted, so the assertions that follow see
        // its effects.
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected boolean isLocked() {
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    protected void idle(long millis) {
        // Moves the paused main-looper clock forward and runs every task due by then; idle(3900)
        // followed by idle(200) crosses a 4000 ms timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
