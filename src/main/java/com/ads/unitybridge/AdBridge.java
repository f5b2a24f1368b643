/*
 * Connects a Unity game to the FYAdSDK ad SDK in both directions. Unity calls such as showAd,
 * closeAd and checkAdLoaded drive the SDK, and the SDK's callbacks come back through one listener
 * that builds JSON messages and forwards them to Unity through SendMessage2u3d. getInstance
 * creates the single bridge and registers the listener, config and init before first use. The
 * fields adResult, adCode, isShowingVideo, gamelevel and eventJsonStr carry state from a show
 * request through the later callbacks into the event payloads that AdRequestEvent assembles.
 */
package com.ads.unitybridge;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.synodex.sdk.core.FYAdSDK;
import com.freegame.idlecarcrusher.Utils;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class AdBridge {
	Activity activity;
	static private AdBridge instance;
	static String TAG = "ICC";
	static String utm_source = "empty";

	/**
	 * The method argument does not affect routing: every message goes to ReceiveMessage on the
	 * SDKSupervisorDemo object, so the Unity side must dispatch on the "function" field inside the
	 * JSON.
	 */
	public static void SendMessage2u3d(String method, String message) {
		if (FYAdSDK.getInstance().isLog())
			Log.d(TAG, "SendMessage2u3d " + message);
		UnityPlayer.UnitySendMessage("SDKSupervisorDemo", "ReceiveMessage", message);
	}

	/**
	 * Only the first call's activity is kept; later calls return the existing instance and ignore
	 * their argument. The listener is registered before init2 so that callbacks fired during SDK
	 * init already reach this bridge.
	 */
	public static synchronized AdBridge getInstance(Activity activity) {
		if (instance == null) {
			instance = new AdBridge();
			instance.activity = activity;
			FYAdSDK.getInstance().setListener(instance.listener);

			FYAdSDK.getInstance().setAssetsConfigFileName("FZCBb7NqeUnkBaahU3MDtw==");

			instance.verifyPackage(activity);

			instance.init2();

			// gamelevel is still its default 0 here, so the login event carries lev 0, and
			// GameUserLevel leaves the level unchanged because 0 is not greater than 0.
			instance.AdRequestEvent("gt_log_in", "{\"lev\":" + instance.gamelevel + "}");
		}
		return instance;
	}

	int viewAdTime2 = 0;
	int viewAdTime1 = 0;
	/**
	 * Holds the last code parsed in onError, or 20000 after onAdStatus; AdRequestEvent copies it
	 * into ad event payloads.
	 */
	int adCode = 0;
	/**
	 * Holds "success", "fail" or "uncompleted" from the callbacks until a gt_ad_show_end event
	 * consumes it and resets it to null.
	 */
	String adResult = "";
	/**
	 * Set by showAd for a rewarded video and cleared by reward, close or error, so onError can
	 * tell whether a video was in progress.
	 */
	boolean isShowingVideo = false;

	public void init2() {
		FYAdSDK.getInstance().setBannerSize(0);
		// With automatic display off, the consent form appears only when showConsent is called.
		FYAdSDK.getInstance().setAutoShowConsent(false);

		FYAdSDK.getInstance().setPrivacyAndTermsOfService("https://docs.example/privacy-policy",	"https://docs.example/terms-of-service");

		FYAdSDK.getInstance().init(activity);
	}

	public void showConsent() {
		FYAdSDK.getInstance().showConsent(true);
	}

	FYAdSDK.AdsUtilsListener listener = new FYAdSDK.AdsUtilsListener() {
		@Override
		public void onSkipped(FYAdSDK.AdType type, FYAdSDK.AdPlatform platform) {
			adResult = "uncompleted";
		}

		@Override
		public void onRequest(FYAdSDK.AdType type, FYAdSDK.AdPlatform platform, String placeId) {
			// Only platform values 33 to 36 inclusive produce gt_ad_request; for example 35 does
			// and 37 does not. Ad types other than the three listed send an empty ad_type.
			if (platform.getValue() >= 33 && platform.getValue() <= 36) {
				String ad_type = "";
				if (type == FYAdSDK.AdType.BANNER) {
					ad_type = "banner";
				} else if (type == FYAdSDK.AdType.INTERSTITIAL) {
					ad_type = "Interstitial";
				} else if (type == FYAdSDK.AdType.REWARDVIDEO) {
					ad_type = "vedio";
				}
				AdRequestEvent("gt_ad_request",
						"{\"lev\":" + gamelevel + ",\"ad_type\":\"" + ad_type + "\"}");
			}

			// Analytics failures are swallowed so they cannot interrupt the SDK callback.
			try {
				UMGameAgent.onEvent(activity, "REQ_" + type.name());
			} catch (Exception e) {
			}
		}

		@Override
		public void onReward(FYAdSDK.AdType type, FYAdSDK.AdPlatform platform, int money) {
			try {
				// A money value of 0 or below counts as a failed reward and sends nothing to
				// Unity, but isShowingVideo is cleared in both cases.
				if (money > 0) {
					JSONObject data = new JSONObject();
					data.put("msgType", 1);
					data.put("adType", type.ordinal());
					data.put("reward", money);
					data.put("function", "receivedAdMsg");
					SendMessage2u3d("receivedAdMsg", data.toString());
					adResult = "success";
				} else {
					adResult = "fail";
				}
				isShowingVideo = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaded(FYAdSDK.AdType type, FYAdSDK.AdPlatform platform) {
		}

		@Override
		public void onClose(FYAdSDK.AdType type, FYAdSDK.AdPlatform platform) {
			try {
				JSONObject data = new JSONObject();
				data.put("msgType", 2);
				data.put("adType", type.ordinal());
				data.put("adPlatform", platform.getValue());
				// adPlayStatus 0 marks a close, and onImpression sends the same message shape with
				// 1.
				data.put("adPlayStatus", 0);
				data.put("function", "receivedAdMsg");
				SendMessage2u3d("ReceiveMessage", data.toString());
				isShowingVideo = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onImpression(FYAdSDK.AdType type, FYAdSDK.AdPlatform platform) {
			try {
				// Banners send no Unity message but are still counted in analytics and passed to
				// logAdImpressionEvent.
				if (type != FYAdSDK.AdType.BANNER) {
					JSONObject data = new JSONObject();
					data.put("msgType", 2);
					data.put("adType", type.ordinal());
					data.put("adPlatform", platform.getValue());
					data.put("adPlayStatus", 1);
					data.put("function", "receivedAdMsg");
					SendMessage2u3d("ReceiveMessage", data.toString());
				}
				try {
					UMGameAgent.onEvent(activity, "IMP_" + type.name());
				} catch (Exception e) {
				}
				logAdImpressionEvent(type.name(), platform.name());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(FYAdSDK.AdType type, FYAdSDK.AdPlatform platform, String code) {
			try {
				// A non-numeric code leaves adCode at its previous value, and the gt_ad_send event
				// below is still built with that value.
				adCode = Integer.parseInt(code);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// adResult changes only when a video was being shown; errors at any other time
				// leave it as it was.
				if (isShowingVideo) {
					adResult = "fail";
					isShowingVideo = false;
				}

				JSONObject result = new JSONObject();
				result.put("ad_type", "video");
				result.put("ad_code", String.valueOf(adCode));
				AdRequestEvent("gt_ad_send", result.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAdStatus(FYAdSDK.AdType type, int status, String msg) {
			try {
				JSONObject data = new JSONObject();
				data.put("msgType", 0);
				data.put("adType", type.ordinal());
				data.put("hasAd", status);
				data.put("function", "receivedAdMsg");
				SendMessage2u3d("ReceiveMessage", data.toString());

				adCode = 20000;
				JSONObject result = new JSONObject();
				result.put("ad_type", "video");
				result.put("ad_code", String.valueOf(adCode));
				AdRequestEvent("gt_ad_send", result.toString());
				// Unity receives hasAd for every status, but only status 1 goes on to record the
				// FILL_ analytics event.
				if (status != 1) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			try {
				UMGameAgent.onEvent(activity, "FILL_" + type.name());
			} catch (Exception e) {
			}
		}
	};

	boolean rewardOnResume = false;
	int adPlace = 0;
	int reward = 0;
	int viewAdTime = 0;

	public void showAd(String message) {
		try {
			if (FYAdSDK.getInstance().isLog())
				Log.d(TAG, "showAds " + message);

			// adType 0 is banner, 1 is interstitial and 2 is rewarded video. A missing adType or
			// adPlace key throws, is caught, and nothing is shown. The eventJsonStr kept here is
			// used later by logAdImpressionEvent.
			reward = 0;
			JSONObject json = new JSONObject(message);
			if (json.has("eventJsonStr")) {
				eventJsonStr = json.getString("eventJsonStr");
			}
			int adType = json.getInt("adType");
			adPlace = json.getInt("adPlace");
			if (adType == 0) {
				FYAdSDK.getInstance().setAdPlace(adPlace);
				FYAdSDK.getInstance().showBannerAd();
			} else if (adType == 1) {
				FYAdSDK.getInstance().setAdPlace(adPlace);
				FYAdSDK.getInstance().showInterstitialAd();
			} else if (adType == 2) {
				FYAdSDK.getInstance().setAdPlace(adPlace);
				isShowingVideo = true;
				FYAdSDK.getInstance().showRewardVideoAd();
			}
			// adType is used as an index into AdType.values(), so Unity's numbering must follow
			// the enum order. A value such as 5 shows nothing, and throws here if it is beyond the
			// enum's length; the exception is caught.
			logAdClickEvent(FYAdSDK.AdType.values()[adType].name());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeAd(String message) {
		try {
			if (FYAdSDK.getInstance().isLog())
				Log.d(TAG, "closeAds " + message);

			JSONObject json = new JSONObject(message);
			int adType = json.getInt("adType");
			// Only banners can be closed; other adType values have no effect.
			if (adType == 0) {
				FYAdSDK.getInstance().closeBannerAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkAdLoaded(final int adType) {
		if (FYAdSDK.getInstance().isLog()) {
			Log.d(TAG, "isLoaded " + adType);
		}

		// The load checks run on the UI thread, and the result reaches Unity asynchronously as
		// AdsControllerState with status 1 or 0. An unknown adType reports 0.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean state = false;
				if (adType == FYAdSDK.AdType.BANNER.ordinal()) {
					state = FYAdSDK.getInstance().isLoadedBanner();
				} else if (adType == FYAdSDK.AdType.INTERSTITIAL.ordinal()) {
					state = FYAdSDK.getInstance().isLoadedInterstitial();
				} else if (adType == FYAdSDK.AdType.REWARDVIDEO.ordinal()) {
					state = FYAdSDK.getInstance().isLoadedRewardVideo();
				}

				try {
					JSONObject data = new JSONObject();
					data.put("adType", adType);
					data.put("status", state ? 1 : 0);
					data.put("function", "AdsControllerState");
					SendMessage2u3d("ReceiveMessage", data.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 解锁关卡
	 */
	public void unlockOverLevel(String param) {
		if (FYAdSDK.getInstance().isLog()) {
			Log.d(TAG, "unlockOverLevel");
		}
		// The param argument is not read; the call always passes INTERSTITIAL and true to
		// adInitCtrl.
		FYAdSDK.getInstance().adInitCtrl(FYAdSDK.AdType.INTERSTITIAL, true);
	}

	public void onPause2() {
		Log.e(TAG, "abc onPause");
		FYAdSDK.getInstance().onPause(activity);
	}

	public void onResume2() {
		Log.e(TAG, "abc onResume");
		FYAdSDK.getInstance().onResume(activity);

		// rewardOnResume is consumed once, sending a single reward of 1 for adType 2.
		if (this.rewardOnResume) {
			this.rewardOnResume = false;

			try {
				Log.e(TAG, "reward1");
				JSONObject data = new JSONObject();
				data.put("msgType", 1);
				data.put("adType", 2);
				data.put("reward", 1);
				data.put("function", "receivedAdMsg");
				AdBridge.SendMessage2u3d("receivedAdMsg", data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isTestMode() {
		return FYAdSDK.TEST_MODE;
	}

	String eventJsonStr = "";

	public void logAdImpressionEvent(String adType, String platform) {
		// The stored payload is sent at most once per showAd, because clearing it means later
		// impressions send nothing until showAd supplies a new one.
		if (eventJsonStr != null && !"".equals(eventJsonStr)) {
			AdRequestEvent("gt_ad_show", eventJsonStr);
			eventJsonStr = "";
		}
	}

	public String params = "{\"isShowReview\":0,\"reviewUrl\":\"\",\"isUseUmeng\":1,\"umengAppkey\":\"YOUR_UMENG_APPKEY\",\"umengChannel\":\"hykb\",\"isUseGameAnalytics\":0,\"gameAnalyticsGamekey\":\"YOUR_GAMEANALYTICS_GAMEKEY\",\"gameAnalyticsSecretkey\":\"YOUR_GAMEANALYTICS_SECRETKEY\",\"isVerifySign\":0,\"isCommonLog\":0}";

	public void onMessage(String message) {
	}

	int gamelevel;

	// 添加事件
	public void AdRequestEvent(String eventName, String eventJsonStr) {
		try {
			// eventJsonStr must be JSON object text; anything else throws here, is caught, and the
			// event is dropped without being logged.
			JSONObject json = new JSONObject(eventJsonStr);
			try {
				// A lev in the payload can raise the stored level through GameUserLevel; when lev
				// is absent, the stored level is filled in.
				if (json.has("lev")) {
					GameUserLevel(json.getInt("lev"));
				} else {
					json.put("lev", gamelevel);
				}

				if ("gt_ad_show".equalsIgnoreCase(eventName) || "gt_ad_send".equalsIgnoreCase(eventName)
						|| "gt_ad_show_end".equalsIgnoreCase(eventName)) {
					json.put("ad_code", String.valueOf(adCode));
				}

				// adResult is consumed here, so a second gt_ad_show_end event without a new result
				// puts null, and JSONObject then stores no result key.
				if ("gt_ad_show_end".equalsIgnoreCase(eventName)) {
					json.put("result", adResult);
					adResult = null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The finished event is only written to the log, and only when SDK logging is on.
			if (FYAdSDK.getInstance().isLog())
				Log.e("log2TT", eventName + " " + json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String platformName(int platformId) {
		try {
			// The id is shifted by one, so platformId 0 maps to values()[1]. An out-of-range id is
			// caught and gives "".
			return FYAdSDK.AdPlatform.values()[platformId + 1].name();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 游戏内部提供的用户 level
	public void GameUserLevel(int levelid) {
		Log.e(TAG, "gamelevel " + gamelevel);
		// only a higher level replaces the stored one
		if (levelid > gamelevel) {
			gamelevel = levelid;
			Log.e("log2TT", "gamelevel " + gamelevel);
		}
	}

	DecimalFormat df = new DecimalFormat("0.00");

	public void vibrator() {
		try {
			// Vibrates for 50 ms; any exception, for example from a missing vibrator service, is
			// caught.
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean verifyPackage(Activity activity) {
		try {
			String packageName = Utils.getPackageName(activity);
			String md5 = Utils.getSignMd5Str(activity);
			// The colons are removed from the constant, which is then compared with the signing
			// MD5 ignoring case. If either the package name or the signature differs, both
			// analytics flags in params are set to 0. The method returns false on every path.
			if (!"com.tapfreegame.idlecarcrusher".equals(packageName)
					|| !("71:A3:D3:82:B9:CF:67:05:85:62:CC:4F:57:B5:9A:C0".replaceAll(":", ""))
					.equalsIgnoreCase(md5)) {
				JSONObject json = new JSONObject(params);
				json.put("isUseUmeng", 0);
				json.put("isUseGameAnalytics", 0);
				params = json.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void onDestroy() {
	}

	public void logAdClickEvent(String adType) {

	}
}
