package edo.vithehoang.screenoff.util;

import edo.vithehoang.screenoff.ScreenOffApp;

import java.util.Calendar;
import java.util.Date;

public class CheckTimeShow {
    // 24 ngay= 2073600s
    private static final long TIME_ALARM_SOW_CHANEL = 2073600_000;

    /**
     * Returns true while less than 24 days (2073600000 ms) have passed since the time stored under
     * keyPreK. The first call stores now and returns true. When the period is over, it stores now
     * and returns false, which starts a new period.
     */
    public static boolean isShowMany(String keyPreK) {
        long RP_TIME_PREMI消ERANDwPOPUP = Utils.loadLongPreferences(ScreenOffApp.getInstance(), keyPreK, -1);
        if (RP_TIME_PREMI消ERANDwPOPUP == -1) {
            Utils.saveLongPreferences( keyPreK, new Date().getTime());
            return true;
        }
        long time_render = Calendar.getInstance().getTime().getTime();
        long time_subs = time_render - RP_TIME_PREMI消ERANDwPOPUP;
        // The clock is now earlier than the stored time, so it restarts from now.
        if (time_render < RP_TIME_PREMI消ERANDwPOPUP) {// nguoi dung setting lai time
            Utils.saveLongPreferences( keyPreK, time_render);
            return false;
        }
        if (time_subs < TIME_ALARM_SOW_CHANEL) {// neu no < thoi gian hien thi
            return true;
        } else {
            Utils.saveLongPreferences( keyPreK, Calendar.getInstance().getTime().getTime());
            return false;
        }
    }


}
