// Stand-in for the native core behind selvefen.Selvefen (a Go library that cannot be had here):
// a Robolectric shadow that serves the native functions the app calls, keeping state from what
// it is given. Registered in robolectric.properties.
package gocore;

import com.github.luben.zstd.Zstd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.tukaani.xz.XZInputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import selvefen.ApiConfigFirebaseRemoteConfigLoadCallback;
import selvefen.ApiConfigLoaderSupportSet;
import selvefen.Logger;
import selvefen.NativeHttpClient;
import selvefen.ProxyConnectorSupportSet;
import selvefen.ProxyProberSupportSet;
import selvefen.Selvefen;

@Implements(value = Selvefen.class, isInAndroidSdk = false)
public class ShadowSelvefen {
    public static final String CORE_VERSION = "core-stand-in-1.0";

    private static final Map<String, String> env = new HashMap<>();
    private static final Map<String, Boolean> running = new HashMap<>();
    private static final Map<String, String> configs = new HashMap<>();
    private static final List<String> loggedLines = new ArrayList<>();
    private static final List<JSONObject> apiCalls = new ArrayList<>();
    private static final Map<String, Integer> creativeShows = new HashMap<>();
    private static final Map<String, Integer> creativeClicks = new HashMap<>();
    private static NativeHttpClient httpClient;
    private static ProxyConnectorSupportSet connectorSupportSet;
    private static String connectorId = "";
    private static String activeChannel = "";
    private static String proberResults = "";
    private static long connectSeconds;
    private static Timer runTimeTimer;

    @Resetter
    public static synchronized void reset() {
        env.clear();
        running.clear();
        configs.clear();
        loggedLines.clear();
        apiCalls.clear();
        creativeShows.clear();
        creativeClicks.clear();
        httpClient = null;
        connectorSupportSet = null;
        connectorId = "";
        activeChannel = "";
        proberResults = "";
        connectSeconds = 0;
        cancelRunTimeTimer();
    }

    private static synchronized void start(String service, String config) {
        running.put(service, true);
        configs.put(service, config);
    }

    private static synchronized boolean isRunning(String service) {
        return Boolean.TRUE.equals(running.get(service));
    }

    private static synchronized void stop(String service) {
        running.put(service, false);
    }

    private static void requireRunning(String service) {
        if (!isRunning(service)) {
            throw new IllegalStateException(service + " is not running");
        }
    }

    private static synchronized String config(String key) {
        String value = configs.get(key);
        return value == null ? "" : value;
    }

    /** Runs a callback the way the Go side does: on a thread of its own. */
    private static void later(Runnable callback) {
        new Thread(callback, "go-core").start();
    }

    // ---- logger service and global logger ----

    @Implementation
    protected static void loggerServiceStart(String configJson) {
        start("loggerService", configJson);
    }

    @Implementation
    protected static void loggerServiceStop() {
        stop("loggerService");
    }

    @Implementation
    protected static boolean loggerServiceIsRunning() {
        return isRunning("loggerService");
    }

    @Implementation
    protected static void loggerServiceAddLogs(String logData) {
        requireRunning("loggerService");
        synchronized (ShadowSelvefen.class) {
            loggedLines.add(logData);
        }
    }

    /** What the logger service was given, in order. */
    public static synchronized List<String> loggedLines() {
        return new ArrayList<>(loggedLines);
    }

    @Implementation
    protected static void initGlobalLogger(String logConfigJSON) throws JSONException {
        new JSONObject(logConfigJSON);
        start("globalLogger", logConfigJSON);
    }

    // ---- environment and global HTTP settings ----

    @Implementation
    protected static synchronized void setEnv(String name, String value) {
        env.put(name, value);
    }

    @Implementation
    protected static synchronized String getEnv(String key) {
        String value = env.get(key);
        return value == null ? "" : value;
    }

