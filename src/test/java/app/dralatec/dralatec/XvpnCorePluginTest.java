/*
 * Calls the xvpn_core_plugin methods one at a time through a DartHarness and checks the replies,
 * the values kept in MMKV and SpfContentProvider, and the settings that ShadowSelvefen records.
 * The success helper fails on any reply that is not a success, so expected failures are read from
 * the Reply's code and message. Time rules (one hour for abnormal disconnections, thirty minutes
 * for ad interruptions, a window for score sweet) are tested with timestamps written just inside
 * and just outside the limit. The NativeHttpBridge tests run the bridge off the main thread while
 * idling the main looper.
 */
package app.dralatec.dralatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.dralatec.dralatec.vpn.util.MmkvStore;
import app.dralatec.dralatec.xvpn_core.NativeHttpBridge;
import app.dralatec.dralatec.xvpn_core.SpfContentProvider;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;

import gocore.ShadowSelvefen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.plugin.common.MethodChannel;

/** The xvpn_core_plugin channel as MainActivity sets it up, on the core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XvpnCorePluginTest {
    private static final String PLUGIN = "xvpn_core_plugin";
    /**
     * One hour in milliseconds, the window used by the abnormal-disconnection checks.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * A new temporary folder is made for each test and deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartHarness dart = new DartHarness(null, null);

    private Object success(String method, Object arguments) {
        DartHarness.Reply reply = dart.call(PLUGIN, method, arguments);
        assertEquals(reply.toString(), "success", reply.kind);
        return reply.value;
    }

    private static MMKV mmkv() {
        return MmkvStore.getMmkv();
    }

    @Test
    public void loggerServiceUploadsCachedTrafficLogsAndTakesLogs() throws Exception {
        // A traffic log cached in the files directory is uploaded once loggerServiceStart replies,
        // and the cache file is then deleted.
        File cache = new File(dart.activity.getFilesDir(), "traffic_log_cache.txt");
        Files.writeString(cache.toPath(), "{\"module\":\"JJ_Traffic\"}");
        success("loggerServiceStart", "{\"level\":\"info\"}");
        // The upload follows the reply.
        dart.idle(50);
        success("sendLog", "line 2");
        // The cached log is logged before the line from sendLog, which shows that the upload came
        // first.
        assertEquals(java.util.List.of("{\"module\":\"JJ_Traffic\"}", "line 2"), ShadowSelvefen.loggedLines());
        assertFalse(cache.exists());
        success("loggerServiceStop", null);
        // After loggerServiceStop, sendLog replies with an error message instead of logging.
        assertEquals("sendLog fail", dart.call(PLUGIN, "sendLog", "line 3").message);
    }

    @Test
    public void wrongArgumentTypesAndEmptyArgumentsAreRejected() {
        // Each of these methods rejects an Integer argument with error code "-1".
        for (String method : new String[]{"setCdnPreferredIps", "getIpInfo", "switchActiveProxyNodeChannel", "setMainNodeId",
                "extractTxz", "apiServiceUpdateConfig", "assetRepositoryStart", "saveMainNode", "addConnectTime"}) {
            assertEquals(method, "-1", dart.call(PLUGIN, method, 5).code);
        }
        // An empty string is rejected with a message naming the method; an unknown method gets
        // notImplemented.
        assertEquals("setHttpHeader params is error", dart.call(PLUGIN, "setHttpHeader", "").message);
        assertEquals("apiServiceCancelCallApi params is error", dart.call(PLUGIN, "apiServiceCancelCallApi", "").message);
        assertEquals("notImplemented", dart.call(PLUGIN, "noSuchMethod", null).kind);
    }

    @Test
    public void httpRequestGoesThroughTheCoreAndTheDartSide() throws Exception {
        // Port 0 lets the system pick a free port, and the server binds to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            // The server echoes the X-App header, so the reply shows that the header set through
            // setHttpHeader reached the request.
            byte[] body = ("pong " + exchange.getRequestHeaders().getFirst("X-App")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            success("setHttpHeader", "{\"X-App\":\"dralatec\"}");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
            // httpRequest answers with a JSON string that holds statusCode and bodyContent.
            JSONObject response = new JSONObject((String) success("httpRequest", "{\"url\":\"" + url + "\",\"method\":\"GET\"}"));
            assertEquals(200, response.getInt("statusCode"));
            assertEquals("pong dralatec", response.getString("bodyContent"));
        } finally {
            server.stop(0);
        }
    }

    /** Runs the bridge on a background thread, as the core does, while the main looper runs. */
    private String bridge(String config) {
        // The answer stays null until the worker thread finishes, and the loop below polls for it.
        AtomicReference<String> answer = new AtomicReference<>();
        new Thread(() -> {
            try {
                answer.set(NativeHttpBridge.INSTANCE.sendHttpRequest(config));
            } catch (InterruptedException e) {
                answer.set(e.toString());
            }
        }).start();
        // Up to 2000 idles of 5 each; idling keeps the main looper running, so the Dart side's
        // replies posted there reach the waiting bridge.
        for (int i = 0; i < 2000 && answer.get() == null; i++) {
            dart.idle(5);
        }
        return new JSONObject(Map.of("r", answer.get())).optString("r");
    }

    private static String errorMessage(String response) throws Exception {
        // Error responses from the bridge carry statusCode 0 together with an errorMessage.
        JSONObject json = new JSONObject(response);
        assertEquals(0, json.getInt("statusCode"));
        return json.getString("errorMessage");
    }

    @Test
    public void bridgeErrorResponses() throws Exception {
        // An empty config is rejected before any call to the Dart side.
        assertEquals("config is empty", errorMessage(bridge("")));
        // This call runs on the test's own thread, which is Robolectric's main thread, so the
        // bridge refuses it at once.
        assertTrue(errorMessage(NativeHttpBridge.INSTANCE.sendHttpRequest("{}")).startsWith("cannot bridge on main thread"));
        AtomicReference<String> dartAnswer = new AtomicReference<>();
        // This replaces the Dart side's handler. Each answer type maps to its own error text, and
        // a success that is not a map is named by its class, here String.
        dart.messenger.setDartSide((channel, call, result) -> {
            switch (dartAnswer.get()) {
                case "error": result.error("E1", "boom", null); break;
                case "none": result.notImplemented(); break;
                case "text": result.success("not a map"); break;
                default: result.success(Map.of("statusCode", 204, "headers", Map.of("a", "b")));
            }
        });
        dartAnswer.set("error");
        assertEquals("Flutter side failed: E1 boom", errorMessage(bridge("{}")));
        dartAnswer.set("none");
        assertEquals("Flutter side failed: sendHttpRequest not implemented on Flutter side", errorMessage(bridge("{}")));
        dartAnswer.set("text");
        assertEquals("malformed Flutter response: String", errorMessage(bridge("{}")));
        dartAnswer.set("map");
        // A map reply is returned as JSON, and the nested headers map stays an object.
        JSONObject ok = new JSONObject(bridge("{}"));
        assertEquals(204, ok.getInt("statusCode"));
        assertEquals("b", ok.getJSONObject("headers").getString("a"));
    }

    @Test
    public void storedConnectTaskNodeTypeAndStartTime() {
        // The stored node type comes back as Integer 3.
        assertEquals(true, success("setConnectTaskNodeType", 3));
        assertEquals(3, success("queryVpnConnectTaskNodeType", null));
        // An unset start time reads as 0L, and a stored one comes back as the same Long.
        assertEquals(0L, success("queryVpnStartTime", null));
        mmkv().putLong("JJ_xvpn_start_time", 1_700_000_000L);
        assertEquals(1_700_000_000L, success("queryVpnStartTime", null));
    }

    @Test
    public void unexpectedDisconnectionRules() {
        long now = System.currentTimeMillis();
        // A start time without an end time is reported once, then cleared.
        mmkv().putLong("JJ_xvpn_start_time", 100L);
        // The first call reports true and clears the state, so the second call reports false.
        assertEquals(true, success("isVpnUnexpectedlyDisconnected", null));
        assertEquals(false, success("isVpnUnexpectedlyDisconnected", null));
        // A recorded abnormal stop within the hour is reported as stored.
        mmkv().putBoolean("unknow_abnormal_connected_to_disconnect", true);
        // A stop recorded 59 minutes ago is inside the hour, so the stored true is reported.
        mmkv().putLong("unknow_abnormal_connected_to_disconnect_time", now - HOUR + 60_000);
        assertEquals(true, success("isVpnUnexpectedlyDisconnected", null));
        // Older than an hour: cleared and false.
        mmkv().putLong("unknow_abnormal_connected_to_disconnect_time", now - HOUR - 60_000);
        assertEquals(false, success("isVpnUnexpectedlyDisconnected", null));
        assertFalse(mmkv().containsKey("unknow_abnormal_connected_to_disconnect"));
        // The clear removes the same four keys.
        mmkv().putBoolean("unknow_abnormal_connected_to_disconnect", true);
        mmkv().putLong("JJ_xvpn_end_time", 5L);
        success("clearVpnUnexpectedDisconnectionState", null);
        for (String key : new String[]{"unknow_abnormal_connected_to_disconnect", "JJ_xvpn_end_time"}) {
            assertFalse(key, mmkv().containsKey(key));
        }
    }

    @Test
    public void adViewingInterruptionExpiresAfterThirtyMinutes() {
        // The first call answers true and records the time. After the flag is written as false,
        // the call answers false.
        assertEquals(true, success("saveConnectStopForAd", null));
        assertTrue(mmkv().getLong("watch_ad_abnormal_connecting_to_disconnect_time") > 0);
        mmkv().putBoolean("watch_ad_abnormal_connecting_to_disconnect", false);
        assertEquals(false, success("saveConnectStopForAd", null));
        // The flag's presence counts while it is recent.
        assertEquals(true, success("isAdViewingInterrupted", null));
        // A time 31 minutes old is past the thirty-minute limit, so the call answers false and
        // removes the flag.
        mmkv().putLong("watch_ad_abnormal_connecting_to_disconnect_time", System.currentTimeMillis() - 1_800_000L - 60_000);
        assertEquals(false, success("isAdViewingInterrupted", null));
        assertFalse(mmkv().containsKey("watch_ad_abnormal_connecting_to_disconnect"));
        mmkv().putBoolean("watch_ad_abnormal_connecting_to_disconnect", true);
        success("saveConnectStopForAd", null);
        // After saving again, clearAdViewInterruptionStatus makes the query answer false.
        success("clearAdViewInterruptionStatus", null);
        assertEquals(false, success("isAdViewingInterrupted", null));

        mmkv().putBoolean("normal_connected_to_disconnect", true);
        mmkv().putLong("normal_connected_to_disconnect_time", 9L);
        // Clearing the normal disconnect state removes both the flag and its time.
        success("clearVpnNormalDisconnectState", null);
        assertFalse(mmkv().containsKey("normal_connected_to_disconnect"));
        assertFalse(mmkv().containsKey("normal_connected_to_disconnect_time"));
    }

    @Test
    public void scoreSweetTimeCountsConnectionsInsideTheWindow() throws Exception {
        long now = System.currentTimeMillis();
        // The history holds entries from 1 s, 2 s and 700 s ago. A window of 0 answers false. A
        // window of 600 excludes the 700 s entry, so a count of 3 is not met but a count of 2 is.
        String history = new JSONArray()
                .put(new JSONObject().put("timestamp", now - 1000))
                .put(new JSONObject().put("timestamp", now - 2000))
                .put(new JSONObject().put("timestamp", now - 700_000)).toString();
        SpfContentProvider.Companion.putValue(dart.activity, "score_sweet_history", history);
        assertEquals(false, success("queryScoreSweetTime", Map.of("sweetWindowTime", 0, "sweetWindowCount", 1)));
        assertEquals(false, success("queryScoreSweetTime", Map.of("sweetWindowTime", 600, "sweetWindowCount", 3)));
        // The entry older than the window was dropped from the stored history.
        assertEquals(2, new JSONArray((String) SpfContentProvider.Companion.getValue(dart.activity, "score_sweet_history", "")).length());
        assertEquals(true, success("queryScoreSweetTime", Map.of("sweetWindowTime", 600, "sweetWindowCount", 2)));
        // A history that cannot be parsed answers false and is reset to an empty array.
        SpfContentProvider.Companion.putValue(dart.activity, "score_sweet_history", "not json");
        assertEquals(false, success("queryScoreSweetTime", Map.of("sweetWindowTime", 600, "sweetWindowCount", 1)));
        assertEquals("[]", SpfContentProvider.Companion.getValue(dart.activity, "score_sweet_history", ""));
        // Keys never stored keep their defaults.
        assertEquals(true, SpfContentProvider.Companion.getValue(dart.activity, "never_stored", true));
        assertEquals(5, SpfContentProvider.Companion.getValue(dart.activity, "never_stored", 5));
    }

    @Test
    public void proberAndConfigLoaderReportToDart() {
        // The prober reports onFinished to Dart with the start id, and its results echo the
        // config. A start without a config fails with code "-1".
        success("proxyProberStart", Map.of("startID", "probe-1", "config", "{\"nodes\":[\"a\"]}"));
        dart.idle(100);
        assertTrue(dart.log.toString(), dart.log.stream().anyMatch(line -> line.startsWith("invoke xvpn_core_plugin onFinished") && line.contains("probe-1")));
        assertEquals(false, success("proxyProberIsRunning", null));
        assertEquals("{\"nodes\":[\"a\"]}", success("proxyProberResults", null));
        assertEquals(true, success("proxyProberStop", null));
        assertEquals("-1", dart.call(PLUGIN, "proxyProberStart", Map.of("startID", "probe-2")).code);

        // The config loader reports loadFinished to Dart with its start id.
        success("apiConfigLoaderStart", Map.of("startID", "loader-1", "optionsJson", "{}"));
        dart.idle(100);
        assertTrue(dart.log.stream().anyMatch(line -> line.startsWith("invoke xvpn_core_plugin loadFinished") && line.contains("loader-1")));
        assertEquals(true, success("apiConfigLoaderStop", null));
    }

    @Test
    public void configLoaderLoadsFromFirebaseRemoteConfig() throws Exception {
        String options = "{\"firebaseRemoteConfig\":{\"namespace\":\"api\",\"jsonPath\":\"servers.main\"}}";
        // With no firebase.remoteconfig property, the load finishes with result=false.
        System.clearProperty("firebase.remoteconfig");
        success("apiConfigLoaderStart", Map.of("startID", "unset", "optionsJson", options));
        dart.idle(300);
        assertTrue(dart.log.toString(), dart.log.stream().anyMatch(line -> line.startsWith("invoke xvpn_core_plugin loadFinished")
                && line.contains("info=unset") && line.contains("result=false")));

        File server = folder.newFile("remote_config.json");
        Files.writeString(server.toPath(), "{\"api\":\"{\\\"servers\\\":{\\\"main\\\":\\\"https://a.example\\\"}}\"}");
        System.setProperty("firebase.remoteconfig", server.getPath());
        try {
            success("apiConfigLoaderStart", Map.of("startID", "set", "optionsJson", options));
            dart.idle(300);
        } finally {
            // The property is cleared even on failure, so it cannot reach other tests.
            System.clearProperty("firebase.remoteconfig");
        }
        assertTrue(dart.log.toString(), dart.log.contains(
                "invoke xvpn_core_plugin loadFinished {info=set, log=https://a.example, result=true}"));
    }

    @Test
    public void adExchangeAssetsAndApiLogger() {
        success("adxServiceStart", "{}");
        success("adxServiceUpdateCreatives", "[{\"id\":\"c1\",\"slot\":\"home\"},{\"id\":\"c2\",\"slot\":\"exit\"}]");
        success("adxServiceUpdateGroups", "[]");
        // Of the two creatives, only c2 has slot exit, so the fetch returns it alone.
        assertEquals("[{\"id\":\"c2\",\"slot\":\"exit\"}]", success("adxServiceFetchCreatives", "{\"slot\":\"exit\"}"));
        success("adxServiceOnCreativeShow", "c2");
        success("adxServiceOnCreativeClick", "c2");
        // After one show and one click, index 1 of c2's counts is 1.
        assertEquals(1, ShadowSelvefen.creativeCounts("c2")[1]);
        success("adTaskOver", "{}");
        success("addConnectTime", "60");
        success("adxServiceStop", null);

        success("assetRepositoryStart", "{}");
        success("assetRepositoryUpdateAssets", "[{\"name\":\"geoip.dat\"}]");
        assertEquals("[{\"name\":\"geoip.dat\"}]", success("assetRepositoryQueryAssets", "{}"));
        success("assetRepositoryStop", null);
        // After assetRepositoryStop, a query fails with a message naming the method.
        assertEquals("assetRepositoryQueryAssets is error", dart.call(PLUGIN, "assetRepositoryQueryAssets", "{}").message);

        success("apiCallLoggerStart", "{}");
        assertEquals("[]", success("apiCallLoggerFetchLogs", Map.of("count", 5, "remove", true)));
        assertTrue(((String) success("apiCallLoggerGetStats", null)).contains("\"count\":0"));
        success("apiCallLoggerStop", null);
        success("apiServiceUpdateConfig", "{}");
        success("apiServiceCancelCallApi", "call-9");
        dart.idle(50);
        // The cancel is passed to Dart on the nativeHttp channel with the call id.
        assertTrue(dart.log.contains("invoke com.dralatec.dralatec/vpn/nativeHttp cancelHttpRequest call-9"));
    }

    @Test
    public void coreToolsAndSettings() throws Exception {
        // Two free ports are asked for, and they must differ.
        JSONArray ports = new JSONArray((String) success("getFreePorts", 2));
        assertEquals(2, ports.length());
        assertNotEquals(ports.getInt(0), ports.getInt(1));
        assertTrue(((String) success("getIpInfo", "10.1.2.3")).contains("\"private\":true"));
        // getNtpTime is Integer 0 before ntpServiceStart and a positive Long after it.
        assertEquals(0, success("getNtpTime", null));
        success("ntpServiceStart", "{}");
        assertTrue((Long) success("getNtpTime", null) > 0);
        success("ntpStart", "{}");
        // Both the version and the git commit answer with CORE_VERSION.
        assertEquals(ShadowSelvefen.CORE_VERSION, success("queryXvpnVersion", null));
        assertEquals(ShadowSelvefen.CORE_VERSION, success("queryXvpnGitCommit", null));
        success("testInitGlobalLogger", "{}");
        assertEquals("testInitGlobalLogger is error", dart.call(PLUGIN, "testInitGlobalLogger", "not json").message);
        success("setGlobalTlsFingerprint", "chrome");
        success("setHttpProxyUrl", "http://localhost:8080");
        success("setCdnPreferredIps", "[\"a\"]");
        assertEquals("chrome", ShadowSelvefen.globalSetting("tlsFingerprint"));
        assertEquals("http://localhost:8080", ShadowSelvefen.globalSetting("httpProxyUrl"));
        assertEquals("[\"a\"]", ShadowSelvefen.globalSetting("cdnPreferredIps"));
        // The geo path is set directly on Selvefen, and the plugin reads it back.
        selvefen.Selvefen.initCoreAssetDir("/data/geo");
        assertEquals("/data/geo", success("getXvpnGeoPath", null));

        File xz = folder.newFile("geo.txz");
        // The input is a bare XZ stream of plain text, and extractTxz writes its decompressed
        // bytes to outputPath.
        try (XZOutputStream out = new XZOutputStream(new FileOutputStream(xz), new LZMA2Options())) {
            out.write("geo data".getBytes(StandardCharsets.UTF_8));
        }
        File plain = new File(folder.getRoot(), "geo.txt");
        success("extractTxz", Map.of("inputPath", xz.getPath(), "outputPath", plain.getPath()));
        assertEquals("geo data", Files.readString(plain.toPath()));
    }
}
