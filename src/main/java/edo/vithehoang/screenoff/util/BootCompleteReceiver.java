/*
 * When its broadcast arrives, opens PlayButtonHomeRebootActivity only if the
 * show_float_lock_button preference is on, which defaults to off. On P and later the launch is
 * posted to a Handler on the receiving thread's looper and runs 10000 ms later, inside a try that
 * prints and swallows any failure. On older versions it starts at once without that guard.
 */
package edo.vithehoang.screenoff.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import edo.vithehoang.screenoff.R;
import edo.vithehoang.screenoff.activity.PlayButtonHomeRebootActivity;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUT.e("reboot", "received");
        // neu dang setting la show play button thi ms mo activity
        boolean isShowPlayButton = Utils.loadBooleanPreferences(context, context.getString(R.string.show_float_lock_button_key), false);
        if (isShowPlayButton) {
            LogUT.e("reboot", "mo activity");
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P){
                // de sau 10s moi hien
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent1 = new Intent();
                            intent1.setClass(context, PlayButtonHomeRebootActivity.class);
                            // The receiver's context is not an Activity, so the launch must start
                            // a new task; the immediate path below sets the same flag.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 10000);
            }else {
                Intent intent1 = new Intent();
                intent1.setClass(context, PlayButtonHomeRebootActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }

        }


    }
}
