/*
 * Every callback is posted to the main looper, so it runs after the calling method returns. The
 * static flag set by skipNextVideo() is cleared by the next video shown. Banners, pause and resume
 * only log.
 */
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the ad networks: a unit with a placement id loads, one without fails with code 3;
 * an ad shows to its end (impression, a video's reward, close); only a test's own call skips a
 * video. Callbacks arrive on the main thread.
 */
public class AdNetwork {
    static final String TAG = "AdNetwork";
    static boolean skipNextVideo = false;

    public interface Callback {
        void onLoaded();

        void onFailed(String code);

        void onImpression();

        void onReward();

        void onSkipped();

        void onClose();
    }

    public static void skipNextVideo() {
        skipNextVideo = true;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void load(final String placeId, final Callback callback) {
        post(new Runnable() {
            public void run() {
                if (placeId == null || placeId.isEmpty()) {
                    callback.onFailed("3");
                } else {
                    callback.onLoaded();
                }
            }
        });
    }

    public static void showBanner(Activity activity, String placeId, int size, final Callback callback) {
        Log.i(TAG, "banner " + placeId + " size " + size);
        post(new Runnable() {
            public void run() {
                callback.onImpression();
            }
        });
    }

    public static void closeBanner(final Callback callback) {
        post(new Runnable() {
            public void run() {
                callback.onClose();
            }
        });
    }

    public static void showFullScreen(Activity activity, String placeId, final boolean video, final Callback callback) {
        Log.i(TAG, (video ? "video " : "interstitial ") + placeId);
        post(new Runnable() {
            public void run() {
                callback.onImpression();
                if (video && skipNextVideo) {
                    skipNextVideo = false;
                    callback.onSkipped();
                } else if (video) {
                    callback.onReward();
                }
                callback.onClose();
            }
        });
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume");
    }
}
