/*
 * Reports whether the 24-day window whose start time is stored under the given preference key is
 * still open, restarting the window when it has expired or the clock has moved backwards.
 */
package edo.vithehoang.screenoff.util;

import edo.vithehoang.screenoff.ScreenOffApp;

import java.util.Calendar;
import java.util.Date;

public class CheckTimeShow {
    // 24 ngay= 2073600s
    private static final long SHOW_PERIOD_MILLIS = 2073600_000;

    public static boolean isShowMany(String keyPreK) {
        long periodStart = Utils.loadLongPreferences(ScreenOffApp.getInstance(), keyPreK, -1);
        // With no stored start, the window begins now and the call returns true.
        if (periodStart == -1) {
            Utils.saveLongPreferences( keyPreK, new Date().getTime());
            return true;
        }
        long now = Calendar.getInstance().getTime().getTime();
        long elapsed = now - periodStart;
        if (now < periodStart) {// nguoi dung setting lai time
            Utils.saveLongPreferences( keyPreK, now);
            return false;
        }
        // Example: with the window starting on day 0, a call on day 10 returns true; a call on day
        // 25 returns false and restarts the window, so a call on day 26 returns true again.
        if (elapsed < SHOW_PERIOD_MILLIS) {// neu no < thoi gian hien thi
            return true;
        } else {
            Utils.saveLongPreferences( keyPreK, Calendar.getInstance().getTime().getTime());
            return false;
        }
    }


}
