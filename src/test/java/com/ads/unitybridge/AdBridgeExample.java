/*
 * Runs one scripted session: starts the host, shows each ad type, checks and closes ads, switches
 * interstitials, pauses and resumes, then opens the consent dialog. The main looper is idled after
 * start-up and after each group of calls, because the SDK posts its work there. Nothing is
 * asserted; the output is for reading.
 */
package com.ads.unitybridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.synodex.sdk.core.FYAdSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AdServer;

/**
 * The start: plays the game's Unity scripts against the stand-ins and prints what Unity received
 * and what the ad server kept. Run with: mvn -B test -Dtest=AdBridgeExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeExample {

	@Test
	public void run() throws Exception {
		// Must be on before start-up so that SdkLogger writes its logs.
		FYAdSDK.TEST_MODE = true;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdServer server = Host.start(activity);
		AdBridge bridge = AdBridge.getInstance(activity);
		// Runs the posted start-up work, such as the first loads, before any ad is shown.
		idle();
		bridge.showAd("{\"adType\":0,\"adPlace\":1}");
		bridge.showAd("{\"adType\":1,\"adPlace\":2}");
		// eventJsonStr carries game data as a JSON string nested inside the request JSON.
		bridge.showAd("{\"adType\":2,\"adPlace\":3,\"eventJsonStr\":\"{\\\"lev\\\":1}\"}");
		idle();
		bridge.checkAdLoaded(0);
		bridge.checkAdLoaded(2);
		bridge.closeAd("{\"adType\":0}");
		bridge.unlockOverLevel("");
		bridge.onPause2();
		bridge.onResume2();
		bridge.showConsent();
		idle();
		// Waits in real time for work that does not run on the main looper, before server.kept is
		// read.
		Thread.sleep(4000);

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println("Unity <- " + item.msg);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log2TT")) {
			System.out.println("event: " + item.msg);
		}
		System.out.println("consent dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (JSONObject request : server.kept) {
			System.out.println("ad server kept: " + request);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
