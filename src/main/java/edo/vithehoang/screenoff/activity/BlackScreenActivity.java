/*
 * Shows a black full-screen window with its backlight override set to off, and the first finger
 * lift closes it.
 */
package edo.vithehoang.screenoff.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import edo.vithehoang.screenoff.R;

/**
 * A full-screen black layout at the lowest window brightness. A tap ends it.
 */
public class BlackScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The brightness change only reaches the window when the params are passed back through
        // setAttributes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        getWindow().setAttributes(params);
        setContentView(R.layout.layout_black);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP finishes, so a press or drag alone does nothing; returning true consumes
        // every event either way.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }
}
