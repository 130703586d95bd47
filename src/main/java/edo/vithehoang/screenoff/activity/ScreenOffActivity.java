/*
 * Turns the screen off or locks the device on launch, then finishes itself. It picks the action
 * from the intent's shortcut action, an extra_fake_lock extra, or the saved main feature. onCreate
 * gets the system services and sends control either to the fake lock or to doLockOffScreen.
 * doLockOffScreen may first need device admin, asked for through a dialog and onActivityResult,
 * and may first show a prompt to turn GPS off when that preference is on. The GPS prompt is static
 * so the overlay service can show it too; its 4 second auto-hide task is kept in the static
 * sRunnable. Whether sRunnable is still set when the dialog is cancelled tells the cancel listener
 * whether to lock anyway.
 */
package edo.vithehoang.screenoff.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.WindowManager;
import android.widget.Toast;

import edo.vithehoang.screenoff.R;
import edo.vithehoang.screenoff.ScreenOffApp;
import edo.vithehoang.screenoff.ScreenOffDeviceAdminReceiver;
import edo.vithehoang.screenoff.service.ScreenOffButtonLayoutService;
import edo.vithehoang.screenoff.util.InterstitialUtils;
import edo.vithehoang.screenoff.util.LogUT;
import edo.vithehoang.screenoff.util.ScreenOffUtil;
import edo.vithehoang.screenoff.util.Utils;

public class ScreenOffActivity extends Activity {
    /**
     * Compared without case against getIntent().getAction(); of these, only the quick lock and
     * fake lock actions count as lock shortcuts for the GPS prompt.
     */
    private static final String ACTION_SHORTCUT_SCREEN_OFF = "edo.vithehoang.screenoff.doScreenOff";
    private static final String ACTION_SHORTCUT_QUICK_LOCK = "edo.vithehoang.screenoff.doquicklock";
    private static final String ACTION_SHORTCUT_SHOWSETTING = "edo.vithehoang.screenoff.doshowsetting";
    private static final String ACTION_SHORTCUT_FAKE_LOCK = "edo.vithehoang.screenoff.dolockfingerfrint";

    private static final int CODE_ADDADMIN_DEVICE = 101;
    /**
     * When true, doLockOffScreen and the admin result show a "Screen is off" toast in place of the
     * real action; as a static boolean it starts false.
     */
    public static boolean ISDEBUG;
    DevicePolicyManager mDevicePolicyManager;
    ComponentName mComponentName;
    private LocationManager mLocationManager;
    /**
     * Auto-hide task of the GPS dialog now showing, shared by the activity and service paths. The
     * Yes button clears it before cancelling so the cancel listener skips the fallback lock; a
     * timeout or back press leaves it set, so the lock still runs.
     */
    private static Runnable sRunnable;
    /**
     * Set true once device admin is granted, just before the settings screen opens; this class
     * never resets it.
     */
    public static boolean isOpenSettingWhenRequestpermistion = false;
    /**
     * True while the fake lock waits to return from location settings, so onActivityResult runs
     * the fake lock instead of doLockOffScreen.
     */
    private boolean mIsFakeLockAfterGpsSettings;
    private static final int REQUEST_TURN_OFF_GPS = 12;

    /**
     * Used when the user declines admin rights: stores "0" as the main feature preference, marks
     * the settings screen for reload, then calls doScreenOff at once.
     */
    public static void cancelPermistion(Context mContext) {
        Utils.saveStringPreferences(mContext.getString(R.string.main_feature__key), "0");
        SettingActivity.sIsNeedReload = true;
        ScreenOffUtil.getInstance().doScreenOff(mContext);
    }

    /**
     * Shows the GPS prompt and returns true only when the turn-off-GPS preference is on (default
     * false) and GPS is currently on; callers then stop and let the dialog decide when to lock.
     */
    private static boolean checkAndShowGPS(LocationManager mLocationManager, final Context mContext, ScreenOffUtil.MAIN_FEATURE action) {
        final boolean isTurnOffGps = Utils.loadBooleanPreferences(mContext, mContext.getString(R.string.turn_off_gps_key), false);
        if (isTurnOffGps && Utils.isOnGPS(mLocationManager)) {
            showDialogTurnOffGPS(mContext, action);
            return true;
        }
        return false;
    }

