/*
 * SettingActivity subclass opened by the settings shortcut and after admin is granted.
 */
package edo.vithehoang.screenoff.activity;

public class SettingActivityDeepshortcut extends SettingActivity {
    @Override
    protected void onStop() {
        super.onStop();
    }

}
