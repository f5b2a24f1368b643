package com.ads.unitybridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import standin.AdServer;

/**
 * The host's part for tests and the example: the ad server stand-in, the app's two settings
 * pointing at it, and an ad config published on the Firebase stand-in.
 */
public class Host {
	public static final String AD_CONFIG = "{\"units\":["
			+ "{\"id\":11,\"type\":\"banner_bottom\",\"platform\":33,\"placeId\":\"b-1\"},"
			+ "{\"id\":12,\"type\":\"INTERSTITIAL\",\"platform\":41,\"placeId\":\"i-1\"},"
			+ "{\"id\":13,\"type\":\"RewardVideo\",\"platform\":36,\"placeId\":\"v-1\",\"reward\":10}]}";

	public static AdServer start(Context context) throws Exception {
		AdServer server = new AdServer("DE", "Germany");
		Bundle settings = new Bundle();
		settings.putString("com.synodex.sdk.AD_SERVER_URL", server.url());
		settings.putString("com.synodex.sdk.COUNTRY_URL", server.url());
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = settings;
		FirebaseRemoteConfig.publish(Collections.singletonMap("adConfig", AD_CONFIG));
		return server;
	}
}
