/*
 * Provides a lazily created shared instance and static hooks that callers wrap their follow-up
 * work in. doShowAd calls the supplied AdDoneListener at once on the caller's thread, so the
 * screen-off and lock actions in ScreenOffUtil proceed with no wait. showInterstitialAd and
 * forceShowInterstitialAd always return false, and loadInterstitialAd has an empty body. reInit
 * reruns init while sIsError is true, which is its starting value.
 */
package edo.vithehoang.screenoff.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class InterstitialUtils {
    public static final String ACTION_PAUSE_TO_SHOW_AD = "action_pause_to_show_ad";
    public static final String ACTION_RESUME_VIDEO = "action_resume_video";

    private static InterstitialUtils interstitialUtils;

    // tong so cau hinh
    private static final int MAX_COUNT = 14;

    // so lan tinh
    public static int sCount;

    private boolean isReloaded = false;

    /**
     * Starts true and no shown code clears it, so each reInit call reaches init.
     */
    public boolean sIsError = true;

    private AdCloseListener adCloseListener;

    private static int mCountExTraClickAd = 0;

    private static final String KEY_TIME_AD = "key_time_ad";
    private final String APP_ID_TEST = "YOUR_TEST_APP_ID";
    private final String INTERSTITIAL_AD_UNIT_TEST = "YOUR_TEST_INTERSTITIAL_AD_UNIT_ID";

    private final String APP_ID = "YOUR_APP_ID";
    private final String INTERSTITIAL_AD_UNIT = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Posts a runnable with an empty body to a Handler on the calling thread's looper after 300
     * ms; the calling thread needs a Looper, or the Handler constructor throws.
     */
    public static void tempPauseVideoToSHowAD(final Context context) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 300);
    }

    public static void tempResumeVideoToSHowAD(Context context) {
    }


    /**
     * Created on first use and reused after that; the constructor is public, so other instances
     * can also be made directly.
     */
    public static InterstitialUtils getSharedInstance() {
        if (interstitialUtils == null) {
            interstitialUtils = new InterstitialUtils();
        }
        return interstitialUtils;
    }

    public InterstitialUtils() {

    }

    public void init(Context context) {


        loadInterstitialAd();
    }

    public void reInit(Context context) {
        if (sIsError) {
            init(context);
        }
    }

    /**
     * True only when there is an active network and it reports being connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*
    load quang cao neu "con quang cao" de hien thi
     */
    private void loadInterstitialAd() {

    }

    private boolean isShowManyAd() {
        return true;
    }


    public static void doShowAd(boolean isShowPlay, AdDoneListener adDoneListener, Context context) {
        adDoneListener.done();
    }

    /*
    neu khong dc show quang cao -> fals
     */
    public boolean showInterstitialAd(boolean isShowPlay, AdCloseListener adCloseListener) {
        return false;
    }

    /*
    show quang cao , neu qua quang cao tra ve false
     */
    public boolean forceShowInterstitialAd(AdCloseListener adCloseListener) {
        return false;
    }

    private boolean canShowInterstitialAd() {
        return false;
    }

    public interface AdCloseListener {
        void onDone();

        void onAdClosed(boolean b);

        void onAdShow();
    }

    public interface AdDoneListener {
        void done();
    }
}
