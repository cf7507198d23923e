/*
 * Tests the VPN flow through the plugin channel. Each test sends method calls through its own
 * DartHarness and then reads the event channel's messages, selecting them by their numeric "key",
 * to check status sequences and reports. Key 20 carries the status values. The helpers idle in
 * steps of 10, for up to 500 rounds, until the wanted message appears. VpnManager.INSTANCE is one
 * object shared by all tests, so the @After hook stops any VPN and resets its state before the
 * next test.
 */
package app.dralatec.dralatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dralatec.dralatec.vpn.service.VpnManager;
import app.dralatec.dralatec.vpn.util.FileLogger;
import app.dralatec.dralatec.vpn.util.MmkvStore;
import app.dralatec.dralatec.xvpn_core.SpfContentProvider;
import app.dralatec.dralatec.xvpn_core.VpnState;

import gocore.ShadowSelvefen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

import selvefen.Selvefen;

/** The VPN service as the plugin starts and drives it. */
@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    private static final String PLUGIN = "xvpn_core_plugin";
    private static final String EVENTS = "com.dralatec.dralatec/vpn/event";

    /**
     * JUnit creates a new instance for each test method, so each test starts with a new harness
     * and an empty event list.
     */
    private final DartHarness dart = new DartHarness(null, null);

    @After
    public void stopWhatIsLeft() {
        // This runs even when a test fails midway, so a VPN left connected by one test is stopped
        // and set DISCONNECTED before the next one starts.
        VpnManager.INSTANCE.stopVpn(100, 0);
        VpnManager.INSTANCE.setState(VpnState.DISCONNECTED);
    }

    /**
     * Fails with the reply's own text when the call answers with an error or notImplemented;
     * otherwise it returns the success value.
     */
    private Object success(String method, Object arguments) {
        DartHarness.Reply reply = dart.call(PLUGIN, method, arguments);
        assertEquals(reply.toString(), "success", reply.kind);
        return reply.value;
    }

    /** The service messages with this code, in order. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> messages(int key) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Copying the list means that events added while the loop scans do not disturb the
        // iteration.
        for (Object event : new ArrayList<>(dart.events.get(EVENTS))) {
            // The key is compared with equals against a boxed int, so only events carrying Integer
            // keys can match.
            if (((Map<String, Object>) event).get("key").equals(key)) {
                found.add((Map<String, Object>) event);
            }
        }
        return found;
    }

    private List<Object> statuses() {
        List<Object> found = new ArrayList<>();
        // Collects the status of every key-20 message in the order the messages arrived.
        messages(20).forEach(message -> found.add(message.get("status")));
        return found;
    }

    /** Runs the app until its latest status is this one. */
    private void awaitStatus(VpnState state) {
        // Stops as soon as the newest status equals the state's value, or after 500 rounds. It
        // never fails by itself; the caller's assertion on last(20) reports a timeout.
        for (int i = 0; i < 500 && (statuses().isEmpty() || !statuses().get(statuses().size() - 1).equals(state.getValue())); i++) {
            dart.idle(10);
        }
    }

    private Map<String, Object> last(int key) {
        // Waits up to 500 idles for at least one message with this key, then asserts; on failure
        // the message includes the harness log.
        for (int i = 0; i < 500 && messages(key).isEmpty(); i++) {
            dart.idle(10);
        }
        List<Map<String, Object>> found = messages(key);
        assertFalse("no message " + key + " in " + dart.log, found.isEmpty());
        return found.get(found.size() - 1);
    }

    private Map<String, Object> options(String params, String sweetParams) {
        Map<String, Object> options = new HashMap<>();
        // Two channels are offered here, jp-1 and us-1, and the switching test moves between them.
        // connectReqID 7 is echoed back in the status messages.
        options.put("connectorStartOptions", "{\"proxyNodeChannels\":[\"jp-1\",\"us-1\"]}");
        options.put("connectorStartId", "connect-1");
        options.put("httpHeaders", "{\"X-App\":\"dralatec\"}");
        options.put("connectReqID", 7);
        options.put("params", params);
        options.put("scoreSweetParams", sweetParams);
        return options;
    }

    /** prepare, connect and the node measure; then setMainNodeId makes it CONNECTED. */
    private void connect(String params, String sweetParams) {
        // After connect the status only reaches NODEMEASURESUCCESS; setMainNodeId with jp-1 is
        // what moves it on to CONNECTED.
        success("connect", options(params, sweetParams));
        awaitStatus(VpnState.NODEMEASURESUCCESS);
        assertEquals(VpnState.NODEMEASURESUCCESS.getValue(), last(20).get("status"));
        success("setMainNodeId", "jp-1");
        awaitStatus(VpnState.CONNECTED);
        assertEquals(VpnState.CONNECTED.getValue(), last(20).get("status"));
    }

    @Test
    public void prepareConnectQueryAndDisconnect() throws Exception {
        // prepared answers false before prepare and true after it.
        assertEquals(false, success("prepared", null));
        assertEquals(true, success("prepare", null));
        assertEquals(true, success("prepared", null));

        connect("{}", "{}");
        // The full status history of one connect is exactly [1, 5, 2]; the disconnect check
        // further down extends this list.
        assertEquals(List.of(1, 5, 2), statuses());
        Map<String, Object> result = messages(22).get(0);
        assertEquals("connect-1", result.get("connectID"));
        assertEquals(false, result.get("query"));
        // The connect result is compared in compressed form, using the core's own zstdCompress on
        // the JSON of the connect id and the chosen channel.
        assertEquals(Selvefen.zstdCompress("{\"connectID\":\"connect-1\",\"channel\":\"jp-1\"}"), result.get("result"));
        // The start time is recorded when the connection is made, so it is positive here.
        assertTrue((Long) success("queryVpnStartTime", null) > 0);
        assertEquals("{\"X-App\":\"dralatec\"}", ShadowSelvefen.globalSetting("httpHeaders"));

        // These calls only acknowledge the request; each answer arrives later as an event with its
        // own key, and the assertions after the idle read those events.
        success("queryVpnStatus", null);
        success("queryVpnNetworkStatus", null);
        success("queryVpnConnectResult", null);
        success("queryVpnRemainingTime", null);
        success("queryVpnMemory", null);
        success("getActiveProxyNodeChannel", null);
        success("getProxyNodeChannels", null);
        success("queryNetworkSpeed", null);
        dart.idle(50);
        assertEquals(7, last(20).get("connectReqID"));
        assertEquals(0, last(21).get("networkStatus"));
        assertEquals(true, last(22).get("query"));
        assertNotNull(last(23).get("startTime"));
        assertNotNull(last(24).get("memory"));
        assertEquals("jp-1", last(29).get("node"));
        assertEquals("[\"jp-1\",\"us-1\"]", last(32).get("node"));
        assertTrue(((String) last(34).get("info")).contains("proxyOutbound"));

        // Switching to us-1 changes the active channel that is reported.
        // switchActiveProxyNodeChannelOnlyFirstOpenApp, called with no argument, brings back jp-1.
        success("switchActiveProxyNodeChannel", "us-1");
        dart.idle(50);
        success("getActiveProxyNodeChannel", null);
        dart.idle(50);
        assertEquals("us-1", last(29).get("node"));
        success("switchActiveProxyNodeChannelOnlyFirstOpenApp", null);
        dart.idle(50);
        success("getActiveProxyNodeChannel", null);
        dart.idle(50);
        assertEquals("jp-1", last(29).get("node"));

        success("timeRemainReport", 3600);
        dart.idle(50);
        Map<String, Object> remaining = last(23);
        // With a report of 3600, the remaining-time event's disconnectTimeout equals its startTime
        // plus 3600.
        assertEquals((Integer) remaining.get("startTime") + 3600, remaining.get("disconnectTimeout"));

        success("saveMainNode", "jp-1");
        // Disconnecting with the same request id 7 adds 2, 3 and 0 to the history. The key-35
        // stats then carry reason 1 and the node saved just before.
        success("disconnect", 7);
        dart.idle(100);
        assertEquals(List.of(1, 5, 2, 2, 3, 0), statuses());
        JSONObject stats = new JSONObject((String) last(35).get("result"));
        assertEquals(1, stats.getInt("reason"));
        assertEquals("jp-1", stats.getString("node"));
        // The end time written on disconnect is the value that the unexpected-disconnection rules
        // in the plugin tests read.
        assertTrue(MmkvStore.getMmkv().getLong("JJ_xvpn_end_time") > 0);
        assertFalse(Selvefen.proxyServiceIsRunning());
        assertTrue(success("getAssetsDirectory", null).toString().endsWith("app_assets"));
    }

    @Test
    public void connectWithoutRequiredOptionsFailsBeforeTheCore() {
        Map<String, Object> options = options("{}", "{}");
        // An empty httpHeaders value makes connect end in CONNECTERROR before the connector or
        // service starts, and no key-22 result is sent.
        options.put("httpHeaders", "");
        success("connect", options);
        awaitStatus(VpnState.CONNECTERROR);
        assertEquals(VpnState.CONNECTERROR.getValue(), last(20).get("status"));
        assertFalse(Selvefen.proxyConnectorIsRunning());
        assertFalse(Selvefen.proxyServiceIsRunning());
        assertTrue(messages(22).isEmpty());
    }

    @Test
    public void heartbeatStopsTheServiceOnlyWithoutAnswers() throws Exception {
        connect("{}", "{}");
        // Answered beats: the app's 101 resets the count each time.
        for (int i = 0; i < 8; i++) {
            VpnManager.INSTANCE.reportMsgCheckAppLifecycle();
            // The idle between beats lets the app's reply arrive and reset the count, so eight
            // beats never stop the VPN.
            dart.idle(20);
        }
        assertEquals(VpnState.CONNECTED.getValue(), last(20).get("status"));
        // Unanswered beats: the seventh stops the VPN with reason 2.
        for (int i = 0; i < 7; i++) {
            // No idle happens between these beats, so no reply is processed and the count reaches
            // its limit.
            VpnManager.INSTANCE.reportMsgCheckAppLifecycle();
        }
        dart.idle(100);
        assertEquals(VpnState.DISCONNECTED.getValue(), last(20).get("status"));
        assertEquals(2, new JSONObject((String) last(35).get("result")).optInt("reason"));
        // The heartbeat stop also records the ad-interruption flag and sends a key-51 message.
        assertTrue(MmkvStore.getMmkv().getBoolean("watch_ad_abnormal_connecting_to_disconnect"));
        assertFalse(messages(51).isEmpty());
    }

    @Test
    public void stopReasonsStoreTheirFlags() {
        connect("{}", "{}");
        // Reason 0 records normal_connected_to_disconnect and sends a key-30 message. Each stop
        // ends the connection, so the test reconnects before each new reason.
        VpnManager.INSTANCE.stopVpnWithReason(0);
        dart.idle(50);
        assertTrue(MmkvStore.getMmkv().getBoolean("normal_connected_to_disconnect"));
        assertFalse(messages(30).isEmpty());

        connect("{}", "{}");
        // Reason 3 records unknow_abnormal_connected_to_disconnect and sends a key-60 message.
        VpnManager.INSTANCE.stopVpnWithReason(3);
        dart.idle(50);
        assertTrue(MmkvStore.getMmkv().getBoolean("unknow_abnormal_connected_to_disconnect"));
        assertFalse(messages(60).isEmpty());

        // Reason 100 only tears the core down: no stats, no status change.
        connect("{}", "{}");
        // The number of key-35 messages is taken before the stop so the test can show that reason
        // 100 adds none.
        int stats = messages(35).size();
        VpnManager.INSTANCE.stopVpnWithReason(100);
        dart.idle(50);
        assertEquals(stats, messages(35).size());
        assertEquals(VpnState.CONNECTED.getValue(), last(20).get("status"));
        assertFalse(Selvefen.proxyServiceIsRunning());
    }

    @Test
    public void connectResultOfAnotherConnectorIsRejected() {
        connect("{}", "{}");
        // connect-0 differs from the connect-1 id sent by options, so this late report gives
        // CONNECTERROR, records the abnormal flag and ends in DISCONNECTED.
        new VpnManager.ConnectorCallback().connectFinished("connect-0", true, "late");
        dart.idle(50);
        assertTrue(statuses().contains(VpnState.CONNECTERROR.getValue()));
        assertTrue(MmkvStore.getMmkv().getBoolean("unknow_abnormal_connected_to_disconnect"));
        assertEquals(VpnState.DISCONNECTED.getValue(), last(20).get("status"));
    }

    @Test
    public void trafficUploadAndSweetTimersRunWithTheirParams() throws Exception {
        // Traffic upload is on with a sweetTime of 1, and the sweet window is 600 with a count of
        // 1. After the idle, one JJ_Traffic upload (key 110) holds two traffic entries, and the
        // sweet history holds one entry.
        connect("{\"trafficConfig\":{\"enable\":true,\"sweetTime\":1}}",
                "{\"sweetTime\":1,\"sweetWindowTime\":600,\"sweetWindowCount\":1}");
        dart.idle(1500);
        JSONObject upload = new JSONObject((String) last(110).get("info"));
        assertEquals("JJ_Traffic", upload.getString("module"));
        assertEquals(2, upload.getJSONObject("fields").getJSONArray("traffic").length());
        JSONArray history = new JSONArray((String) SpfContentProvider.Companion.getValue(dart.activity, "score_sweet_history", ""));
        assertEquals(1, history.length());
        // One history entry inside the 600 window meets the count of 1, so the query answers true.
        assertEquals(true, success("queryScoreSweetTime", Map.of("sweetWindowTime", 600, "sweetWindowCount", 1)));
        success("disconnect", 7);
        dart.idle(50);
        // The timer already uploaded: the stop sends no second upload.
        assertEquals(1, messages(110).size());

        // With traffic upload off and a sweetTime of 0, the long idle adds no upload, and the
        // count stays at 1.
        connect("{\"trafficConfig\":{\"enable\":false,\"sweetTime\":1}}", "{\"sweetTime\":0}");
        dart.idle(1500);
        assertEquals(1, messages(110).size());
    }

    @Test
    public void fileLoggerKeepsWritingAfterASecondStart() throws Exception {
        // The first log is a pipe: its writer opens only once the reader comes, 300 ms on.
        File first = new File(Files.createTempDirectory("vpn").toFile(), "first.log");
        // The test needs the mkfifo command, so it runs only on a host that has it.
        assertEquals(0, new ProcessBuilder("mkfifo", first.getPath()).start().waitFor());
        new Thread(() -> {
            try {
                Thread.sleep(300);
                Files.readAllBytes(first.toPath());
            } catch (Exception ignored) {
            }
        }).start();
        File second = File.createTempFile("vpn", ".log");
        FileLogger.INSTANCE.start(first.getPath());
        // The second start comes while the first file's writer is still waiting for its reader;
        // the assertion requires the later line to reach the second file.
        FileLogger.INSTANCE.start(second.getPath());
        // 600 ms is past the reader's 300 ms delay, so the first pipe has been opened and drained
        // by the time of the write.
        Thread.sleep(600);
        FileLogger.INSTANCE.info("test", "after the second start");
        FileLogger.INSTANCE.stop();
        assertTrue(Files.readString(second.toPath()).contains("after the second start"));
    }

    @Test
    public void timedWorkFinishesAfterAFailureOrATimeout() throws Exception {
        // The latch counts two, one for each runWithTimeout call, so both calls must reach finish.
        CountDownLatch finished = new CountDownLatch(2);
        Function1<Continuation<? super Unit>, Object> finish = c -> {
            finished.countDown();
            return Unit.INSTANCE;
        };
        // Work that throws must still run the finish block.
        MmkvStore.INSTANCE.runWithTimeout(1000, c -> {
            throw new IllegalStateException("work failed");
        }, finish);
        // Work that never ends.
        MmkvStore.INSTANCE.runWithTimeout(50, c -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), finish);
        // The wait is capped at 5 seconds, so a missing finish fails the test instead of hanging
        // it.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void networkChangesReachTheCoreOnlyWhileConnected() {
        // Updates sent before the connection leave the core's network setting empty. Once
        // connected, the last update, cell-2, is the one stored.
        VpnManager.INSTANCE.updateNetwork("wifi-1");
        VpnManager.INSTANCE.updateNetwork("cell-1");
        assertEquals("", ShadowSelvefen.globalSetting("network"));
        connect("{}", "{}");
        VpnManager.INSTANCE.updateNetwork("wifi-2");
        VpnManager.INSTANCE.updateNetwork("cell-2");
        assertEquals("cell-2", ShadowSelvefen.globalSetting("network"));
    }

    @Test
    public void appFinishingStopsTheVpnUnlessTheAdTaskIsOver() {
        connect("{}", "{}");
        // After reportShowSuccess(false), unregistering the message receiver leaves the proxy
        // service running.
        success("reportShowSuccess", false);
        dart.activity.xvpnCorePlugin.unregisterMessageReceiver();
        dart.idle(50);
        assertTrue(Selvefen.proxyServiceIsRunning());
        // Reason 1 stops this VPN so that the second harness starts from a stopped service.
        VpnManager.INSTANCE.stopVpnWithReason(1);
        dart.idle(50);

        // The second harness skips reportShowSuccess. It uses plain calls and fixed idles, and its
        // unregister stops the proxy service.
        DartHarness second = new DartHarness(null, null);
        second.call(PLUGIN, "connect", options("{}", "{}"));
        second.idle(200);
        second.call(PLUGIN, "setMainNodeId", "jp-1");
        second.idle(50);
        second.activity.xvpnCorePlugin.unregisterMessageReceiver();
        second.idle(50);
        assertFalse(Selvefen.proxyServiceIsRunning());
    }
}
