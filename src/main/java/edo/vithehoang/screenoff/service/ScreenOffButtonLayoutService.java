/*
 * Runs as a started service that owns a single overlay view for its whole life: onCreate inflates
 * the button and adds it to the WindowManager, and onDestroy removes that same view. A tap goes
 * into doLockScreenService, which reads the chosen main feature, checks device-admin status and
 * then either hands off to the GPS prompt or runs the feature through ScreenOffUtil.
 */
package edo.vithehoang.screenoff.service;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import edo.vithehoang.screenoff.R;
import edo.vithehoang.screenoff.ScreenOffDeviceAdminReceiver;
import edo.vithehoang.screenoff.activity.ScreenOffActivity;
import edo.vithehoang.screenoff.util.ScreenOffUtil;

/**
 * Shows one floating lock button over other apps while it runs. A tap runs the main feature.
 */
public class ScreenOffButtonLayoutService extends Service {
    /**
     * Both fields are kept from onCreate so onDestroy removes the same button from the same
     * manager.
     */
    private WindowManager mWindowManager;
    private View mButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int type;
        // From API 26 TYPE_PHONE can no longer be used for app overlays, so
        // TYPE_APPLICATION_OVERLAY is chosen there and older versions keep TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // WRAP_CONTENT sizes the window to the button, and FLAG_NOT_FOCUSABLE leaves key input
        // with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pinned to the top-start corner with no x or y offset.
        params.gravity = Gravity.TOP | Gravity.START;
        mButton = LayoutInflater.from(this).inflate(R.layout.layout_float_button, null);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true lets the GPS prompt run first when it is due.
                doLockScreenService(true, false);
            }
        });
        // Adding the view needs the overlay grant; SettingActivity checks it before it starts this
        // service.
        mWindowManager.addView(mButton, params);
    }

    @Override
    public void onDestroy() {
        mWindowManager.removeView(mButton);
        super.onDestroy();
    }

    /**
     * Runs the main feature from the service. A feature that needs device admin, without it,
     * opens ScreenOffActivity, which asks for it. With isHasLock the GPS prompt is offered first
     * and then drives the rest. isFakeLock is false from every caller.
     */
    public void doLockScreenService(boolean isHasLock, boolean isFakeLock) {
        ScreenOffUtil.MAIN_FEATURE action = ScreenOffUtil.getInstance().getTypeMainFeature(this);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Only the ScreenOff feature works without device admin; any other feature with admin
        // inactive opens ScreenOffActivity in a new task, because a service has no task of its own
        // to start it in.
        if (action != ScreenOffUtil.MAIN_FEATURE.ScreenOff
                && !devicePolicyManager.isAdminActive(new ComponentName(this, ScreenOffDeviceAdminReceiver.class))) {
            Intent intent = new Intent(this, ScreenOffActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        // A true result means initGPS has taken over and will run the feature after the user
        // answers, so this call stops; false means no prompt was due and the feature runs now.
        if (isHasLock && ScreenOffActivity.initGPS((LocationManager) getSystemService(Context.LOCATION_SERVICE),
                this, action, null)) {
            return;
        }
        ScreenOffUtil.getInstance().doMainFeature(this, devicePolicyManager, action);
    }
}
