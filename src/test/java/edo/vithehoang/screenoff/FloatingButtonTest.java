/*
 * Checks the overlay button end to end: creating the service adds exactly one overlay window, a
 * tap follows the chosen feature and the admin state, and destroying the service removes the
 * window. The second test sends the boot broadcast and checks that the reboot activity starts only
 * with the floating-button option on and after 10000 ms of looper time, and that this activity in
 * turn starts the service.
 */
package edo.vithehoang.screenoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import edo.vithehoang.screenoff.activity.PlayButtonHomeRebootActivity;
import edo.vithehoang.screenoff.service.ScreenOffButtonLayoutService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating lock button, and its start after boot. */
public class FloatingButtonTest extends AppTestBase {

    /**
     * Returns the views the shadow window manager holds right now, which is every overlay added
     * and not yet removed.
     */
    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    @Test
    public void buttonRunsTheMainFeature() {
        ServiceController<ScreenOffButtonLayoutService> controller =
                Robolectric.buildService(ScreenOffButtonLayoutService.class).create();
        // The type check holds only when the test runs at API 26 or higher, where the service
        // picks TYPE_APPLICATION_OVERLAY.
        assertEquals(1, overlays().size());
        View button = overlays().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) button.getLayoutParams()).type);

        // Feature "0" needs no admin and the GPS prompt is not due, so the tap goes straight to
        // the feature, which starts ShowScreenOffActivity.
        setFeature("0");
        button.performClick();
        assertEquals("ShowScreenOffActivity", nextActivity());

        // Feature "1" with no admin active is sent to ScreenOffActivity so that it can ask for
        // admin.
        setFeature("1");
        button.performClick();
        assertEquals("ScreenOffActivity", nextActivity());

        // With admin active and the GPS prompt due, the tap shows the prompt as an overlay-type
        // dialog because a service has no activity window, and the lock waits for the negative
        // answer.
        setFeature("2");
        activateAdmin();
        gpsPromptDue();
        button.performClick();
        assertEquals(app.getString(R.string.warm_turn_off_location), message(dialog()));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog().getWindow().getAttributes().type);
        assertFalse(isLocked());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(isLocked());

        // Destroying the service must remove the exact view that was added.
        controller.destroy();
        assertFalse(overlays().contains(button));
    }

    @Test
    public void bootStartsTheButtonWhenTheOptionIsOn() {
        // With the option at its default the boot broadcast starts nothing, even after 10000 ms.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10000);
        assertNull(nextActivity());

        setOption(R.string.show_float_lock_button_key, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // 9999 ms is one short of the delay, so the extra 1 ms is what makes the start due.
        idle(9999);
        assertNull(nextActivity());
        idle(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayButtonHomeRebootActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs onCreate, which starts the service and then calls finish().
        assertTrue(Robolectric.buildActivity(PlayButtonHomeRebootActivity.class, started).setup().get().isFinishing());
        assertEquals(ScreenOffButtonLayoutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
