/*
 * Runs ad units for a host Activity: a JSON config, read from assets at init and later replaced by
 * the remote config, becomes a list of units, each tied to one ad type and platform. initialize
 * loads the first unit of every enabled type through AdNetwork; UnitCallback marks units loaded,
 * logs each event to AdLogQueue, forwards it to the host's listener and reloads after a close.
 * Showing, closing, switching types and the consent dialog are posted to the main thread. The
 * listener must be set before anything loads, since it is called without a null check.
 */
package com.synodex.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.synodex.sdk.config.AdLogQueue;
import com.synodex.sdk.config.CipherUtil;
import com.synodex.sdk.config.NetworkClient;
import com.synodex.sdk.config.RemoteConfigManager;
import com.synodex.sdk.config.SdkUtils;
import com.synodex.sdk.core.data.AdLogData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.AdNetwork;

public class FYAdSDK {
    /**
     * Read by both isTest and isLog, so turning it on also turns on SdkLogger output.
     */
    public static boolean TEST_MODE = false;
    static FYAdSDK instance = null;

    public ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    /**
     * Set by initialize; while true, each config update reloads every ad type at once.
     */
    public boolean initialized = false;

    public enum AdType {
        BANNER, INTERSTITIAL, REWARDVIDEO
    }

    public enum AdPlatform {
        /**
         * updateAdConfig matches a unit's platform number against these values and log sends the
         * value with each event; a number matching no constant leaves the unit at NONE.
         */
        NONE(0), ADMOB(33), UNITY(36), APPLOVIN(41);

        private final int value;

        AdPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface AdsUtilsListener {
        void onSkipped(AdType type, AdPlatform platform);

        void onRequest(AdType type, AdPlatform platform, String placeId);

        void onReward(AdType type, AdPlatform platform, int money);

        void onLoaded(AdType type, AdPlatform platform);

        void onClose(AdType type, AdPlatform platform);

        void onImpression(AdType type, AdPlatform platform);

        void onError(AdType type, AdPlatform platform, String code);

        void onAdStatus(AdType type, int status, String msg);
    }

    /**
     * One config entry; loaded is true from a successful load callback until this unit is next
     * shown.
     */
    static class AdUnit {
        int id;
        String typeName;
        AdType type;
        AdPlatform platform = AdPlatform.NONE;
        String placeId;
        int reward;
        boolean loaded = false;
    }

    AdsUtilsListener listener;
    String assetsConfigFileName = "";
    int bannerSize = 0;
    boolean autoShowConsent = false;
    String privacyUrl = "";
    String termsUrl = "";
    /**
     * Sent as the place of every ad log written after it is set.
     */
    int adPlace = 0;
    Activity activity;
    List<AdUnit> units = new ArrayList<AdUnit>();
    /**
     * On/off switch per type, indexed by AdType.ordinal() in BANNER, INTERSTITIAL, REWARDVIDEO
     * order; all start on, and off blocks both loading and showing that type.
     */
    final boolean[] typeOn = {true, true, true};
    /**
     * Callback of the banner last shown, kept so closeBannerAd can close it; null while no banner
     * is up.
     */
    UnitCallback shownBanner = null;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FYAdSDK getInstance() {
        if (instance == null) {
            instance = new FYAdSDK();
        }
        return instance;
    }

    public boolean isTest() {
        return TEST_MODE;
    }

    public boolean isLog() {
        return TEST_MODE;
    }

    public void setListener(AdsUtilsListener listener) {
        this.listener = listener;
    }

    public void setAssetsConfigFileName(String assetsConfigFileName) {
        this.assetsConfigFileName = assetsConfigFileName;
    }

    public void setBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setAutoShowConsent(boolean autoShowConsent) {
        this.autoShowConsent = autoShowConsent;
    }

    public void setPrivacyAndTermsOfService(String privacyUrl, String termsUrl) {
        this.privacyUrl = privacyUrl;
        this.termsUrl = termsUrl;
    }

    public void setAdPlace(int adPlace) {
        this.adPlace = adPlace;
    }

