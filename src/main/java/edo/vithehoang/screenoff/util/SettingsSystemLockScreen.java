/*
 * Saves, shortens and restores the system screen-off timeout and the stay-on-while-plugged-in
 * setting through a lazily created singleton. saveInitialTimeout has to run first so that
 * restoreTimeout has values to write back. maxTimeout and decreaseTimeout both set the timeout to
 * 1 ms and stay-on to "0".
 */
package edo.vithehoang.screenoff.util;

import android.provider.Settings;

import edo.vithehoang.screenoff.ScreenOffApp;

public class SettingsSystemLockScreen {
  private static SettingsSystemLockScreen instance;

  public static synchronized SettingsSystemLockScreen getInstance() {
    if (instance == null) {
      instance = new SettingsSystemLockScreen();
    }
    return instance;
  }

  private String stayAwake;
  private int screenTimeout;
  private SettingsSystemLockScreen() {

  }

  public void maxTimeout() {
    try {
      // A SecurityException from either write ends the method silently, so the timeout can change
      // while the stay-on value stays as it was.
      Settings.System.putInt(
          ScreenOffApp.getInstance().getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT,
          1);
      Settings.Global.putString(ScreenOffApp.getInstance().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, "0");
    } catch (SecurityException ignored) {
    }

  }

  /**
   * Without an earlier saveInitialTimeout call, this writes 0 for the timeout and a null stay-on
   * value.
   */
  public void restoreTimeout() {
    try {
      Settings.System.putInt(
              ScreenOffApp.getInstance().getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT,
              screenTimeout);

      Settings.Global.putString(ScreenOffApp.getInstance().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, stayAwake);
    } catch (SecurityException ignored) {
    }
  }

  public void saveInitialTimeout() {
    try {
      int tmp = Settings.System.getInt(ScreenOffApp.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
      // A zero reading is not stored, which keeps any value saved earlier; a missing setting
      // throws SettingNotFoundException, and then stayAwake is not read either.
      if (tmp != 0) {
        screenTimeout = tmp;
      }
      stayAwake = Settings.Global.getString(ScreenOffApp.getInstance().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
    } catch (Settings.SettingNotFoundException ignored) {
    }
  }

  public void decreaseTimeout() {
    try {
      Settings.System.putInt(
              ScreenOffApp.getInstance().getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT,
          1);

      Settings.Global.putString(ScreenOffApp.getInstance().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, "0");
    } catch (SecurityException e) {
      // Ignore exception
    }
  }
}
