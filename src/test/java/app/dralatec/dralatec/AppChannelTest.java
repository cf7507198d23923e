/*
 * Robolectric tests that drive MainActivity through DartHarness, calling methods of the app
 * channel and checking the replies and events. Each test builds a fresh harness, which creates,
 * starts, resumes and focuses the activity, then changes system state through Robolectric shadows
 * before calling. Answers are read through success(), which fails with the whole reply when the
 * answer is not a success. Event channels are checked through last(), which takes the newest event
 * a channel delivered. Files go in a TemporaryFolder that JUnit removes after each test.
 */
package app.dralatec.dralatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The jobs of MainActivity's channel com.dralatec.dralatec/app and its event channels. */
@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    private static final String APP = "com.dralatec.dralatec/app";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A null deep link launches with the plain launcher intent; no printer is given, so lines only
     * go to the harness log.
     */
    private DartHarness dart(String deepLink) {
        return new DartHarness(deepLink, null);
    }

    /**
     * The reply's text is the failure message, so a call answered with an error shows its code,
     * message and details in the test report.
     */
    private static Object success(DartHarness.Reply reply) {
        assertEquals(reply.toString(), "success", reply.kind);
        return reply.value;
    }

    @Test
    public void localeAndCountriesComeFromTheSystem() {
        DartHarness dart = dart(null);
        assertEquals("en", success(dart.call(APP, "getSystemLocale", null)));
        // No SIM: the country code falls back to the locale's country.
        assertEquals("US", success(dart.call(APP, "getCountryCode", null)));
        // The shadows change the SIM and network country after the harness started; the later
        // calls see them, and getCountryCode now takes the SIM country over the locale.
        TelephonyManager telephony = (TelephonyManager) dart.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("kr");
        shadowOf(telephony).setNetworkCountryIso("jp");
        assertEquals("kr", success(dart.call(APP, "getSimCountry", null)));
        assertEquals("kr", success(dart.call(APP, "getCountryCode", null)));
        assertEquals("jp", success(dart.call(APP, "getNetworkCountry", null)));
        assertEquals(java.time.ZoneId.systemDefault().getId(), success(dart.call(APP, "getTimezoneCountry", null)));
    }

    @Test
    public void deviceIdsAndSettings() {
        DartHarness dart = dart(null);
        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", success(dart.call(APP, "getAndroidID", null)));
        assertEquals(false, success(dart.call(APP, "getEnableADB", null)));
        // Turning the adb setting on flips the answer, so the value is read again on each call.
        Settings.Secure.putInt(dart.activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals(true, success(dart.call(APP, "getEnableADB", null)));
        assertEquals(false, success(dart.call(APP, "getSimReady", null)));
        assertEquals("", success(dart.call(APP, "getMacAddress", null)));
        assertTrue((Double) success(dart.call(APP, "getPhoneBootTime", null)) >= 0);
        assertFalse(((String) success(dart.call(APP, "getDeviceUserAgent", null))).isEmpty());
        // The system UUID must be lower-case hex in the 8-4-4-4-12 form.
        assertTrue(((String) success(dart.call(APP, "getSystemUUID", null)))
                .matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // No Widevine, Google services framework or advertising id on this host.
        assertEquals("", success(dart.call(APP, "getAndroidMediaID", null)));
        assertEquals("", success(dart.call(APP, "getAndroidGsfID", null)));
        assertEquals("", success(dart.call(APP, "getGoogleID", null)));
        assertEquals(false, success(dart.call(APP, "checkIsPad", null)));
    }

    @Test
    public void networkTypeAndVpnFollowTheActiveNetwork() {
        DartHarness dart = dart(null);
        ConnectivityManager cm = (ConnectivityManager) dart.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are set on the network that is currently active, which is the one both
        // calls answer for.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertEquals("wifi", success(dart.call(APP, "getNetWorkDetailType", null)));
        assertEquals(false, success(dart.call(APP, "checkIsVpn", null)));

        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // With cellular plus VPN transport, the type name follows the data network type, and
        // checkIsVpn turns true because of the VPN transport.
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);
        TelephonyManager telephony = (TelephonyManager) dart.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Each data network type change is picked up by the next call: LTE gives 4G, NR gives 5G,
        // EDGE gives 2G.
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", success(dart.call(APP, "getNetWorkDetailType", null)));
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("5G", success(dart.call(APP, "getNetWorkDetailType", null)));
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", success(dart.call(APP, "getNetWorkDetailType", null)));
        assertEquals(true, success(dart.call(APP, "checkIsVpn", null)));

        // With no capabilities the answer is unknown.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        assertEquals("unknown", success(dart.call(APP, "getNetWorkDetailType", null)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void installedAppsAndOpeningOne() {
        DartHarness dart = dart(null);
        List<Map<String, Object>> apps = (List<Map<String, Object>>) success(dart.call(APP, "getApps", null));
        // The test app itself is installed, so its package must be in both listings.
        assertTrue(apps.stream().anyMatch(app -> "app.dralatec.dralatec".equals(app.get("packageName"))));
        assertTrue(((List<String>) success(dart.call(APP, "getApplications", null))).contains("app.dralatec.dralatec"));

        Map<String, Object> info = (Map<String, Object>) success(dart.call(APP, "getAppInfo", Map.of("package_name", "app.dralatec.dralatec")));
        assertEquals("dralatec", info.get("name"));
        assertEquals(false, info.get("is_system"));
        assertTrue(((byte[]) info.get("icon")).length > 0);
        // An unknown package is answered with an error whose code is the text package name not
        // found.
        DartHarness.Reply missing = dart.call(APP, "getAppInfo", Map.of("package_name", "no.such.app"));
        assertEquals("package name not found.", missing.code);

        // Opening the app's own package succeeds; an unknown package and a missing argument both
        // fail with that same error code.
        assertEquals(true, success(dart.call(APP, "openOtherApp", Map.of("package_name", "app.dralatec.dralatec"))));
        assertEquals("package name not found.", dart.call(APP, "openOtherApp", Map.of("package_name", "no.such.app")).code);
        assertEquals("package name not found.", dart.call(APP, "openOtherApp", Map.of()).code);
        // The first started activity is the launch target of the app's own package, MainActivity.
        Intent opened = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void deepLinkFromLaunchAndNewIntentUntilCleaned() {
        // The api parameter arrives percent-encoded and is handed back decoded.
        DartHarness dart = dart("dralatec://open?api=https%3A%2F%2Fexample.org%2Fa");
        assertEquals("https://example.org/a", success(dart.call(APP, "getDeepLinkFileUrl", null)));
        assertEquals(true, success(dart.call(APP, "cleanDeeplinkFileUrl", null)));
        // After cleaning, the link is gone and the answer is null.
        assertNull(success(dart.call(APP, "getDeepLinkFileUrl", null)));
        // A new intent while the activity runs replaces the link.
        dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dralatec://open?api=b")));
        assertEquals("b", success(dart.call(APP, "getDeepLinkFileUrl", null)));
    }

    @Test
    public void splashStaysUntilHideSplash() {
        DartHarness dart = dart(null);
        View content = dart.activity.findViewById(android.R.id.content);
        // dispatchOnPreDraw answers whether a listener cancelled the draw.
        assertTrue(content.getViewTreeObserver().dispatchOnPreDraw());
        // hideSplash clears the hold, so the next pre-draw pass is no longer cancelled.
        assertEquals(true, success(dart.call(APP, "hideSplash", null)));
        assertFalse(content.getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fetchTokenReportsTheMissingPlayStore() {
        DartHarness dart = dart(null);
        // The harness made the integrity services unbindable, so the call still succeeds but
        // carries no token, error code -2 and the exception's name.
        Map<String, Object> token = (Map<String, Object>) success(dart.call(APP, "fetchToken", Map.of("data", "{}")));
        assertNull(token.get("token"));
        assertEquals(-2, token.get("errorCode"));
        assertTrue((String) token.get("error"), ((String) token.get("error")).contains("StandardIntegrityException"));
        // Without the data argument the call fails with code -100.
        assertEquals("-100", dart.call(APP, "fetchToken", Map.of()).code);
    }

    @Test
    public void createZipMakesAnAesZipThatOpensWithThePassword() throws Exception {
        DartHarness dart = dart(null);
        File source = folder.newFile("traffic.log");
        Files.writeString(source.toPath(), "uplink 42");
        File zip = new File(folder.getRoot(), "out.zip");
        assertEquals(true, success(dart.call(APP, "createZip",
                Map.of("sourcePath", source.getPath(), "outputPath", zip.getPath(), "password", "s3cret"))));
        ZipFile opened = new ZipFile(zip, "s3cret".toCharArray());
        assertTrue(opened.isEncrypted());
        opened.extractAll(folder.newFolder("x").getPath());
        assertEquals("uplink 42", Files.readString(new File(folder.getRoot(), "x/traffic.log").toPath()));
        // Missing output path and password give INVALID_ARGS.
        assertEquals("INVALID_ARGS", dart.call(APP, "createZip", Map.of("sourcePath", "a")).code);
    }

    @Test
    public void copyAssetsCopiesThePackagedAsset() throws Exception {
        DartHarness dart = dart(null);
        assertEquals(true, success(dart.call(APP, "copyAssets",
                Map.of("path", folder.getRoot().getPath(), "fileName", "geoip.dat"))));
        // The expected bytes are read from the module's asset folder, relative to the test's
        // working directory.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/geoip.dat").toPath()),
                Files.readAllBytes(new File(folder.getRoot(), "geoip.dat").toPath()));
        // Already there, no such asset, no name: each is answered.
        assertEquals(true, success(dart.call(APP, "copyAssets",
                Map.of("path", folder.getRoot().getPath(), "fileName", "geoip.dat"))));
        // Both failures use code -100, the same code fetchToken gives for a missing argument.
        assertEquals("-100", dart.call(APP, "copyAssets", Map.of("path", folder.getRoot().getPath(), "fileName", "none.dat")).code);
        assertEquals("-100", dart.call(APP, "copyAssets", Map.of("path", folder.getRoot().getPath())).code);
    }

    @Test
    public void unknownMethodAndMoveTaskToBack() {
        DartHarness dart = dart(null);
        // Unknown methods get an error with code noMethod rather than a notImplemented answer.
        assertEquals("noMethod", dart.call(APP, "noSuchMethod", null).code);
        assertEquals(true, success(dart.call(APP, "moveTaskToBack", null)));
        // moveTaskToBack really moves the task, as the shadow records.
        assertTrue(shadowOf(dart.activity).isTaskMovedToBack());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventChannelsDeliverFocusLifecycleAndPackages() {
        DartHarness dart = dart(null);
        // Losing focus is sent as false on the windowFocus channel.
        dart.activity.onWindowFocusChanged(false);
        assertEquals(false, last(dart, "com.dralatec.dralatec/app/windowFocus"));

        // Stopping sends 0 and starting again sends 1 on the lifecycle channel.
        dart.controller.pause().stop();
        assertEquals(0, last(dart, "com.dralatec.dralatec/app/appLifecycle"));
        dart.controller.start();
        assertEquals(1, last(dart, "com.dralatec.dralatec/app/appLifecycle"));

        dart.activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // The broadcast is delivered through the main looper, so the harness must run it before
        // the event appears.
        dart.idle(20);
        Map<String, Object> added = (Map<String, Object>) last(dart, "com.dralatec.dralatec/app/androidAppInstallOrUninstall");
        assertEquals(true, added.get("install"));
        // name is the whole data URI, scheme included, not only the package.
        assertEquals("package:com.example.game", added.get("name"));
        dart.activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        dart.idle(20);
        assertEquals(false, ((Map<String, Object>) last(dart, "com.dralatec.dralatec/app/androidAppInstallOrUninstall")).get("install"));
    }

    private static Object last(DartHarness dart, String channel) {
        // assertNotNull fails for a channel the harness does not listen to, since events has keys
        // only for EVENT_CHANNELS.
        List<Object> events = dart.events.get(channel);
        assertNotNull(channel, events);
        assertFalse(channel + " sent nothing", events.isEmpty());
        return events.get(events.size() - 1);
    }
}
