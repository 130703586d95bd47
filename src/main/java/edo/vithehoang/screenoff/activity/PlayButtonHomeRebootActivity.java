/*
 * Starts ScreenOffButtonLayoutService and calls finish() within onCreate without setting any
 * layout; FloatingButtonTest checks both the service start and the finish.
 */
package edo.vithehoang.screenoff.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import edo.vithehoang.screenoff.service.ScreenOffButtonLayoutService;

/**
 * Opened after boot: starts the floating lock button and finishes.
 */
public class PlayButtonHomeRebootActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ScreenOffButtonLayoutService.class));
        finish();
    }
}