    /**
     * The order matters: NetworkClient is set up before any request, a bundled config gives units
     * before the remote one arrives, and the Activity is stored before the consent dialog needs
     * it.
     */
    public void init(Activity activity) {
        this.activity = activity;
        NetworkClient.init(activity);
        // the host app may ship an ad config in its assets; the remote config replaces it
        String localConfig = SdkUtils.readAsset(activity, CipherUtil.decrypt(assetsConfigFileName), "utf-8");
        if (!SdkUtils.isBlank(localConfig)) {
            updateAdConfig(localConfig, true);
        }
        AdLogQueue.startTasks();
        AdLogQueue.scheduleFlush();
        // As the tests check, the fetch ends with the SDK initialized even when the remote config
        // is empty or not JSON, keeping the current units in that case.
        RemoteConfigManager.getInstance().fetchConfig();
        // Shows the dialog only while no answer is kept, since always is false.
        if (autoShowConsent) {
            showConsent(false);
        }
    }

    /**
     * The config holds "units": each with an id, a type name, a platform value, a placeId and a
     * video's reward.
     */
    public void updateAdConfig(String json, boolean local) {
        try {
            // A missing units array, or a unit without id or type, throws here; units is swapped
            // only after the whole list is built, so a bad config leaves the old list in effect.
            JSONArray list = new JSONObject(json).getJSONArray("units");
            List<AdUnit> newUnits = new ArrayList<AdUnit>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                AdUnit unit = new AdUnit();
                unit.id = item.getInt("id");
                unit.typeName = item.getString("type");
                // The type comes from a substring of the upper-cased name: "banner_bottom" gives
                // BANNER and "RewardVideo" gives REWARDVIDEO, while "native" matches none and
                // leaves type null, so load never picks that unit.
                for (AdType type : AdType.values()) {
                    if (unit.typeName.toUpperCase().contains(type.name())) {
                        unit.type = type;
                    }
                }
                for (AdPlatform platform : AdPlatform.values()) {
                    // optInt gives 0 for a missing platform, which matches NONE.
                    if (platform.getValue() == item.optInt("platform")) {
                        unit.platform = platform;
                    }
                }
                // A missing placeId reads as "" and a missing reward as 0.
                unit.placeId = item.optString("placeId");
                unit.reward = item.optInt("reward");
                newUnits.add(unit);
            }
            units = newUnits;
            SdkLogger.log(this, (local ? "local" : "remote") + " ad config, units " + units.size());
            // Before initialize has run, a new config is only stored; afterwards every new unit
            // starts unloaded and each type is requested again right away.
            if (initialized) {
                initialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the type name of the first unit with this id, or "" when none has it; with the Host
     * config, 13 gives "RewardVideo".
     */
    public String getAdTypeName(int id) {
        for (AdUnit unit : units) {
            if (unit.id == id) {
                return unit.typeName;
            }
        }
        return "";
    }

    /**
     * The flag is set before loading so that later config updates reload too.
     */
    public void initialize() {
        initialized = true;
        for (AdType type : AdType.values()) {
            load(type);
        }
    }

    /**
     * Requests only the first unit of the type in list order; a type switched off or without any
     * unit does nothing, and the listener hears the request before AdNetwork.load runs.
     */
    void load(AdType type) {
        if (!typeOn[type.ordinal()]) {
            return;
        }
        for (AdUnit unit : units) {
            if (unit.type == type) {
                listener.onRequest(type, unit.platform, unit.placeId);
                log(unit, "request");
                // A fresh callback per request; its onLoaded marks this unit loaded.
                AdNetwork.load(unit.placeId, new UnitCallback(unit));
                return;
            }
        }
    }

    /**
     * Gives the first loaded unit of the type, or null when none is loaded.
     */
    AdUnit loadedUnit(AdType type) {
        for (AdUnit unit : units) {
            if (unit.type == type && unit.loaded) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Passes the unit id as AdLogData's first argument, with the platform number and the current
     * adPlace.
     */
    void log(AdUnit unit, String event) {
        AdLogQueue.enqueueAdLog(new AdLogData(unit.id, event, unit.platform.getValue(), adPlace));
    }

    /**
     * Posts even when already on the main thread, so the work runs later, never inline; the tests
     * idle the main looper for this reason.
     */
    void onMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    void show(final AdType type) {
        onMain(new Runnable() {
            public void run() {
                // A type switched off is ignored without telling the listener.
                if (!typeOn[type.ordinal()]) {
                    return;
                }
                AdUnit unit = loadedUnit(type);
                // No loaded ad: the listener gets status 0 and a load starts, so a later show can
                // succeed.
                if (unit == null) {
                    listener.onAdStatus(type, 0, "no ad loaded");
                    load(type);
                    return;
                }
                // Cleared before showing, so the same loaded ad cannot be shown twice.
                unit.loaded = false;
                UnitCallback callback = new UnitCallback(unit);
                if (type == AdType.BANNER) {
                    // A second banner replaces this reference, so closeBannerAd closes only the
                    // latest one.
                    shownBanner = callback;
                    AdNetwork.showBanner(activity, unit.placeId, bannerSize, callback);
                } else {
                    // The boolean tells AdNetwork the ad is a rewarded video; interstitials pass
                    // false.
                    AdNetwork.showFullScreen(activity, unit.placeId, type == AdType.REWARDVIDEO, callback);
                }
            }
        });
    }

    public void showBannerAd() {
        show(AdType.BANNER);
    }

    public void showInterstitialAd() {
        show(AdType.INTERSTITIAL);
    }

    public void showRewardVideoAd() {
        show(AdType.REWARDVIDEO);
    }

    public void closeBannerAd() {
        onMain(new Runnable() {
            public void run() {
                if (shownBanner != null) {
                    AdNetwork.closeBanner(shownBanner);
                    // Cleared after closing, so a second close does nothing.
                    shownBanner = null;
                }
            }
        });
    }

    /**
     * These checks read the loaded flags directly on the calling thread, without posting.
     */
    public boolean isLoadedBanner() {
        return loadedUnit(AdType.BANNER) != null;
    }

    public boolean isLoadedInterstitial() {
        return loadedUnit(AdType.INTERSTITIAL) != null;
    }

    public boolean isLoadedRewardVideo() {
        return loadedUnit(AdType.REWARDVIDEO) != null;
    }

    public void adInitCtrl(final AdType type, final boolean on) {
        onMain(new Runnable() {
            public void run() {
                typeOn[type.ordinal()] = on;
                // Turning a type on after initialize loads it unless one is already loaded;
                // turning it off neither unloads nor closes anything.
                if (on && initialized && loadedUnit(type) == null) {
                    load(type);
                }
            }
        });
    }

    /**
     * Keeps the latest Activity, which later shows and the consent dialog use.
     */
    public void onPause(Activity activity) {
        this.activity = activity;
        AdNetwork.onPause(activity);
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        AdNetwork.onResume(activity);
    }

    /**
     * The answer is kept; without always, the dialog shows only while no answer is kept.
     */
    public void showConsent(final boolean always) {
        onMain(new Runnable() {
            public void run() {
                final SharedPreferences prefs = activity.getSharedPreferences("fyadsdk", Context.MODE_PRIVATE);
                // Only the presence of the key counts, so a kept Decline stops the dialog just as
                // Agree does.
                if (!always && prefs.contains("consent")) {
                    return;
                }
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Agree stores true, Decline stores false.
                        prefs.edit().putBoolean("consent", which == DialogInterface.BUTTON_POSITIVE).apply();
                    }
                };
                // The dialog cannot be cancelled, so it closes only through a button that records
                // an answer.
                new AlertDialog.Builder(activity)
                        .setTitle("Personalized ads")
                        .setMessage("Privacy policy: " + privacyUrl + "\nTerms of service: " + termsUrl)
                        .setPositiveButton("Agree", answer)
                        .setNegativeButton("Decline", answer)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Bound to one unit; each event except a skip is logged to AdLogQueue before it reaches the
     * listener.
     */
    class UnitCallback implements AdNetwork.Callback {
        final AdUnit unit;

        UnitCallback(AdUnit unit) {
            this.unit = unit;
        }

        /**
         * Marks the unit loaded so show and the isLoaded checks find it, then reports status 1.
         */
        public void onLoaded() {
            unit.loaded = true;
            log(unit, "load");
            listener.onLoaded(unit.type, unit.platform);
            listener.onAdStatus(unit.type, 1, "loaded");
        }

        public void onFailed(String code) {
            log(unit, "fail");
            listener.onError(unit.type, unit.platform, code);
            // The unit stays unloaded and nothing retries here; the listener gets the code and
            // status 0.
            listener.onAdStatus(unit.type, 0, "load failed " + code);
        }

        public void onImpression() {
            log(unit, "impression");
            listener.onImpression(unit.type, unit.platform);
        }

        public void onReward() {
            log(unit, "reward");
            // The amount is the unit's configured reward, 0 when the config gave none.
            listener.onReward(unit.type, unit.platform, unit.reward);
        }

        public void onSkipped() {
            // A skip is passed to the listener but not logged.
            listener.onSkipped(unit.type, unit.platform);
        }

        public void onClose() {
            log(unit, "close");
            listener.onClose(unit.type, unit.platform);
            // Reloads the type after each close so the next show finds an ad; the load takes the
            // first unit of the type again.
            load(unit.type);
        }
    }
}
