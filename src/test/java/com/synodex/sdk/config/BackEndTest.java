/*
 * Exercises the log upload path against the test ad server. Queue entries are strings made of a
 * retry count, a "$" and the request JSON, for example "0${...}"; LogUploadTask posts the head
 * entry and the server keeps each request it accepts. setUp starts the server once, then empties
 * the queue and the kept list and reapplies Host.AD_CONFIG locally with initialized cleared, so
 * every test starts from a known config and the update triggers no ad loads.
 */
package com.synodex.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.unitybridge.Host;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synodex.sdk.core.FYAdSDK;
import com.synodex.sdk.core.data.AdLogData;
import com.synodex.sdk.core.data.DeviceInfoProvider;
import com.synodex.sdk.core.data.EventLogData;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BackEndTest {
    static AdServer server;
    final FYAdSDK sdk = FYAdSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        // The server is static, so it is started only for the first test and reused by the rest.
        if (server == null) {
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            server = Host.start(activity);
            // Runs after Host.start has put the server URLs into the app's metadata.
            NetworkClient.init(activity);
        }
        AdLogQueue.logQueue.clear();
        server.kept.clear();
        sdk.initialized = false;
        sdk.updateAdConfig(Host.AD_CONFIG, true);
    }

    static JSONObject queued() throws Exception {
        // Takes the head entry and drops its two-character prefix, the count 0 and "$", which a
        // fresh entry carries.
        return new JSONObject(AdLogQueue.logQueue.poll().substring(2));
    }

    @Test
    public void adAndEventLogsReachTheServer() throws Exception {
        // The first argument is unit id 13; the queue turns it into adId 13 and sets adType 2 from
        // the unit's type name RewardVideo.
        AdLogQueue.enqueueAdLog(new AdLogData(13, "impression", 36, 4));
        AdLogQueue.enqueueEventLog(new EventLogData("gt_log_in", new JSONObject("{\"lev\":2}")));
        // Uploads once for each of the two queued entries.
        new AdLogFlushTask().run();
        assertTrue(AdLogQueue.logQueue.isEmpty());
        JSONObject adLog = server.kept.get(0);
        // Ad logs go out with requestId 3, event logs with 5 and device info with 4, as the
        // assertions here and below expect.
        assertEquals(3, adLog.getInt("requestId"));
        assertEquals("{\"adType\":2,\"adId\":13,\"event\":\"impression\",\"platform\":36,\"place\":4}",
                adLog.getJSONObject("AdLog").toString());
        assertTrue(adLog.getJSONObject("DeviceInfo").has("model"));
        JSONObject eventLog = server.kept.get(1);
        assertEquals(5, eventLog.getInt("requestId"));
        assertEquals("{\"name\":\"gt_log_in\",\"data\":{\"lev\":2}}", eventLog.getJSONObject("EventLog").toString());
        assertTrue(eventLog.has("DeviceInfo"));
    }

    @Test
    public void enqueueAdLogMapsTheUnitTypeNameToItsAdType() throws Exception {
        AdLogQueue.enqueueAdLog(new AdLogData(11, "load", 33, 0));
        AdLogQueue.enqueueAdLog(new AdLogData(12, "load", 41, 0));
        AdLogQueue.enqueueAdLog(new AdLogData(99, "load", 0, 0));
        // Pairs of expected adType and adId: banner_bottom unit 11 gives 0, INTERSTITIAL unit 12
        // gives 1, and unit 99, absent from the config, keeps 99 in both fields.
        int[][] expected = {{0, 11}, {1, 12}, {99, 99}};
        for (int[] adLog : expected) {
            JSONObject json = queued().getJSONObject("AdLog");
            assertEquals(adLog[0], json.getInt("adType"));
            assertEquals(adLog[1], json.getInt("adId"));
        }
    }

    @Test
    public void anErrorAnswerIsRetriedUpTo5TimesAndNoAnswerDropsTheEntry() throws Exception {
        // An error answer raises the count from 0 to 1 and puts the entry back in the queue.
        AdLogQueue.logQueue.add("0${\"requestId\":9}");
        new LogUploadTask().run();
        assertEquals("1${\"requestId\":9}", AdLogQueue.logQueue.poll());
        // An entry already at 5 is dropped after one more error, so the queue ends empty.
        AdLogQueue.logQueue.add("5${\"requestId\":9}");
        new LogUploadTask().run();
        assertTrue(AdLogQueue.logQueue.isEmpty());

        String url = NetworkClient.serverUrl;
        // Nothing answers on port 1, so the entry is dropped even at count 0 and the server keeps
        // nothing.
        NetworkClient.serverUrl = "http://127.0.0.1:1/";
        AdLogQueue.logQueue.add("0${\"requestId\":3}");
        new LogUploadTask().run();
        NetworkClient.serverUrl = url;
        assertTrue(AdLogQueue.logQueue.isEmpty());
        assertTrue(server.kept.isEmpty());
    }

    @Test
    public void logInitTaskSetsTheCountryAndSendsTheDeviceInfo() throws Exception {
        // Cleared first, so the assertion shows that LogInitTask set the country itself.
        DeviceInfoProvider.getInstance().setCountryCode("");
        new LogInitTask().run();
        assertEquals("DE", DeviceInfoProvider.getInstance().getCountryCode());
        // The device info post finishes off this thread, so the test polls up to 50 times at 100
        // ms, five seconds in all.
        for (int i = 0; i < 50 && server.kept.isEmpty(); i++) {
            Thread.sleep(100);
        }
        JSONObject deviceInfo = server.kept.get(0);
        assertEquals(4, deviceInfo.getInt("requestId"));
        assertEquals("Germany", deviceInfo.getJSONObject("DeviceInfo").getString("country"));
        assertTrue(deviceInfo.getJSONObject("DeviceInfo").has("timeOffset"));
    }

    @Test
    public void withoutACountryUrlTheLookUpFailsAndLogRetryTaskTriesAgain() {
        DeviceInfoProvider.getInstance().setCountryCode("");
        String url = NetworkClient.countryUrl;
        // With no country URL the lookup fails at once and returns false.
        NetworkClient.countryUrl = "";
        assertFalse(AdLogQueue.fetchCountry(1000));
        // Still without a URL, the retry leaves the code blank.
        new LogRetryTask().run();
        NetworkClient.countryUrl = url;
        assertEquals("", DeviceInfoProvider.getInstance().getCountryCode());
        // With the URL back, the retry finds the code blank, runs LogInitTask and sets "DE".
        new LogRetryTask().run();
        assertEquals("DE", DeviceInfoProvider.getInstance().getCountryCode());
    }

    @Test
    public void fetchTaskRefreshesTheAdConfig() {
        // "native" matches no ad type, yet getAdTypeName still finds the unit by its id.
        FirebaseRemoteConfig.publish(Collections.singletonMap("adConfig", "{\"units\":[{\"id\":31,\"type\":\"native\"}]}"));
        new FetchTask(RemoteConfigManager.getInstance()).run();
        // The config update is posted to the main looper, so it is idled before the unit and the
        // initialized flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("native", sdk.getAdTypeName(31));
        assertTrue(sdk.initialized);
    }
}
