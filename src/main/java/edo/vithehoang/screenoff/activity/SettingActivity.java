/*
 * Hosts the preference screen and ties two preferences to side effects: the floating-button switch
 * starts or stops ScreenOffButtonLayoutService, and the timed-lock list stores a computed time
 * through Utils. Visibility is pushed into ScreenOffApp on resume and pause, and the lock receiver
 * is registered only between those two calls. ScreenOffActivity sets sIsNeedReload, and the next
 * resume consumes it by recreating the activity. The turn-off prompt can also be requested by an
 * intent extra when the screen is created.
 */
package edo.vithehoang.screenoff.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.format.DateUtils;

import edo.vithehoang.screenoff.R;
import edo.vithehoang.screenoff.ScreenOffApp;
import edo.vithehoang.screenoff.service.ScreenOffButtonLayoutService;
import edo.vithehoang.screenoff.util.Utils;

/**
 * The settings screen: main feature, the radios to turn off, the floating lock button and the
 * timed lock. While visible it receives the timed lock's broadcast and asks before turning off.
 */
public class SettingActivity extends PreferenceActivity {
    /** Set when a setting changed elsewhere: the screen reloads on resume to show it. */
    public static boolean sIsNeedReload;

    /**
     * Any broadcast that matches the filter opens the turn-off prompt, whatever extras it carries.
     */
    private final BroadcastReceiver mLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDialogTurnOffScreen();
        }
    };

    /**
     * Passing null to Utils clears the stored timed-lock time.
     */
    public static void cancelTurnOffAlarm() {
        Utils.setSleepInTimeSellected(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Returning false from this listener keeps the switch at its old value; that is what
        // happens while the overlay grant is missing, so the switch stays off until the user
        // grants it and toggles again.
        findPreference(getString(R.string.show_float_lock_button_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent service = new Intent(SettingActivity.this, ScreenOffButtonLayoutService.class);
                // newValue is the switch's new Boolean; off stops the service whether or not it is
                // running.
                if (!(Boolean) newValue) {
                    stopService(service);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(SettingActivity.this)) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                    return false;
                } else {
                    startService(service);
                }
                return true;
            }
        });
        // List values arrive as strings, so "30" is parsed to the int 30 before
        // Utils.calculateTime turns it into the stored time; a non-numeric value would throw
        // NumberFormatException.
        findPreference(getString(R.string.timed_lock_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Utils.setSleepInTimeSellected(Utils.calculateTime(Integer.parseInt((String) newValue)));
                return true;
            }
        });
        // Another component can open this screen with this extra set to true to show the turn-off
        // prompt at once.
        if (getIntent().getBooleanExtra("show_dialog_turonoffScreen", false)) {
            showDialogTurnOffScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair matched; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        ScreenOffApp.getInstance().setSettingActivityVisible(true);
        registerReceiver(mLockReceiver, new IntentFilter(Utils.SCREEN_LOCK_FROM_RECEIVER));
        // The flag is cleared before recreate(), because the new instance resumes again and would
        // otherwise recreate in a loop.
        if (sIsNeedReload) {
            sIsNeedReload = false;
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOffApp.getInstance().setSettingActivityVisible(false);
        unregisterReceiver(mLockReceiver);
    }

    /**
     * Yes, or no answer in 4 s, turns the screen off through ScreenOffActivity; cancel only
     * dismisses.
     */
    private void showDialogTurnOffScreen() {
        // One Handler both schedules and cancels the auto-lock, on the looper of the thread that
        // opens the dialog.
        final Handler handler = new Handler();
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.popup_theme_dialog)
                .setTitle(R.string.app_name)
                .setMessage(R.string.turn_off_screen_now)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Shared by the Yes button and the 4-second timer; because it dismisses the dialog before
        // starting ScreenOffActivity, the isShowing check lets only the first of the two act.
        final Runnable lock = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    startActivity(new Intent(SettingActivity.this, ScreenOffActivity.class));
                }
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                lock.run();
            }
        });
        // Any dismissal, whether cancel, back or the lock itself, removes the pending timer so it
        // cannot fire later.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacks(lock);
            }
        });
        // The timer starts just before the dialog shows, so no answer within 4000 ms triggers the
        // lock.
        handler.postDelayed(lock, 4 * DateUtils.SECOND_IN_MILLIS);
        dialog.show();
    }
}
