/*
 * Exercises the helpers in Utils and CheckTimeShow through their public calls: opening a demo
 * video through a browser that resolves, switching the resource locale, formatting a time,
 * checking the running-service list, and the repeating 24-day window that CheckTimeShow.isShowMany
 * keeps under a preference key.
 */
package edo.vithehoang.screenoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.DateUtils;

import edo.vithehoang.screenoff.service.ScreenOffButtonLayoutService;
import edo.vithehoang.screenoff.util.CheckTimeShow;
import edo.vithehoang.screenoff.util.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The helpers, as their callers use them. */
public class HelpersTest extends AppTestBase {
    @Test
    public void helpersWorkAsTheyStand() {
        // With checkActivities on, starting an intent that no activity resolves fails, so the
        // browser ResolveInfo has to be registered first.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=abc"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        Utils.watchDemoVideo(Robolectric.buildActivity(Activity.class).create().get(), "abc");
        // Only the data URI is compared, so the video id "abc" must end up in the URI of the
        // started intent.
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        // The default locale is set back to US afterwards, so a locale changed here cannot leak
        // into later tests.
        Utils.setLanguage(app, "vi");
        assertEquals("vi", app.getResources().getConfiguration().locale.getLanguage());
        Locale.setDefault(Locale.US);

        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.JANUARY, 2, 21, 5, 30);
        // Hours, minutes and seconds come out as two digits each, joined by dots: 21:05:30 gives
        // "21.05.30", keeping the leading zero on 5.
        assertEquals("21.05.30", Utils.converHourMinSecond(time.getTime()));

        String name = ScreenOffButtonLayoutService.class.getName();
        // The shadow activity manager lists no running services at first, so the same name reads
        // false until it is added to the list.
        assertFalse(Utils.isServiceRunning(name));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, name);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertTrue(Utils.isServiceRunning(name));
    }

    @Test
    public void isShowManyCountsTwentyFourDays() {
        assertTrue("first call starts the period", CheckTimeShow.isShowMany("k"));
        assertTrue(CheckTimeShow.isShowMany("k"));

        long now = System.currentTimeMillis();
        // A start 24 days minus one minute ago still falls inside the period; a start exactly 24
        // days ago returns false, and the call after that begins a new period and returns true.
        Utils.saveLongPreferences("k", now - 24 * DateUtils.DAY_IN_MILLIS + 60000);
        assertTrue(CheckTimeShow.isShowMany("k"));
        Utils.saveLongPreferences("k", now - 24 * DateUtils.DAY_IN_MILLIS);
        assertFalse("the period is over", CheckTimeShow.isShowMany("k"));
        assertTrue("a new period starts", CheckTimeShow.isShowMany("k"));

        // A stored start one day in the future returns false once, and the next call begins a
        // fresh period.
        Utils.saveLongPreferences("k", now + DateUtils.DAY_IN_MILLIS);
        assertFalse("the clock went back", CheckTimeShow.isShowMany("k"));
        assertTrue(CheckTimeShow.isShowMany("k"));
    }
}
