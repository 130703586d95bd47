/*
 * Routes incoming alarm broadcasts to a screen. The scheduled-lock action either forwards a
 * SCREEN_LOCK_FROM_RECEIVER broadcast, when the settings screen is visible, or opens
 * SettingActivityDeepshortcut with its dialog extra set to true; any other non-null action opens
 * ScreenOffActivity.
 */
package edo.vithehoang.screenoff.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import edo.vithehoang.screenoff.ScreenOffApp;
import edo.vithehoang.screenoff.activity.ScreenOffActivity;
import edo.vithehoang.screenoff.activity.SettingActivityDeepshortcut;

public class AlarmReceiver extends BroadcastReceiver {
private Context mCOntext;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.mCOntext = context;
        String action = intent.getAction();
        // A broadcast without an action starts nothing.
        if (action == null) return;
        Intent intent1 = null;
        if (action.equalsIgnoreCase(Utils.SCREEN_LOCK_IN_TIME_SELLECTED)) {
            if (ScreenOffApp.getInstance().isSettingActivityVisible()) {// setting activity is showing
                context.sendBroadcast(new Intent(Utils.SCREEN_LOCK_FROM_RECEIVER));
                return;
            } else {
                intent1 = new Intent(context, SettingActivityDeepshortcut.class);
                intent1.putExtra("show_dialog_turonoffScreen", true);
            }
        } else {
            intent1 = new Intent(context, ScreenOffActivity.class);
        }
        // The receiver's context is not an Activity, so starting an activity from it needs a new
        // task.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);


    }
}
