package edo.vithehoang.screenoff;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver: with it active, the app may lock the screen (force-lock).
 */
public class ScreenOffDeviceAdminReceiver extends DeviceAdminReceiver {
}