    /**
     * Reads the preference through the application instance, so it needs no Context argument;
     * defaults to false.
     */
    public static boolean isFakeLockScreen() {
        return Utils.loadBooleanPreferences(ScreenOffApp.getInstance(),
                ScreenOffApp.getInstance().getString(R.string.fake_lock_screen_key),
                false);
    }

    /**
     * True only for the ScreenOff main feature; in that mode doLockOffScreen needs no device
     * admin.
     */
    public static boolean isUsSCreenOFF(final Context mContext) {
        ScreenOffUtil.MAIN_FEATURE main_feature = ScreenOffUtil.getInstance().getTypeMainFeature(mContext);
        if (main_feature == ScreenOffUtil.MAIN_FEATURE.ScreenOff) {
            return true;
        }
        return false;
    }

    /**
     * Accepts only the fake lock and quick lock actions, ignoring case; null, empty, screen off
     * and settings actions all give false.
     */
    private static boolean checkValidShortCut(String doQuikLock) {
        if (!TextUtils.isEmpty(doQuikLock))
            if (doQuikLock.equalsIgnoreCase(ACTION_SHORTCUT_FAKE_LOCK)) {
                return true;
            } else if (doQuikLock.equalsIgnoreCase(ACTION_SHORTCUT_QUICK_LOCK)) {
                return true;
            }
        return false;
    }

    /**
     * Under the ScreenOff feature the GPS prompt applies only to the quick or fake lock shortcuts;
     * every other feature always goes to checkAndShowGPS. The feature is passed on as null, so the
     * dialog's fallback takes the context-type branch.
     */
    public static boolean initGPS(LocationManager mLocationManager,
                                  final Context mContext,
                                  ScreenOffUtil.MAIN_FEATURE action,
                                  String doQuikLock) {
        boolean isValidShortCut = checkValidShortCut(doQuikLock);

        if (action == ScreenOffUtil.MAIN_FEATURE.ScreenOff
                && !isValidShortCut) {
            return false;
        }
        return checkAndShowGPS(mLocationManager, mContext, null);
    }