    @Implementation
    protected static synchronized void setGlobalHttpHeaders(String headers) {
        configs.put("httpHeaders", headers);
    }

    @Implementation
    protected static synchronized void setGlobalTlsFingerprint(String fingerPrint) {
        configs.put("tlsFingerprint", fingerPrint);
    }

    @Implementation
    protected static synchronized void setGlobalHttpProxyUrl(String httpProxyUrl) {
        configs.put("httpProxyUrl", httpProxyUrl);
    }

    @Implementation
    protected static synchronized void setGlobalCdnPreferredIps(String preferredIps) {
        configs.put("cdnPreferredIps", preferredIps);
    }

    /** The global HTTP settings as the core keeps them: headers, tlsFingerprint, httpProxyUrl, cdnPreferredIps. */
    public static String globalSetting(String name) {
        return config(name);
    }

    @Implementation
    protected static void initCoreAssetDir(String assetDir) {
        setEnv("XRAY_LOCATION_ASSET", assetDir);
    }

    @Implementation
    protected static String xvpnGeoPath() {
        return getEnv("XRAY_LOCATION_ASSET");
    }

    @Implementation
    protected static String getCoreVersion() {
        return CORE_VERSION;
    }

    @Implementation
    protected static String getGitCommit() {
        return CORE_VERSION;
    }

    // ---- HTTP through the app's NativeHttpClient ----

    @Implementation
    protected static synchronized void registerNativeHttpClient(NativeHttpClient supportSet) {
        httpClient = supportSet;
    }

    /** Adds the global headers to the request and sends it through the registered client. */
    @Implementation
    protected static String sendHttpRequest(String requestInfo) throws InterruptedException, JSONException {
        NativeHttpClient client;
        synchronized (ShadowSelvefen.class) {
            client = httpClient;
        }
        if (client == null) {
            throw new IllegalStateException("no native http client registered");
        }
        JSONObject request = new JSONObject(requestInfo);
        String globalHeaders = config("httpHeaders");
        if (!globalHeaders.isEmpty()) {
            JSONObject headers = request.optJSONObject("headers");
            if (headers == null) {
                headers = new JSONObject();
                request.put("headers", headers);
            }
            JSONObject global = new JSONObject(globalHeaders);
            for (String name : iterable(global.keys())) {
                if (!headers.has(name)) {
                    headers.put(name, global.get(name));
                }
            }
        }
        String response = client.sendHttpRequest(request.toString());
        if (isRunning("apiCallLogger")) {
            synchronized (ShadowSelvefen.class) {
                apiCalls.add(new JSONObject().put("request", request).put("response", response)
                        .put("time", System.currentTimeMillis()));
            }
        }
        return response;
    }

    @Implementation
    protected static void apiServiceCancelCallApi(String requestId) {
        NativeHttpClient client = httpClient;
        if (client != null) {
            client.cancelHttpRequest(requestId);
        }
    }

    @Implementation
    protected static void apiServiceUpdateConfig(String configJson) throws JSONException {
        new JSONObject(configJson);
        start("apiService", configJson);
    }

    // ---- API call logger ----

    @Implementation
    protected static void apiCallLoggerStart(String configJson) {
        start("apiCallLogger", configJson);
    }

    @Implementation
    protected static void apiCallLoggerStop() {
        stop("apiCallLogger");
    }

    @Implementation
    protected static synchronized String apiCallLoggerFetchLogs(long limit, boolean remove) {
        JSONArray logs = new JSONArray();
        int count = (int) Math.min(limit, apiCalls.size());
        for (int i = 0; i < count; i++) {
            logs.put(apiCalls.get(i));
        }
        if (remove) {
            apiCalls.subList(0, count).clear();
        }
        return logs.toString();
    }

    @Implementation
    protected static synchronized String apiCallLoggerGetStats() throws JSONException {
        return new JSONObject().put("running", isRunning("apiCallLogger")).put("count", apiCalls.size()).toString();
    }

