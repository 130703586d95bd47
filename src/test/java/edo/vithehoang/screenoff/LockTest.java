/*
 * Drives features "1" and "2" from a plain launch with Wi-Fi, Bluetooth and device admin all on,
 * then checks the screen-off timeout, the lock state, and which radios are off once 399 ms of
 * looper time have passed.
 */
package edo.vithehoang.screenoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import edo.vithehoang.screenoff.activity.LockFingerfrintActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The fake lock and the quick lock, with the radios they turn off. */
public class LockTest extends AppTestBase {
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;

    /**
     * Each test begins with both radios enabled and admin active, so any radio found off
     * afterwards was turned off by the feature.
     */
    @Before
    public void radiosOn() {
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        activateAdmin();
    }

    /**
     * Reads the system screen-off timeout, giving -1 when it has never been set.
     */
    private int timeout() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    @Test
    public void fakeLockCutsTimeoutAndRestoresIt() {
        setFeature("1");
        setOption(R.string.turn_off_wifi_key, true);
        // A known 60000 ms timeout lets the test see it cut to 1 when LockFingerfrintActivity is
        // created and written back to 60000 afterwards.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        launch(Intent.ACTION_MAIN);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockFingerfrintActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LockFingerfrintActivity> controller =
                Robolectric.buildActivity(LockFingerfrintActivity.class, started).setup();
        assertEquals(1, timeout());
        assertTrue(wifi.isWifiEnabled());
        // Wi-Fi is still on right after launch and off by 399 ms, so the radios are switched off
        // after a delay rather than at once.
        idle(399);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());

        long now = SystemClock.uptimeMillis();
        // A down event is enough, because the fingerprint listener finishes on any touch action.
        controller.get().findViewById(R.id.fingerfrint)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(controller.get().isFinishing());
        // The timeout and Wi-Fi come back in onDestroy, so the lifecycle has to run to its end
        // before they are checked.
        controller.pause().stop().destroy();
        assertEquals(60000, timeout());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void quickLockLocksAndFollowsRadioOptions() {
        setFeature("2");
        // With Bluetooth turned off in the options and Wi-Fi left at its default, both radios stay
        // on after the quick lock.
        setOption(R.string.turn_off_bluetooth_key, false);
        launch(Intent.ACTION_MAIN);
        assertTrue(isLocked());
        idle(399);
        assertTrue("Wi-Fi option is off by default", wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
    }
}