    public static void showDialogTurnOffGPS(final Context context, final ScreenOffUtil.MAIN_FEATURE action) {
        // Marks for LockFingerfrintActivity that the GPS prompt was shown; this method never
        // clears it.
        LockFingerfrintActivity.isShowDialogAlarmGPS = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popup_theme_dialog);
        // A service has no task of its own, so it needs a new-task settings intent, a timed GPS
        // recheck and an overlay window type; an activity gets a result in onActivityResult
        // instead.
        final boolean isService = context instanceof Service;
        builder.setTitle(context.getString(R.string.app_name))
                .setMessage(context.getString(R.string.warm_turn_off_location))
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Stops the auto-hide and clears sRunnable so the cancel below does not
                        // start the fallback lock.
                        if (sRunnable != null) {
                            ScreenOffUtil.getInstance().getHandler().removeCallbacks(sRunnable);
                            sRunnable = null;
                        }
                        if (isService) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                            // A service gets no result back from settings, so after 4 seconds it
                            // locks only if GPS is now off; if GPS is still on nothing locks.
                            // Errors, such as a failed cast, are swallowed.
                            ScreenOffUtil.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!Utils.isOnGPS((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))) {
                                            ((ScreenOffButtonLayoutService) context).doLockScreenService(false, false);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }, 4 * DateUtils.SECOND_IN_MILLIS);

                        } else if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    REQUEST_TURN_OFF_GPS);
                        }
                        try {
                            // cancel, not dismiss, so the cancel listener runs; with sRunnable
                            // already null it only resets state.
                            dialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // dismiss does not fire the cancel listener, so the fallback lock
                            // below runs once, not twice.
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        doScreenNotOffGPSAlarm(context, action);

                        // Switching the preference off stops checkAndShowGPS from prompting again.
                        Utils.saveBooleanPreferences(context, context.getString(R.string.turn_off_gps_key), false);
                    }
                });
        Dialog dialog = builder.create();

        // Kept so the Yes button can remove it before the 4 seconds pass.
        sRunnable = setAutoHideDialog(dialog);

        // Reached on timeout or back press, and also after Yes; only in the Yes case is sRunnable
        // already null, so the other cases lock without asking again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (sRunnable != null) {
                    doScreenNotOffGPSAlarm(context, action);
                    ScreenOffUtil.getInstance().getHandler().removeCallbacks(sRunnable);
                }
                sRunnable = null;
            }
        });

        // A dialog from a service context needs an overlay window type: TYPE_APPLICATION_OVERLAY
        // from Android 8.0 (O) on, TYPE_SYSTEM_ALERT before it.
        if (isService) {
            int type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            dialog.getWindow().setType(type);

        }
        dialog.show();
    }

    /**
     * Locks with isHasLock false so the GPS check is skipped and the prompt cannot loop. The fake
     * lock (from the extra) runs as it is and finishes the activity. Any other context type does
     * nothing.
     */
    private static void doScreenNotOffGPSAlarm(final Context context, ScreenOffUtil.MAIN_FEATURE action) {
        if (action == ScreenOffUtil.MAIN_FEATURE.FakeLock) {
            ScreenOffUtil.getInstance().doLockFingerFrint(context);
            ((Activity) context).finish();
        } else if (context instanceof ScreenOffActivity) {
            ((ScreenOffActivity) context).doLockOffScreen(false);
        } else if (context instanceof ScreenOffButtonLayoutService) {
            ((ScreenOffButtonLayoutService) context).doLockScreenService(false, false);
        }
    }

    /**
     * Cancels the dialog after 4 seconds if it still shows, which goes through its cancel
     * listener; the task is returned so callers can remove it.
     */
    private static Runnable setAutoHideDialog(final Dialog dialog) {

        Runnable hideRunnable = new Runnable() {

            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        };
        ScreenOffUtil.getInstance().getHandler().postDelayed(hideRunnable, 4 * DateUtils.SECOND_IN_MILLIS);
        return hideRunnable;
    }

    /**
     * Yes opens the system admin screen under code 101 and leaves the activity open for the
     * result; the other button or back cancels, which runs cancelPermistion and finishes.
     */
    private void showDialogRequestPermistion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.popup_theme_dialog);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.warm_permistion))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                mComponentName);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                getString(R.string.notifyrMessage));
                        try {
                            startActivityForResult(intent, CODE_ADDADMIN_DEVICE);
                        } catch (ActivityNotFoundException e) {
                            LogUT.e("err", "activity not found");
                        }
                    }
                })
                .setNegativeButton(R.string.only_screen_off, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelPermistion(ScreenOffActivity.this);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * True means the GPS prompt is now showing, so the caller must neither lock nor finish yet;
     * isHasLock false skips the check entirely.
     */
    public boolean doCheckSHowDialogGPS(boolean isHasLock, String doquiklock, ScreenOffUtil.MAIN_FEATURE action) {
        if (isHasLock) {
            if (initGPS(mLocationManager,
                    this,
                    action,
                    doquiklock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With isAction false this only reports whether the action is a known shortcut. Returns true
     * for every recognized action.
     */
    private boolean checkLOckByIntentSHortcut(String doquiklock, boolean isAction) {
        if (TextUtils.isEmpty(doquiklock)) {
            return false;
        }

        if (doquiklock.equalsIgnoreCase(ACTION_SHORTCUT_SHOWSETTING)) {
            if (isAction)
                startActivity(new Intent(this, SettingActivityDeepshortcut.class));
            return true;
        } else if (doquiklock.equalsIgnoreCase(ACTION_SHORTCUT_QUICK_LOCK)) {
            if (isAction) {
                // Quick lock needs device admin; without it only a toast shows, yet the action
                // still counts as handled.
                if (!mDevicePolicyManager.isAdminActive(mComponentName)) {
                    Toast.makeText(this, getString(R.string.need_permistion_admin), Toast.LENGTH_SHORT).show();
                } else {
                    ScreenOffUtil.getInstance().doQuikLock(mDevicePolicyManager, this);
                }
            }
            return true;
        } else if (doquiklock.equalsIgnoreCase(ACTION_SHORTCUT_FAKE_LOCK)) {
            if (isAction)
                ScreenOffUtil.getInstance().doLockFingerFrint(this);
            return true;
        } else if (doquiklock.equalsIgnoreCase(ACTION_SHORTCUT_SCREEN_OFF)) {
            if (isAction)
                ScreenOffUtil.getInstance().doScreenOff(this);
            return true;
        }
        return false;
    }

    /**
     * Returns false when a dialog was left open and the activity must stay; true otherwise, after
     * finishing, except when there is no DevicePolicyManager.
     */
    protected boolean doLockOffScreen(boolean isHasLock) {
        String doquiklock = null;
        try {
            // Shortcut action from the launching intent; null for a plain launch.
            doquiklock = getIntent().getAction();
        } catch (Exception e) {
        }
        // In ScreenOff mode an unknown or missing action turns the screen off at once with no
        // admin or GPS check; a recognized shortcut falls through to be run below.
        if (isUsSCreenOFF(this)) {
            if (!checkLOckByIntentSHortcut(doquiklock, false)) {
                ScreenOffUtil.getInstance().doScreenOff(this);
                finish();
                return true;
            }
        }
        if (mDevicePolicyManager == null) {
            return true;
        }

        boolean isActiveDeviceAdmin = mDevicePolicyManager.isAdminActive(mComponentName);

        // Admin rights are needed for every feature except ScreenOff.
        if (!isActiveDeviceAdmin && !isUsSCreenOFF(this)) {
            showDialogRequestPermistion();
            return false;
        }

        if (!ISDEBUG) {
            ScreenOffUtil.MAIN_FEATURE action = ScreenOffUtil.getInstance().getTypeMainFeature(this);
            // Example: feature ScreenOff, action doquicklock, preference on and GPS on: initGPS
            // sees a valid shortcut, the dialog shows, this returns false and onCreate leaves the
            // activity open.
            if (doCheckSHowDialogGPS(isHasLock, doquiklock, action)) {
                return false;
            }
            // A recognized shortcut is run in place of the saved main feature.
            if (!checkLOckByIntentSHortcut(doquiklock, true)) {
                ScreenOffUtil.getInstance().doMainFeature(this, mDevicePolicyManager, action);
            }
        } else {
            Toast.makeText(this, "Screen is off", Toast.LENGTH_SHORT).show();
        }
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_ADDADMIN_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!ISDEBUG) {
                    isOpenSettingWhenRequestpermistion = true;
                    startActivity(new Intent(this, SettingActivityDeepshortcut.class));
                    finish();
                } else {
                    Toast.makeText(this, "Screen is off", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Uses the application context because the activity finishes right after.
                Toast.makeText(ScreenOffApp.getInstance(), R.string.fail_permistion_admin, Toast.LENGTH_LONG).show();
            }
            finish();
        } else if (requestCode == REQUEST_TURN_OFF_GPS) {
            // The settings result code is ignored, so locking goes ahead whether or not GPS was
            // turned off; the non-fake path passes false to avoid a second prompt.
            if (mIsFakeLockAfterGpsSettings) {
                ScreenOffUtil.getInstance().doLockFingerFrint(this);
                mIsFakeLockAfterGpsSettings = false;
                finish();
            } else {
                doLockOffScreen(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_black);
        mIsFakeLockAfterGpsSettings = false;
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(this, ScreenOffDeviceAdminReceiver.class);
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        InterstitialUtils.getSharedInstance().reInit(this);
        try {
            // The fake lock extra skips doLockOffScreen and its admin check; if the GPS prompt
            // shows, the dialog or onActivityResult finishes the lock. An exception in this block
            // falls through to doLockOffScreen.
            if (getIntent().hasExtra("extra_fake_lock")
                    && getIntent().getBooleanExtra("extra_fake_lock", false)) {
                if (checkAndShowGPS(mLocationManager, this, ScreenOffUtil.MAIN_FEATURE.FakeLock)) {
                    mIsFakeLockAfterGpsSettings = true;
                    return;
                }
                ScreenOffUtil.getInstance().doLockFingerFrint(this);

                try {
                    finish();
                } catch (Exception e) {
                }
                return;
            }
        } catch (Exception ex) {

        }

        // false means a dialog is waiting, so the activity must not finish yet.
        if (!doLockOffScreen(true)) {
            return;
        }
        finish();
    }

}