    // ---- API config loader ----

    @Implementation
    protected static void apiConfigLoaderStart(String startId, ApiConfigLoaderSupportSet supportSet, String optionsJson) throws JSONException {
        JSONObject firebase = new JSONObject(optionsJson).optJSONObject("firebaseRemoteConfig");
        start("apiConfigLoader", optionsJson);
        later(() -> {
            if (!isRunning("apiConfigLoader")) {
                return;
            }
            if (firebase == null) {
                supportSet.loadFinished(startId, true, optionsJson);
                return;
            }
            // The config comes from Firebase Remote Config, which the app loads for the core.
            supportSet.loadFirebaseRemoteConfig(firebase.optString("namespace"), firebase.optString("jsonPath"),
                    new ApiConfigFirebaseRemoteConfigLoadCallback() {
                        @Override
                        public void onSuccess(String value) {
                            supportSet.loadFinished(startId, true, value);
                        }

                        @Override
                        public void onError(String error) {
                            supportSet.loadFinished(startId, false, error);
                        }
                    });
        });
    }

    @Implementation
    protected static void apiConfigLoaderStop() {
        stop("apiConfigLoader");
    }

    // ---- ad exchange service ----

    @Implementation
    protected static void adxServiceStart(String configJson) {
        start("adxService", configJson);
    }

    @Implementation
    protected static void adxServiceStop() {
        stop("adxService");
    }

    @Implementation
    protected static synchronized void adxServiceUpdateCreatives(String creativesJson) throws JSONException {
        new JSONArray(creativesJson);
        configs.put("creatives", creativesJson);
    }

    @Implementation
    protected static synchronized void adxServiceUpdateGroups(String groupsJson) throws JSONException {
        new JSONArray(groupsJson);
        configs.put("groups", groupsJson);
    }

