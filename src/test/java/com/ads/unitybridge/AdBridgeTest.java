/*
 * Checks the Unity bridge over the ad SDK. The bridge starts once, in @Before on first use: it
 * initializes the SDK from the config published on Firebase, keeps the start-up logs in startLog
 * and then clears ShadowLog. Each test calls the bridge or its listener, idles the main looper to
 * run the posted work, and compares the messages logged under the tags UnityPlayer, log2TT,
 * UMGameAgent and AdNetwork. The SDK and the bridge are shared singletons, so tests that change
 * the ad config or the consent state leave that change behind unless they put the Host config
 * back.
 */
package com.ads.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synodex.sdk.config.RemoteConfigManager;
import com.synodex.sdk.core.FYAdSDK;
import com.synodex.sdk.core.FYAdSDK.AdPlatform;
import com.synodex.sdk.core.FYAdSDK.AdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AdNetwork;

/** The bridge is a singleton: it starts once, in whichever test runs first. */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
	/**
	 * Every message sent to Unity is logged under UnityPlayer as this prefix followed by the JSON.
	 */
	static final String UNITY = "SDKSupervisorDemo.ReceiveMessage ";
	static AdBridge bridge;
	/**
	 * Start-up logs, kept here because ShadowLog is cleared right after the start.
	 */
	static final List<String> startLog = new ArrayList<String>();
	final FYAdSDK sdk = FYAdSDK.getInstance();

	/**
	 * Reports the game's package name, so verifyPackage can be given an Activity whose name
	 * matches.
	 */
	public static class GameActivity extends Activity {
		@Override
		public String getPackageName() {
			return "com.tapfreegame.idlecarcrusher";
		}
	}

	@Before
	public void start() throws Exception {
		// Only the first test to run starts the bridge; later tests of this class reuse it.
		if (bridge == null) {
			FYAdSDK.TEST_MODE = true;
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			Host.start(activity);
			bridge = AdBridge.getInstance(activity);
			idle();
			startLog.addAll(messages("log2TT"));
			startLog.addAll(messages("UnityPlayer"));
			ShadowLog.clear();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> messages(String tag) {
		List<String> list = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			list.add(item.msg);
		}
		return list;
	}

	static String logged(String event) {
		for (String message : messages("log2TT")) {
			if (message.startsWith(event + " ")) {
				return message;
			}
		}
		return null;
	}

	@Test
	public void startInitializesTheSdkWithTheRemoteAdConfig() {
		assertTrue(sdk.initialized);
		assertEquals("RewardVideo", sdk.getAdTypeName(13));
		assertTrue(startLog.contains("gt_log_in {\"lev\":0}"));
		assertTrue(startLog.contains(UNITY + "{\"msgType\":0,\"adType\":2,\"hasAd\":1,\"function\":\"receivedAdMsg\"}"));
		assertTrue(bridge.isTestMode());
	}

	@Test
	public void aFetchWithNothingUsableKeepsTheAdConfigAndInitializes() {
		// Three fetch results: an empty string, text that is not JSON, and no published map at
		// all.
		List<Map<String, String>> fetches = Arrays.asList(Collections.singletonMap("adConfig", ""),
				Collections.singletonMap("adConfig", "not json"), null);
		for (Map<String, String> published : fetches) {
			FirebaseRemoteConfig.publish(published);
			sdk.initialized = false;
			RemoteConfigManager.getInstance().fetchConfig();
			idle();
			assertTrue(sdk.initialized);
			// Unit 11 still reads banner_bottom, so each of the three fetches kept the old units.
			assertEquals("banner_bottom", sdk.getAdTypeName(11));
		}
		// Publishes the Host config again for the tests that follow.
		FirebaseRemoteConfig.publish(Collections.singletonMap("adConfig", Host.AD_CONFIG));
	}

	@Test
	public void showAdPlaysARewardedVideo() {
		bridge.showAd("{\"adType\":2,\"adPlace\":4,\"eventJsonStr\":\"{\\\"lev\\\":1}\"}");
		idle();
		// Expected order: play status 1 at the start, then reward 10 from unit 13's config, play
		// status 0 on close, and finally hasAd 1 after the reload that follows the close; 36 is
		// UNITY.
		assertEquals(Arrays.asList(
				UNITY + "{\"msgType\":2,\"adType\":2,\"adPlatform\":36,\"adPlayStatus\":1,\"function\":\"receivedAdMsg\"}",
				UNITY + "{\"msgType\":1,\"adType\":2,\"reward\":10,\"function\":\"receivedAdMsg\"}",
				UNITY + "{\"msgType\":2,\"adType\":2,\"adPlatform\":36,\"adPlayStatus\":0,\"function\":\"receivedAdMsg\"}",
				UNITY + "{\"msgType\":0,\"adType\":2,\"hasAd\":1,\"function\":\"receivedAdMsg\"}"),
				messages("UnityPlayer"));
		assertEquals("success", bridge.adResult);
		// The gt_ad_show event carries the ad_code field.
		assertTrue(logged("gt_ad_show").contains("\"ad_code\""));
	}

	@Test
	public void aSkippedVideoEndsUncompleted() {
		// Makes the next video skip, so the bridge must end it uncompleted and send no reward.
		AdNetwork.skipNextVideo();
		bridge.showAd("{\"adType\":2,\"adPlace\":4}");
		idle();
		assertEquals("uncompleted", bridge.adResult);
		assertFalse(messages("UnityPlayer").toString().contains("\"reward\""));
	}

	@Test
	public void noRewardAtZero() {
		// Simulates a video in progress; a reward of 0 counts as a failure, ends the video and
		// sends Unity nothing.
		bridge.isShowingVideo = true;
		bridge.listener.onReward(AdType.REWARDVIDEO, AdPlatform.UNITY, 0);
		assertEquals("fail", bridge.adResult);
		assertFalse(bridge.isShowingVideo);
		assertTrue(messages("UnityPlayer").isEmpty());
	}

	@Test
	public void closeAdClosesTheBannerOnly() {
		bridge.showAd("{\"adType\":0,\"adPlace\":1}");
		idle();
		assertTrue(messages("UMGameAgent").contains("IMP_BANNER"));
		// closeAd for type 1 is ignored, because only banners can be closed.
		bridge.closeAd("{\"adType\":1}");
		idle();
		assertTrue(messages("UnityPlayer").isEmpty());
		// Closing the banner sends play status 0 for platform 33, which is ADMOB.
		bridge.closeAd("{\"adType\":0}");
		idle();
		assertEquals(UNITY + "{\"msgType\":2,\"adType\":0,\"adPlatform\":33,\"adPlayStatus\":0,\"function\":\"receivedAdMsg\"}",
				messages("UnityPlayer").get(0));
	}

	@Test
	public void showAdWithAMissingKeyShowsNothing() {
		// Without adPlace the request is dropped, so nothing reaches Unity and the interstitial
		// stays loaded.
		bridge.showAd("{\"adType\":1}");
		idle();
		assertTrue(messages("UnityPlayer").isEmpty());
		assertTrue(sdk.isLoadedInterstitial());
	}

	@Test
	public void checkAdLoadedAnswersTheState() {
		// 7 is no ad type; it is answered with status 0 instead of an error.
		bridge.checkAdLoaded(1);
		bridge.checkAdLoaded(7);
		idle();
		assertEquals(Arrays.asList(UNITY + "{\"adType\":1,\"status\":1,\"function\":\"AdsControllerState\"}",
				UNITY + "{\"adType\":7,\"status\":0,\"function\":\"AdsControllerState\"}"), messages("UnityPlayer"));
	}

	@Test
	public void unlockOverLevelTurnsInterstitialsOn() {
		// Switching off does not unload, so the config is reapplied to give units with loaded
		// false; the reload that follows skips the interstitial because its type is off.
		sdk.adInitCtrl(AdType.INTERSTITIAL, false);
		idle();
		sdk.updateAdConfig(Host.AD_CONFIG, false);
		bridge.showAd("{\"adType\":1,\"adPlace\":2}");
		idle();
		assertFalse(sdk.isLoadedInterstitial());
		assertFalse(messages("UnityPlayer").toString().contains("\"adType\":1"));
		// Turning interstitials on while initialized loads them, so one is loaded afterwards.
		bridge.unlockOverLevel("");
		idle();
		assertTrue(sdk.isLoadedInterstitial());
	}

	@Test
	public void pauseAndResumeReachTheAdNetwork() {
		// No idle is needed here: onPause and onResume reach AdNetwork directly, without posting.
		bridge.onPause2();
		bridge.onResume2();
		assertEquals(Arrays.asList("pause", "resume"), messages("AdNetwork"));
	}

	@Test
	public void showConsentShowsBothLinksAndKeepsTheAnswer() {
		bridge.showConsent();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.contains("https://docs.example/privacy-policy"));
		assertTrue(message.contains("https://docs.example/terms-of-service"));
		// Agree stores consent true under "fyadsdk".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(bridge.activity.getSharedPreferences("fyadsdk", Context.MODE_PRIVATE).getBoolean("consent", false));
		// With an answer kept and always false, no new dialog opens, so the latest dialog is still
		// the same object.
		sdk.showConsent(false);
		idle();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onRequestSendsGtAdRequestForPlatforms33To36Only() {
		// APPLOVIN is 41, outside 33 to 36, so no gt_ad_request event is logged, while UMGameAgent
		// still logs REQ_BANNER.
		bridge.listener.onRequest(AdType.BANNER, AdPlatform.APPLOVIN, "b");
		assertNull(logged("gt_ad_request"));
		bridge.listener.onRequest(AdType.REWARDVIDEO, AdPlatform.UNITY, "v");
		// A rewarded video is sent with ad_type "vedio".
		assertTrue(logged("gt_ad_request").contains("\"ad_type\":\"vedio\""));
		assertEquals(Arrays.asList("REQ_BANNER", "REQ_REWARDVIDEO"), messages("UMGameAgent"));
	}

	@Test
	public void aFailedLoadSendsItsCodeAndANonNumericCodeKeepsTheLast() {
		// The config is cut to a single banner unit with no placeId; the test expects hasAd 0 for
		// banners and ad_code "3" in gt_ad_send.
		sdk.updateAdConfig("{\"units\":[{\"id\":21,\"type\":\"banner\",\"platform\":33}]}", false);
		idle();
		assertTrue(messages("UnityPlayer").contains(UNITY + "{\"msgType\":0,\"adType\":0,\"hasAd\":0,\"function\":\"receivedAdMsg\"}"));
		assertTrue(logged("gt_ad_send").contains("\"ad_code\":\"3\""));
		// A code that is not a number must leave adCode at the value asserted next.
		bridge.listener.onError(AdType.BANNER, AdPlatform.ADMOB, "no fill");
		assertEquals(20000, bridge.adCode);
		// Puts the Host config back for the other tests.
		sdk.updateAdConfig(Host.AD_CONFIG, false);
		idle();
	}

	@Test
	public void adRequestEventAddsLevelCodeAndResult() throws Exception {
		// Two above the stored level, so the lev sent can be told apart from the bridge's own
		// level.
		int level = bridge.gamelevel + 2;
		bridge.AdRequestEvent("gt_ad_send", "{\"lev\":" + level + "}");
		assertEquals("gt_ad_send {\"lev\":" + level + ",\"ad_code\":\"" + bridge.adCode + "\"}", logged("gt_ad_send"));
		// The bridge stores the given level plus one, so level - 1 brings gamelevel to level.
		bridge.GameUserLevel(level - 1);
		assertEquals(level, bridge.gamelevel);
		bridge.adResult = "success";
		bridge.AdRequestEvent("gt_ad_show_end", "{}");
		// substring(15) skips "gt_ad_show_end " (14 characters and a space); the result is added,
		// and adResult is then cleared.
		assertEquals("success", new JSONObject(logged("gt_ad_show_end").substring(15)).getString("result"));
		assertNull(bridge.adResult);
		// Events other than the ad events get no ad_code or result, only lev.
		bridge.AdRequestEvent("level_up", "{}");
		assertEquals("level_up {\"lev\":" + level + "}", logged("level_up"));
	}

	@Test
	public void platformNameCountsFromTheSecondConstant() {
		// Index 0 names ADMOB, so indexes count from the second constant and skip NONE.
		assertEquals("ADMOB", bridge.platformName(0));
		// values().length is 4 here, one past the last index that names a platform, so the result
		// is "".
		assertEquals("", bridge.platformName(AdPlatform.values().length));
	}

	@Test
	public void vibratorVibrates50Ms() {
		// The bridge vibrates for 50 ms.
		bridge.vibrator();
		Vibrator vibrator = (Vibrator) bridge.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void verifyPackageTurnsAnalyticsOffOnAMismatch() throws Exception {
		// the test app's package is not the game's
		assertEquals(0, new JSONObject(bridge.params).getInt("isUseUmeng"));
		// The package name now matches the game's, yet the installed signature is not the game's,
		// so the check still leaves isUseUmeng at 0.
		Activity game = Robolectric.buildActivity(GameActivity.class).get();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tapfreegame.idlecarcrusher";
		info.signatures = new Signature[] {new Signature("0102")};
		shadowOf(game.getPackageManager()).installPackage(info);
		AdBridge other = new AdBridge();
		other.verifyPackage(game);
		assertEquals(0, new JSONObject(other.params).getInt("isUseUmeng"));
	}
}
