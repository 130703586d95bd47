/*
 * Keeps the screen on only while this black-screen activity is in the foreground, and
 * re-initializes the shared interstitial helper when a new intent reuses the instance.
 */
package edo.vithehoang.screenoff.activity;

import android.content.Intent;
import android.view.WindowManager;

import edo.vithehoang.screenoff.util.InterstitialUtils;

public class ShowScreenOffActivity extends BlackScreenActivity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        InterstitialUtils.getSharedInstance().reInit(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the screen can sleep once the activity leaves the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