    /** The stored creatives whose fields match every field of the query object. */
    @Implementation
    protected static String adxServiceFetchCreatives(String query) throws JSONException {
        requireRunning("adxService");
        JSONObject filter = query.isEmpty() ? new JSONObject() : new JSONObject(query);
        JSONArray creatives = new JSONArray(config("creatives").isEmpty() ? "[]" : config("creatives"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < creatives.length(); i++) {
            JSONObject creative = creatives.getJSONObject(i);
            boolean matches = true;
            for (String key : iterable(filter.keys())) {
                matches &= String.valueOf(filter.get(key)).equals(creative.optString(key, null));
            }
            if (matches) {
                found.put(creative);
            }
        }
        return found.toString();
    }

    @Implementation
    protected static synchronized void adxServiceOnCreativeShow(String creativeId) {
        creativeShows.merge(creativeId, 1, Integer::sum);
    }

    @Implementation
    protected static synchronized void adxServiceOnCreativeClick(String creativeId) {
        creativeClicks.merge(creativeId, 1, Integer::sum);
    }

    /** How often a creative was shown and clicked. */
    public static synchronized int[] creativeCounts(String creativeId) {
        return new int[]{creativeShows.getOrDefault(creativeId, 0), creativeClicks.getOrDefault(creativeId, 0)};
    }

    @Implementation
    protected static void adTaskOver(Logger logger, String data) {
        synchronized (ShadowSelvefen.class) {
            configs.put("adTask", data);
        }
        logger.Log("ad task over: " + data);
    }

    @Implementation
    protected static void addConnectTime(Logger logger, String seconds) {
        long total;
        synchronized (ShadowSelvefen.class) {
            connectSeconds += Long.parseLong(seconds);
            total = connectSeconds;
        }
        logger.Log("connect time added: " + seconds + "s, total " + total + "s");
    }

    // ---- asset repository ----

    @Implementation
    protected static void assetRepositoryStart(String configJson) {
        start("assetRepository", configJson);
    }

    @Implementation
    protected static void assetRepositoryStop() {
        stop("assetRepository");
    }

    @Implementation
    protected static synchronized void assetRepositoryUpdateAssets(String assetListJson) throws JSONException {
        requireRunning("assetRepository");
        new JSONArray(assetListJson);
        configs.put("assets", assetListJson);
    }

    @Implementation
    protected static String assetRepositoryQueryAssets(String query) {
        requireRunning("assetRepository");
        return config("assets").isEmpty() ? "[]" : config("assets");
    }

    // ---- NTP: the clock ----

    @Implementation
    protected static void ntpServiceStart(String configJson) {
        start("ntpService", configJson);
    }

    @Implementation
    protected static boolean ntpServiceIsRunning() {
        return isRunning("ntpService");
    }

    @Implementation
    protected static long ntpServiceGetUtcTimeNow() {
        return System.currentTimeMillis();
    }

    // ---- small tools ----

    /** n free local ports, found by binding and releasing them. */
    @Implementation
    protected static String getFreePorts(long n) throws IOException {
        JSONArray ports = new JSONArray();
        List<ServerSocket> sockets = new ArrayList<>();
        try {
            for (long i = 0; i < n; i++) {
                ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                sockets.add(socket);
                ports.put(socket.getLocalPort());
            }
        } finally {
            for (ServerSocket socket : sockets) {
                socket.close();
            }
        }
        return ports.toString();
    }

    @Implementation
    protected static String getIpInfo(String ip) throws IOException, JSONException {
        InetAddress address = InetAddress.getByName(ip);
        return new JSONObject()
                .put("ip", address.getHostAddress())
                .put("version", address.getAddress().length == 4 ? 4 : 6)
                .put("loopback", address.isLoopbackAddress())
                .put("private", address.isSiteLocalAddress())
                .toString();
    }

    @Implementation
    protected static String zstdCompress(String content) {
        return Base64.getEncoder().encodeToString(Zstd.compress(content.getBytes(StandardCharsets.UTF_8)));
    }

    @Implementation
    protected static String zstdDecompress(String content) {
        byte[] compressed = Base64.getDecoder().decode(content);
        byte[] plain = Zstd.decompress(compressed, (int) Zstd.getFrameContentSize(compressed));
        return new String(plain, StandardCharsets.UTF_8);
    }

    @Implementation
    protected static void xzFileDecompress(String src, String dist) throws IOException {
        try (InputStream in = new XZInputStream(new FileInputStream(src));
             OutputStream out = new FileOutputStream(dist)) {
            in.transferTo(out);
        }
    }

    @Implementation
    protected static void promHttpServerStart(String listenAddr) {
        start("promHttpServer", listenAddr);
    }

    @Implementation
    protected static void promHttpServerStop() {
        stop("promHttpServer");
    }

    // ---- proxy prober ----

    @Implementation
    protected static void proxyProberStart(String startId, ProxyProberSupportSet supportSet, String config) {
        start("proxyProber", config);
        later(() -> {
            supportSet.onProgressUpdated(startId, 1.0, "probed");
            synchronized (ShadowSelvefen.class) {
                proberResults = config;
            }
            stop("proxyProber");
            supportSet.onFinished(startId, true, false, "finished");
        });
    }

    @Implementation
    protected static void proxyProberStop() {
        stop("proxyProber");
    }

    @Implementation
    protected static boolean proxyProberIsRunning() {
        return isRunning("proxyProber");
    }

    @Implementation
    protected static synchronized String proxyProberResults() {
        return proberResults;
    }

    // ---- proxy connector and proxy service ----

    /**
     * Connects in the background: the connector reports connectFinished(id, true, result), then
     * the proxy service runs with the channels that the options list under "proxyNodeChannels".
     */
    @Implementation
    protected static void proxyConnectorStart(String startId, ProxyConnectorSupportSet supportSet, String options) {
        synchronized (ShadowSelvefen.class) {
            start("proxyConnector", options);
            connectorSupportSet = supportSet;
            connectorId = startId;
        }
        later(() -> {
            JSONArray channels = channels();
            synchronized (ShadowSelvefen.class) {
                if (!isRunning("proxyConnector") || !startId.equals(connectorId)) {
                    return;
                }
                activeChannel = channels.length() > 0 ? channels.optString(0) : "";
                stop("proxyConnector");
                start("proxyService", options);
            }
            supportSet.connectFinished(startId, true, "{\"connectID\":\"" + startId + "\",\"channel\":\"" + activeChannel + "\"}");
        });
    }

    private static JSONArray channels() {
        try {
            JSONArray channels = new JSONObject(config("proxyConnector")).optJSONArray("proxyNodeChannels");
            return channels == null ? new JSONArray() : channels;
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    @Implementation
    protected static boolean proxyConnectorIsRunning() {
        return isRunning("proxyConnector");
    }

    @Implementation
    protected static synchronized void proxyConnectorStop() {
        stop("proxyConnector");
        connectorId = "";
    }

    @Implementation
    protected static boolean proxyServiceIsRunning() {
        return isRunning("proxyService");
    }

    @Implementation
    protected static synchronized void proxyServiceStop() {
        stop("proxyService");
        activeChannel = "";
        cancelRunTimeTimer();
    }

    @Implementation
    protected static long proxyServiceGetNetworkStatus() {
        return isRunning("proxyService") ? Selvefen.ProxyService_NetworkStatus_Online : Selvefen.ProxyService_NetworkStatus_Offline;
    }

    @Implementation
    protected static void proxyServiceOnNetworkUpdate(String status) {
        ProxyConnectorSupportSet supportSet;
        synchronized (ShadowSelvefen.class) {
            configs.put("network", status);
            supportSet = connectorSupportSet;
        }
        if (supportSet != null && isRunning("proxyService")) {
            supportSet.networkStatusChanged(proxyServiceGetNetworkStatus());
        }
    }

    @Implementation
    protected static synchronized String proxyServiceGetProxyNodeChannels() {
        return channels().toString();
    }

    @Implementation
    protected static synchronized void proxyServiceSetActiveProxyNodeChannel(String label) {
        requireRunning("proxyService");
        activeChannel = label;
    }

    @Implementation
    protected static synchronized String proxyServiceGetActiveProxyNodeChannel() {
        return activeChannel;
    }

    /** No traffic crosses this stand-in, so the byte counts stay 0. */
    @Implementation
    protected static String proxyServiceGetTrafficSummary() throws JSONException {
        return new JSONObject().put("proxyOutbound", new JSONObject().put("uplinkBytes", 0).put("downlinkBytes", 0)).toString();
    }

    @Implementation
    protected static String proxyServiceGetProxyNodeChannelTrafficInfos() throws JSONException {
        JSONArray infos = new JSONArray();
        JSONArray channels = channels();
        for (int i = 0; i < channels.length(); i++) {
            infos.put(new JSONObject().put("channel", channels.get(i)).put("uplinkBytes", 0).put("downlinkBytes", 0));
        }
        return infos.toString();
    }

    /** The service shuts down (reason RunTimeDeadline) once the given seconds have passed. */
    @Implementation
    protected static synchronized void proxyServiceResetRunTime(long seconds) {
        cancelRunTimeTimer();
        ProxyConnectorSupportSet supportSet = connectorSupportSet;
        runTimeTimer = new Timer("run-time", true);
        runTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (supportSet != null && isRunning("proxyService")) {
                    supportSet.shutdown(Selvefen.ProxyService_ShutdownReason_RunTimeDeadline);
                }
            }
        }, seconds * 1000);
    }

    private static synchronized void cancelRunTimeTimer() {
        if (runTimeTimer != null) {
            runTimeTimer.cancel();
            runTimeTimer = null;
        }
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        return () -> iterator;
    }
}
