package edo.vithehoang.screenoff;

import android.app.Application;

/**
 * The application. It keeps the process-wide instance and whether the settings screen is in front.
 */
public class ScreenOffApp extends Application {
    private static ScreenOffApp sInstance;
    private boolean mIsSettingActivityVisible;

    public static ScreenOffApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public boolean isSettingActivityVisible() {
        return mIsSettingActivityVisible;
    }

    public void setSettingActivityVisible(boolean isVisible) {
        mIsSettingActivityVisible = isVisible;
    }
}
