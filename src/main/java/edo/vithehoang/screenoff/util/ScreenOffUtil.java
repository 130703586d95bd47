/*
 * Carries out the chosen main action and the Wi-Fi and Bluetooth switching that goes with it.
 * doMainFeature dispatches on MAIN_FEATURE to open ShowScreenOffActivity, open
 * LockFingerfrintActivity, or lock through DevicePolicyManager, each inside the
 * InterstitialUtils.doShowAd callback. The two lock paths also post mRunable, which switches Wi-Fi
 * and Bluetooth off according to preferences. isTurnOffWifi records a real Wi-Fi switch-off so
 * that doReinitWifiStatus can restore it. The single instance is built from the application
 * instance on the first getInstance call, which also saves the default main feature on first run.
 */
package edo.vithehoang.screenoff.util;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import edo.vithehoang.screenoff.R;
import edo.vithehoang.screenoff.ScreenOffApp;
import edo.vithehoang.screenoff.activity.LockFingerfrintActivity;
import edo.vithehoang.screenoff.activity.ScreenOffActivity;
import edo.vithehoang.screenoff.activity.SettingActivity;
import edo.vithehoang.screenoff.activity.ShowScreenOffActivity;

public class ScreenOffUtil {
    private Runnable mRunable;
    private Handler mHandler;
    private static final String FIRST_TIME = "first_time";

    private static ScreenOffUtil sInstance;
    /**
     * Set only by offWifi after it actually disabled Wi-Fi, and cleared by doReinitWifiStatus, so
     * Wi-Fi is turned back on only when this class turned it off.
     */
    private boolean isTurnOffWifi;

    private ScreenOffUtil(Context context) {
        // The first getInstance call must come from a thread with a Looper, because new Handler()
        // binds to the current thread's Looper and throws without one.
        initVariable();
        setMainFeature(context);
    }

    public static ScreenOffUtil getInstance() {
        synchronized (ScreenOffUtil.class) {
            if (sInstance == null) {
                sInstance = new ScreenOffUtil(ScreenOffApp.getInstance());
            }
        }
        return sInstance;
    }

    private void initVariable() {
        mHandler = new Handler();
        mRunable = new Runnable() {
            @Override
            public void run() {
                Context context = ScreenOffApp.getInstance();
                if (context == null) return;
                boolean isTurnOffwifi = Utils.loadBooleanPreferences(context, context.getString(R.string.turn_off_wifi_key), false);
                if (isTurnOffwifi) {
                    offWifi(context);
                }
                // Bluetooth defaults to true here while Wi-Fi defaults to false, so Bluetooth is
                // turned off unless the user has disabled that option.
                boolean isTurnOffBLuetooth = Utils.loadBooleanPreferences(context, context.getString(R.string.turn_off_bluetooth_key), true);
                if (isTurnOffBLuetooth) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        return;
                    }
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.disable();
                    }
                }

            }
        };
    }

    private void offWifi(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    isTurnOffWifi = true;
                }
            }
        } catch (Exception e) {
        }
    }

    private void onWifi(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }
        } catch (Exception e) {
        }
    }

    private void setMainFeature(Context context) {
        String firstTime = Utils.loadStringPreferences(context, FIRST_TIME, "");
        // Runs only while the first_time marker is empty; saving "1" makes later constructions
        // skip this block.
        if (TextUtils.isEmpty(firstTime)) {
            Utils.saveStringPreferences(FIRST_TIME, "1");
            // lan dau cai ung dung , luu lai main faturer la lock turn off hay turn off
            boolean isFakeLockScreen = ScreenOffActivity.isFakeLockScreen();
            // Example: on M or later, or when ScreenOffActivity.isFakeLockScreen() is true, "1" is
            // saved and getTypeMainFeature returns FakeLock; otherwise "2" is saved and selects
            // QUickLock.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || isFakeLockScreen) {
                Utils.saveStringPreferences(context.getString(R.string.main_feature__key), "1");
            } else {
                Utils.saveStringPreferences(context.getString(R.string.main_feature__key), "2");

            }
        }
    }

    public void initOnOFFWiwiBluetooth() {
        // The 399 ms delay lets the lockNow call or activity launch that follows in the same
        // callback happen before Wi-Fi and Bluetooth are switched.
        mHandler.postDelayed(mRunable, 399);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void doScreenOff(final Context context) {
        InterstitialUtils.doShowAd(false, new InterstitialUtils.AdDoneListener() {
            @Override
            public void done() {
                Intent intent = new Intent(context, ShowScreenOffActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        }, context);
    }

    public MAIN_FEATURE getTypeMainFeature(Context context) {
        // A missing value reads as "0" and maps to ScreenOff, as does any number other than 1 or
        // 2; a non-numeric value makes parseInt throw NumberFormatException.
        int type = Integer.parseInt(Utils.loadStringPreferences(context, context.getString(R.string.main_feature__key), "0"));
        switch (type) {
            case 0:
                return MAIN_FEATURE.ScreenOff;
            case 1:
                return MAIN_FEATURE.FakeLock;
            case 2:
                return MAIN_FEATURE.QUickLock;
            default:
                return MAIN_FEATURE.ScreenOff;
        }
    }

    public void doReinitWifiStatus(Context context) {
        // The flag is cleared before acting, so Wi-Fi is restored at most once per switch-off, and
        // only while the turn-off-Wi-Fi preference is still on.
        if (isTurnOffWifi) {
            isTurnOffWifi = false;
            boolean isCheckTurnOnWifi = Utils.loadBooleanPreferences(context, context.getString(R.string.turn_off_wifi_key), false);
            if (isCheckTurnOnWifi) {
                onWifi(context);
            }
        }
    }

    /**
     * lockNow requires the app to be an active device administrator; without that, the platform
     * throws SecurityException inside this callback.
     */
    public void doQuikLock(final DevicePolicyManager devicePolicyManager, final Context context) {
        InterstitialUtils.doShowAd(false, new InterstitialUtils.AdDoneListener() {
            @Override
            public void done() {
                initOnOFFWiwiBluetooth();

                devicePolicyManager.lockNow();
            }
        }, context);
    }

    public void doLockFingerFrint(final Context context) {
        InterstitialUtils.doShowAd(false, new InterstitialUtils.AdDoneListener() {
            @Override
            public void done() {
                initOnOFFWiwiBluetooth();
                Intent intent = new Intent(context, LockFingerfrintActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }, context);
    }

    public void doMainFeature(Context context, DevicePolicyManager devicePolicyManager, MAIN_FEATURE type) {
        // SettingActivity.cancelTurnOffAlarm and reInit run before dispatch for every feature
        // type.
        SettingActivity.cancelTurnOffAlarm();
        InterstitialUtils.getSharedInstance().reInit(context);
        switch (type) {
            case ScreenOff:
                // ScreenOff alone does not post the Wi-Fi and Bluetooth runnable.
                doScreenOff(context);
                break;
            case FakeLock:
                doLockFingerFrint(context);
                break;
            case QUickLock:
                doQuikLock(devicePolicyManager, context);
                break;

        }
    }

    public enum MAIN_FEATURE {
        ScreenOff,
        FakeLock,
        QUickLock
    }
}
