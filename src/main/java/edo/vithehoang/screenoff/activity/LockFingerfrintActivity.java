package edo.vithehoang.screenoff.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import edo.vithehoang.screenoff.R;
import edo.vithehoang.screenoff.util.ScreenOffUtil;
import edo.vithehoang.screenoff.util.SettingsSystemLockScreen;

/**
 * The fake lock: a lock-like screen whose timeout is cut to the minimum, so the display goes dark
 * without a real lock. Touching the fingerprint spot ends it; however it ends, the user's timeout
 * is written back and Wi-Fi comes back if the lock turned it off.
 */
public class LockFingerfrintActivity extends Activity {
    public static boolean isShowDialogAlarmGPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lock_fingerfrint);
        findViewById(R.id.fingerfrint).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        SettingsSystemLockScreen.getInstance().saveInitialTimeout();
        SettingsSystemLockScreen.getInstance().decreaseTimeout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingsSystemLockScreen.getInstance().restoreTimeout();
        ScreenOffUtil.getInstance().doReinitWifiStatus(this);
    }
}
