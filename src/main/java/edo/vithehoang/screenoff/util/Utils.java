/*
 * Shared static helpers for scheduling the timed lock alarm, reading and writing the default
 * SharedPreferences, and a few device and UI tasks. calculateTime turns a duration code into a
 * Calendar, and setSleepInTimeSellected schedules or cancels the SCREEN_LOCK_IN_TIME_SELLECTED
 * broadcast that AlarmReceiver handles. The save helpers write to the application instance's
 * preferences with commit and return its result, while the load helpers use the Context passed in.
 */
package edo.vithehoang.screenoff.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import edo.vithehoang.screenoff.R;
import edo.vithehoang.screenoff.ScreenOffApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
    public static String sLockMess;
    /**
     * Action of the scheduled-lock broadcast; AlarmReceiver compares against it ignoring case.
     */
    public static final String SCREEN_LOCK_IN_TIME_SELLECTED = "edo.vithehoang.screenoff.LOCK_Intent";
    /**
     * Sent by AlarmReceiver instead of opening a screen when the settings activity is already
     * visible.
     */
    public static final String SCREEN_LOCK_FROM_RECEIVER = "edo.vithehoang.screenoff.FROM_RECEIVER";
    

    /**
     * 00.0 = 0
     * 00.01= 60
     * 00.5 = 300
     * 00.15 = 900;
     * 00.30 = 1800;
     * 00.45 = 2700;
     * 1h = 3600;
     * 2h = 7200;
     * 4h = 14400;
     */
    public static Calendar calculateTime(int time) {
        // Example: code 900 adds 15 minutes, so a call at 10:00 returns 10:15; code 0 returns the
        // current time unchanged.
        Calendar now = Calendar.getInstance();
        switch (time) {
            case 0:
                break;
            case 60:
                now.add(Calendar.MINUTE, 1);
                break;
            case 300:
                now.add(Calendar.MINUTE, 5);
                break;
            case 900:
                now.add(Calendar.MINUTE, 15);
                break;
            case 1800:
                now.add(Calendar.MINUTE, 30);
                break;
            case 2700:
                now.add(Calendar.MINUTE, 45);
                break;
            case 3600:
                now.add(Calendar.HOUR, 1);
                break;
            case 7200:
                now.add(Calendar.HOUR, 2);
                break;
            case 14400:
                now.add(Calendar.HOUR, 4);
                break;
            // Any code not listed, such as 100 or a negative number, returns null, which
            // setSleepInTimeSellected treats as a request to cancel.
            default:
                return null;

        }
        return now;
    }

    public static void setSleepInTimeSellected(Calendar alarmTime) {
        AlarmManager alarmManager = (AlarmManager) ScreenOffApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager the user sees an error toast, and nothing is scheduled or
        // cancelled.
        if (alarmManager == null) {
            Toast.makeText(ScreenOffApp.getInstance(), ScreenOffApp.getInstance().getString(R.string.err_occurd), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        // From O on, manifest receivers do not get implicit broadcasts, so the intent names
        // AlarmReceiver explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(SCREEN_LOCK_IN_TIME_SELLECTED);
            intent.setClassName(ScreenOffApp.getInstance().getPackageName(), "edo.vithehoang.screenoff.util.AlarmReceiver");
        } else {
            intent = new Intent(SCREEN_LOCK_IN_TIME_SELLECTED);
        }
        // Request code 10 and an identical intent make scheduling and cancelling refer to one
        // PendingIntent, and setting an alarm on the same PendingIntent replaces any earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ScreenOffApp.getInstance(), 10, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmTime != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setAndAllowWhileIdle lets the RTC_WAKEUP alarm fire during Doze on M and later.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
            }

        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static boolean isServiceRunning(String name) {
        if (ScreenOffApp.getInstance() == null) return false;
        ActivityManager manager = (ActivityManager) ScreenOffApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Compares full class names; from O on, getRunningServices reports only this app's own
        // services.
        for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (runningService.service.getClassName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnGPS(LocationManager locationManager) {
        boolean gps_enabled = false;
        try {

            // Any exception, including one from a null LocationManager, leaves the result false.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gps_enabled;
    }

    /**
     * The load helpers return the given default when the key is absent; a stored value of another
     * type makes the getter throw ClassCastException.
     */
    public static boolean loadBooleanPreferences(Context context, String key, boolean defauld) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defauld);
    }

    public static int loadIntPreferences(Context context, String key, int defauld) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, defauld);
    }

    public static long loadLongPreferences(Context context, String key, long defauld) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(key, defauld);
    }

    public static String loadStringPreferences(Context context, String key, String defauld) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, defauld);
    }

    public static boolean saveLongPreferences(String key, long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ScreenOffApp.getInstance());
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        return edit.commit();
    }

    public static boolean saveBooleanPreferences(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }
    public static boolean saveBooleanPreferences( String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ScreenOffApp.getInstance());
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static boolean saveIntPreferences( String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ScreenOffApp.getInstance());
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        return edit.commit();
    }
    public static boolean saveStringPreferences( String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ScreenOffApp.getInstance());
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static void watchDemoVideo(final Context context, String videoId) {
        // Tries the YouTube app URI first; if no activity handles it, the web URL opens instead,
        // and if nothing handles that either, ActivityNotFoundException propagates.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    public static void setLanguage(Context context, String locale) {
        // The language code becomes both the default Locale and the resources' locale; the new
        // Configuration passed in has only its locale set.
        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Gives 24-hour time with dots, so 14:05:09 formats as "14.05.09"; SimpleDateFormat keeps
     * mutable state, so this shared instance must be used from one thread at a time.
     */
    public static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("HH.mm.ss");

    public static String converHourMinSecond(Date date) {
        return sSimpleDateFormat.format(date);
    }


}
