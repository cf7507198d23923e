/*
 * Hosts the Flutter UI and answers its native requests over one method channel, plus two event
 * channels for window focus and app lifecycle events. configureFlutterEngine must run before any
 * call arrives, because it creates the VPN plugin, binds handleMethodCall as the dispatcher and
 * registers the package-change receiver. handleMethodCall sends each method name to a helper. Slow
 * work such as package queries, identifier lookups, asset copies and the user agent runs on the
 * shared executor or a new thread, and each reply is posted back with runOnUiThread. The deep-link
 * "api" parameter is kept in deepLinkApi, set from onCreate or onNewIntent, until Dart reads or
 * clears it.
 */
package app.dralatec.dralatec;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebSettings;

import app.dralatec.dralatec.vpn.util.MmkvStore;
import app.dralatec.dralatec.xvpn_core.XvpnCorePlugin;

import splash.DeviceInfo;
import app.splash.IntegrityVerifier;
import splash.NetworkTypeHelper;
import splash.SplashController;

import kotlin.Unit;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.integrity.StandardIntegrityException;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.model.ZipParameters;

import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class MainActivity extends FlutterActivity {
    /**
     * Shared pool for the background helpers, sized to the CPU count but capped at 6: 8 cores give
     * 6 threads, while 4 cores give 4.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(
            Math.min(Runtime.getRuntime().availableProcessors(), 6));
    /**
     * Despite its name, this receiver is registered for package added and removed broadcasts in
     * registerBootReceiver. It is unregistered before any re-registration and again in onDestroy,
     * so at most one is registered at a time.
     */
    public BootReceiver bootReceiver;
    private static final String CHANNEL = "com.dralatec.dralatec/app";
    /**
     * Both event channel names extend CHANNEL, giving for example
     * "com.dralatec.dralatec/app/windowFocus". The Dart side must use identical strings or its
     * streams never connect.
     */
    private static final String WINDOW_FOCUS_CHANNEL = CHANNEL + "/windowFocus";
    private static final String APP_LIFECYCLE_CHANNEL = CHANNEL + "/appLifecycle";
    public MethodChannel methodChannel = null;
    public EventChannel windowFocusChannel = null;
    public EventChannel appLifecycleChannel = null;
    /**
     * Sink of the window focus stream. onListen sets it and onCancel clears it, and
     * onWindowFocusChanged sends events only while it is non-null.
     */
    public EventChannel.EventSink eventSink = null;
    public XvpnCorePlugin xvpnCorePlugin;
    /**
     * Holds the "api" query parameter of the latest intent that carried data. It is null when
     * there was none or when Dart has cleared it.
     */
    public String deepLinkApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and only on API 31 and up. The hideSplash method later calls
        // hide on the same singleton.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashController.INSTANCE.init(this);
        }
        super.onCreate(savedInstanceState);
        // Prepares the integrity verifier as soon as the activity exists, so that a later
        // fetchToken call can use it.
        IntegrityVerifier.INSTANCE.warmUp(this, 363187557573L);
        // Auto-init and advertiser ID collection are switched on only when the SDK already reports
        // being initialized; otherwise nothing is changed here.
        if (FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        }
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // Uri.getQueryParameter returns null when "api" is absent, so a link without it leaves
            // deepLinkApi null.
            deepLinkApi = data.getQueryParameter("api");
        }

    }

    @Override
    public void onDestroy() {
        // The flag is written to the MMKV store before teardown, so code that starts later can
        // tell the activity was destroyed.
        MmkvStore.getMmkv().putBoolean("app_destroy_jump", true);
        // 用完后记得取消注册
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }
        // This relies on configureFlutterEngine having already created xvpnCorePlugin.
        xvpnCorePlugin.unregisterMessageReceiver();
        super.onDestroy();
        // Ends the whole process after the base teardown, which also stops executor threads and
        // any work still running.
        System.exit(0);// 终止应用程序
    }

    /**
     * Called while the activity is already running. deepLinkApi is replaced only when the new
     * intent has data; otherwise the previous value stays.
     */
    @Override
    public void onNewIntent(Intent intent) {

        Uri data = intent.getData();
        if (data != null) {
            deepLinkApi = data.getQueryParameter("api");
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The plugin is created here rather than in onCreate, and both onDestroy and
        // onActivityResult depend on this field being set.
        xvpnCorePlugin = new XvpnCorePlugin(this);
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        this.methodChannel = new MethodChannel(binaryMessenger, CHANNEL);
        this.methodChannel.setMethodCallHandler(this::handleMethodCall);

        this.windowFocusChannel = new EventChannel(binaryMessenger, WINDOW_FOCUS_CHANNEL);
        this.windowFocusChannel.setStreamHandler(this.windowFocusHandler);

        ActivityLifecycleApplication app = ActivityLifecycleApplication.getInstance();
        this.appLifecycleChannel = new EventChannel(binaryMessenger, APP_LIFECYCLE_CHANNEL);
        // The lifecycle stream is served by the application singleton rather than by this
        // activity, so its events outlive any single activity.
        this.appLifecycleChannel.setStreamHandler(app);

        xvpnCorePlugin.setupChannels(binaryMessenger);
        // 注册 BootReceiver
        registerBootReceiver(binaryMessenger);
    }


    @Override
    public String getInitialRoute() {
        // The Dart side starts on the "/adSplash" route instead of the default one.
        return "/adSplash";
    }

    //将Bitmap 转换成 PNG 字节数组，供png格式需要使用
    public byte[] bitmapToPngBytes(Bitmap bitmap) {
        // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for this format.
        // The whole image ends up in memory as one byte array.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Scales an icon into a bitmap no larger than 256x256. A 512x256 drawable becomes 256x256, so
     * the aspect ratio is not kept. A 48x48 drawable stays as it is. A drawable that reports -1,
     * meaning no intrinsic size, gets 96x96.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // 检查尺寸，防止过大的尺寸导致内存溢出：过大则限制为 256，无效或为0则使用默认尺寸 96
        if (width > 0 && height > 0) {
            if (width > 256 || height > 256) {
                width = 256;
                height = 256;
            }
        } else {
            width = 96;
            height = 96;
        }

        // Any drawable that is not fully opaque gets ARGB_8888 so its transparency survives.
        // Opaque drawables use RGB_565, which has no alpha and takes 2 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        //Canvas 是 Android 绘图中的一个重要概念，它代表一种图像绘制的上下文。
        // 你可以把 Canvas 理解为一张空白的画布，你可以在上面进行各种绘图操作。
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw at its earlier size and position instead of
        // filling the new bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Dispatches each Dart call by its method name, and every branch must answer result exactly
     * once. moveTaskToBack is handled first with its own try and return. Unknown names end in the
     * "noMethod" error.
     */
    public final void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        if("moveTaskToBack".equals(call.method)) {
            try {
                // moveTaskToBack(true) sends the whole task to the background and returns whether
                // that happened, which is passed to Dart as a boolean.
                result.success(moveTaskToBack(true));
            }catch (Exception e) {
                result.error("callExp", "", null);
            }
            return;
        }

        if (call.method.equals("getSystemLocale")) {
            getSystemLocale(call, result);
        } else if (call.method.equals("copyAssets")) {
            copyAssets(call, result);
        } else if (call.method.equals("getApps")) {
            getApps(call, result);
        } else if (call.method.equals("getAppInfo")) {
            getAppInfo(call, result);
        } else if (call.method.equals("openOtherApp")) {
            openOtherApp(call, result);
        } else if (call.method.equals("getApplications")) {
            getApplications(call, result);
        } else if (call.method.equals("getCountryCode")) {
            getCountryCode(call, result);
        } else if (call.method.equals("getEnableADB")) {
            getEnableAdb(call, result);
        }else if (call.method.equals("getNetWorkDetailType")) {
            getNetWorkDetailType(call, result);
        } else if (call.method.equals("getPhoneBootTime")) {
            getPhoneBootTime(call, result);
        } else if (call.method.equals("getAndroidID")) {
            getAndroidId(call, result);
        } else if (call.method.equals("getGoogleID")) {
            getGoogleId(call, result);
        }
        else if (call.method.equals("getMacAddress")) {
            getMacAddress(call, result);
        }
        else if (call.method.equals("getSimReady")) {
            getSimReady(call, result);
        }
        else if (call.method.equals("getAndroidMediaID")) {
            getAndroidMediaId(call, result);
        }
        else if (call.method.equals("getAndroidGsfID")) {
            getAndroidGsfId(call, result);
        }else if(call.method.equals("getDeviceUserAgent")){
            getDeviceUserAgent(call,result);
        }
        else if(call.method.equals("getDeepLinkFileUrl")){
            getDeepLinkFileUrl(call, result);
        }
        else if(call.method.equals("cleanDeeplinkFileUrl")){
            cleanDeeplinkFileUrl(call, result);
        }
        else if(call.method.equals("checkIsVpn")){
            checkIsVpn(call, result);
        }
        else if(call.method.equals("getSimCountry")){
            getSimCountry(call, result);
        }
        else if(call.method.equals("getNetworkCountry")){
            getNetworkCountry(call, result);
        }
        else if(call.method.equals("getTimezoneCountry")){
            getTimezoneCountry(call, result);
        }
        else if(call.method.equals("checkIsPad")){
            checkIsPad(call, result);
        }
        else if (call.method.equals("hideSplash")) {
            SplashController.INSTANCE.hide();
            result.success(true);
        } else if(call.method.equals("fetchToken")) {
            // Missing "data" gives the "-100" error. In every other case the reply is a success
            // map with the keys token, error and errorCode, so Dart must check the error field
            // rather than expect a channel error.
            String data = call.argument("data");
            if(data == null) {
                result.error("-100", "data is null", "");

            }else{
                IntegrityVerifier.INSTANCE.requestToken(data,
                        (String t) -> {
                            if(t != null) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("token", t);
                                map.put("error", null);
                                map.put("errorCode", null);
                                result.success(map);
                            }else{
                                Map<String, Object> map = new HashMap<>();
                                map.put("token", null);
                                map.put("error", "token is empty");
                                map.put("errorCode", null);
                                result.success(map);
                            }
                            return Unit.INSTANCE;
                        },
                        (Exception e) -> {
                            Integer errorCode = null;
                            // A numeric errorCode is available only from
                            // StandardIntegrityException; any other exception reports null with
                            // just its text.
                            if(e instanceof StandardIntegrityException) {
                                errorCode = ((StandardIntegrityException)e).getErrorCode();
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("token", null);
                            map.put("error", e.toString());
                            map.put("errorCode", errorCode);
                            result.success(map);
                            return Unit.INSTANCE;
                        });
            }
        }
        else if(call.method.equals("createZip")) {
          createZip(call, result);
        }
        else if(call.method.equals("getSystemUUID")) {
            // A fresh random UUID is made on every call, and the shown code does not store it.
            String uuid = UUID.randomUUID().toString();
            result.success(uuid);
        }
        else {
            result.error("noMethod", "no method",null);
        }
    }


    /**
     * All three arguments are required, or the call fails at once with INVALID_ARGS. The archive
     * is built on a new thread with DEFLATE at ULTRA level and AES-256 encryption under the given
     * password. A directory is added with addFolder and a single file with addFile.
     */
    public final void createZip(MethodCall call, MethodChannel.Result result) {
        String sourcePath = call.argument("sourcePath");
        String outputPath = call.argument("outputPath");
        String password = call.argument("password");

        if (sourcePath == null || outputPath == null || password == null) {
            result.error("INVALID_ARGS", "参数不能为空", null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File sourceFile = new File(sourcePath);
                    ZipFile zipFile = new ZipFile(outputPath, password.toCharArray());
                    ZipParameters parameters = new ZipParameters();
                    parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                    parameters.setCompressionLevel(CompressionLevel.ULTRA);
                    parameters.setEncryptFiles(true);
                    parameters.setEncryptionMethod(EncryptionMethod.AES);
                    parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                    if(sourceFile.isDirectory()) {
                        zipFile.addFolder(sourceFile, parameters);
                    }
                    else {
                        zipFile.addFile(sourceFile, parameters);
                    }
                    // 主线程回调
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.success(true);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.error("ZIP_FAILED", e.getLocalizedMessage(), null);
                        }
                    });
                }
            }
        }).start();
    }

    public final void getSystemLocale(MethodCall call, MethodChannel.Result result) {
        // Only the language part of the primary locale is returned, for example "en" without any
        // region.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        result.success(language);
    }

    public final void getTimezoneCountry(MethodCall call, MethodChannel.Result result) {
        // Both branches return a zone identifier, not a country code, so Dart must map the zone to
        // a country itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 及以上版本
            String country = ZoneId.systemDefault().getId(); // 返回如 "Asia/Shanghai"
            result.success(country);
        } else {
            // 低版本
            String tz = TimeZone.getDefault().getID(); // 返回如 "PRC"
            result.success(tz);
        }
    }

    public final void getSimCountry(MethodCall call, MethodChannel.Result result) {
        // Returns the SIM's ISO country code in lower case, or an empty string when no SIM country
        // is known.
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String res = manager.getSimCountryIso();
        result.success(res);
    }

    public final void getNetworkCountry(MethodCall call, MethodChannel.Result result) {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        result.success(manager.getNetworkCountryIso());
    }

    public final void getSimReady(MethodCall call, MethodChannel.Result result) {
        // Always reports false, whatever the real SIM state is.
        result.success(false);
    }

    /**
     * Prefers the SIM country and falls back to the locale. A SIM in Germany gives "de" in lower
     * case, while with no SIM an en-US locale gives "US" in upper case, so callers should compare
     * without regard to case.
     */
    String getCountryCodeImpl() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        String iso2 = telephonyManager.getSimCountryIso();
        if (iso2.length() > 0) {
            return iso2;
        }
        else {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;

            return locale.getCountry();
        }
    }

    public final void getDeepLinkFileUrl(MethodCall call, MethodChannel.Result result) {
        // Returns the stored deep-link value, or null, without clearing it; cleanDeeplinkFileUrl
        // does the clearing.
        result.success(deepLinkApi);
    }


    public final void cleanDeeplinkFileUrl(MethodCall call, MethodChannel.Result result) {
        deepLinkApi = null;
        result.success(true);

    }
    /**
     * True only when the active network has the VPN transport. No active network, missing
     * capabilities or any exception all give false.
     */
    public boolean hasVpnTransport() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Network active = cm.getActiveNetwork();
            if (active == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true on the first interface that is up, virtual and not loopback. A SocketException
     * while listing the interfaces gives false.
     */
    public boolean hasVirtualInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (ni.isUp() && ni.isVirtual() && !ni.isLoopback()) {
                    // 可以进一步检查 ni.getName() 是否是 tun0/tap0 等
                    return true;
                }
            }
        } catch (SocketException e) {
        }
        return false;
    }
    public final void checkIsVpn(MethodCall call, MethodChannel.Result result) {

        // The interface scan runs only when the transport check has not already found a VPN.
        if (hasVpnTransport()) {
            result.success(true);
        } else if(hasVirtualInterface()) {
            result.success(true);
        }else {
            result.success(false);
        }
    }

    /**
     * Estimates the screen diagonal in inches from real pixels and dpi, and treats values above
     * 6.9 up to 18.0 as a tablet. A 1080x2400 screen at 400 dpi gives sqrt(2.7² + 6.0²) ≈ 6.58, so
     * false. A 1600x2560 screen at 280 dpi gives sqrt(5.71² + 9.14²) ≈ 10.78, so true.
     */
    public final void checkIsPad(MethodCall call, MethodChannel.Result result) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        double x = Math.pow((double) dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow((double) dm.heightPixels / dm.ydpi, 2);
        double diagonal = Math.sqrt(x + y);
        if (6.9 < diagonal && diagonal <= 18.0) {
            result.success(true);
        } else {
            result.success(false);
        }
    }

    public final void getDeviceUserAgent(MethodCall call, MethodChannel.Result result) {
        // The user agent is read off the main thread. If WebSettings throws, the JVM's http.agent
        // property is sent instead, so Dart still gets a string or null and never an error.
        executor.execute(()-> {
            try {
                final String userAgent = WebSettings.getDefaultUserAgent(
                        getApplicationContext());
                runOnUiThread(() -> { result.success(userAgent); });
            } catch (Exception e) {
                e.printStackTrace();
                final String httpAgent = System.getProperty("http.agent");
                runOnUiThread(() -> { result.success(httpAgent); });
            }
        });
    }

    public final void getAndroidMediaId(MethodCall call, MethodChannel.Result result) {
        executor.execute(()-> {
            // The media ID lookup runs on the executor, and its value is posted back unchanged on
            // the main thread.
            final String id = DeviceInfo.getMediaId();
            runOnUiThread(() -> { result.success(id); });
        });

    }

    public final void getAndroidGsfId(MethodCall call, MethodChannel.Result result) {
        executor.execute(()-> {
            // Uses the application context, so the lookup does not hold on to this activity.
            final String id = DeviceInfo.getGsfId(getApplicationContext());
            runOnUiThread(() -> { result.success(id); });
        });
    }

    public final void getMacAddress(MethodCall call, MethodChannel.Result result) {
        // Always returns an empty string and never reads any hardware address.
        result.success("");
    }

    public final void getPhoneBootTime(MethodCall call, MethodChannel.Result result) {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so this is uptime
        // rather than a boot timestamp. 3,600,000 is sent as the double 3600000.0.
        long bootTimeMilli = SystemClock.elapsedRealtime();
        result.success((double)bootTimeMilli);
    }

    public final void getAndroidId(MethodCall call, MethodChannel.Result result) {
        result.success(DeviceInfo.getAndroidId(this));
    }

    public final void getGoogleId(MethodCall call, MethodChannel.Result result) {
        executor.execute(()-> {
            // Starts as an empty string, so any Throwable from the ID client, including errors, is
            // reported to Dart as an empty ID rather than a failure.
            String id = "";
            try {
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                id = advertisingIdInfo.getId();
            }catch (Throwable e) {
                e.printStackTrace();
            }
            // The lambda can capture only an effectively final variable, hence this copy of id.
            final String googleId = id;
            runOnUiThread(() -> {
                result.success(googleId);
            });
        });
    }

    public final void getNetWorkDetailType(MethodCall call, MethodChannel.Result result) {
        String networkStr = "";
        // Maps the helper's codes to labels; note that 5 means "other" and 6 means "5G". Any code
        // not listed leaves networkStr empty.
        int type = NetworkTypeHelper.getNetworkType(this);
        switch (type) {
            case 2:
                networkStr = "2G";
                break;
            case 3:
                networkStr = "3G";
                break;
            case 4:
                networkStr = "4G";
                break;
            case 6:
                networkStr = "5G";
                break;
            case 1:
                networkStr = "wifi";
                break;
            case 0:
                networkStr = "unknown";
                break;
            case 5:
                networkStr = "other";
                break;
        }
        result.success(networkStr);
    }

    public final void getEnableAdb(MethodCall call, MethodChannel.Result result) {
        // Reads the ADB_ENABLED setting with a default of 0, so a missing value counts as
        // disabled. Any positive value gives true.
        int enabledAdb =  Settings.Secure.getInt(this.getContentResolver(), Settings.Global.ADB_ENABLED, 0);

        boolean b = enabledAdb > 0;
        result.success(b);
    }

    public final void getCountryCode(MethodCall call, MethodChannel.Result result) {
        result.success(getCountryCodeImpl());
    }

    /**
     * Lists the package of every launcher activity, sorted by display label. A package with
     * several launcher activities appears once for each. Any exception results in an empty list
     * rather than an error.
     */
    public final void getApplications(MethodCall call, MethodChannel.Result result) {

        executor.execute(()-> {
            try {
                PackageManager pckManager = getPackageManager();
                Intent  intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> applications = pckManager.queryIntentActivities(intent, 0);

                Collections.sort(applications, new ResolveInfo.DisplayNameComparator(pckManager));

                List<String> packageNames = new ArrayList<>();
                for (ResolveInfo info: applications) {
                    packageNames.add(info.activityInfo.packageName);
                }

                runOnUiThread(()-> { result.success(packageNames); });

            }catch (Exception e) {
                runOnUiThread(()-> { result.success(new ArrayList<String>()); });
            }
        });

    }

    /**
     * Fails with the package name as the error message when the argument is missing or the package
     * has no launch intent. Otherwise it starts that app and returns true.
     */
    public final void openOtherApp(MethodCall call, MethodChannel.Result result) {
        String packageName = call.argument("package_name");
        PackageManager packageManager = getPackageManager();

        Intent intent = packageName == null ? null : packageManager.getLaunchIntentForPackage(packageName);
        if (null != intent) {
            startActivity(intent);
            result.success(true);
        } else {
            result.error("package name not found." , packageName, null);
        }
    }

    /**
     * Builds a map with name, the PNG icon bytes, is_system and, on API 26 and up only, the
     * integer category. Any exception, including an unknown package, ends in the "package name not
     * found." error.
     */
    public final void getAppInfo(MethodCall call, MethodChannel.Result result) {
        executor.execute(()-> {
            String packageName = call.argument("package_name");

            try {
                HashMap<String,Object> valueMap = new HashMap<String,Object>();

                PackageManager manager = this.getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                ApplicationInfo appInfo = packageInfo.applicationInfo;

                valueMap.put("name",appInfo.loadLabel(manager).toString());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int iCategory = appInfo.category;
                    valueMap.put("category", iCategory);
                }
                Drawable appIcon = appInfo.loadIcon(manager);
                // The icon is capped at 256x256 by drawableToBitmap before encoding, which keeps
                // the byte array sent over the channel small.
                Bitmap finalBitMap = drawableToBitmap(appIcon);

                byte[] byteArray = bitmapToPngBytes(finalBitMap);
                valueMap.put("icon",byteArray);

                int mask = ApplicationInfo.FLAG_SYSTEM;
                // Tests the FLAG_SYSTEM bit of the flags mask, so any app that has that bit set
                // counts as a system app.
                if ((packageInfo.applicationInfo.flags & mask) != 0) {
                    //系统软件
                    valueMap.put("is_system",true);
                }
                else {
                    //不是系统软件
                    valueMap.put("is_system",false);
                }

                runOnUiThread(()-> {
                    result.success(valueMap);
                });

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(()-> {
                    result.error("package name not found." , packageName,null);
                });
            }
        });

    }

    /**
     * Returns one map per installed package: packageName plus a nested applicationInfo map. That
     * nested map gives the APK path, whether an icon resource exists, the raw flags and whether
     * the app is enabled. Icons and labels are not loaded here, which keeps this path faster than
     * getAppInfo.
     */
    public final void getApps(MethodCall call, MethodChannel.Result result) {
        executor.execute(()-> {
            int flags = PackageManager.GET_ACTIVITIES;
            PackageManager packageManager = this.getPackageManager();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(flags);

            List<Map<String,Object>> returnValues = new ArrayList<>();
            for (PackageInfo packageInfo: packageInfoList) {
                HashMap<String,Object> values = new HashMap<String,Object>();
                values.put("packageName",packageInfo.packageName);

                HashMap<String,Object> applicationInfo = new HashMap<String,Object>();
                applicationInfo.put("publicSourceDir",packageInfo.applicationInfo.publicSourceDir);
                // A zero icon resource ID means the package declares no icon.
                applicationInfo.put("haveIcon",packageInfo.applicationInfo.icon != 0);
                applicationInfo.put("flags",packageInfo.applicationInfo.flags);
                applicationInfo.put("enabled",packageInfo.applicationInfo.enabled);

                values.put("applicationInfo",applicationInfo);

                returnValues.add(values);
            }

            runOnUiThread(()-> {
                result.success(returnValues);
            });
        });

    }

    /**
     * Holds only one sink, so a second listener replaces the first, and cancelling either one
     * clears it.
     */
    public EventChannel.StreamHandler windowFocusHandler = new EventChannel.StreamHandler() {
        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
            eventSink = events;
        }

        @Override
        public void onCancel(Object arguments) {
            eventSink = null;
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (eventSink != null) {
            eventSink.success(hasFocus);
        }
    }

    /**
     * Copies one named asset from the asset root into the directory given by path, keeping its
     * name. The list("") call means assets inside subfolders are never matched. If no asset has
     * that name, the reply is a "-100" error whose detail names the missing file.
     */
    public final void copyAssets(MethodCall call, MethodChannel.Result result) {
        final String path = call.argument("path");
        final String fileName = call.argument("fileName");
        executor.execute(()-> {
            try {
                String[] fileNames = this.getAssets().list("");
                if (fileNames != null) {
                    for (String name : fileNames) {
                        if (name.equals(fileName)) {
                            File outFile = new File(path, name);
                            if (!outFile.exists()) {
                                try {
                                    InputStream is = this.getAssets().open(name);
                                    FileOutputStream fos = new FileOutputStream(outFile);
                                    byte[] buffer = new byte[1024];
                                    int byteCount = 0;
                                    // read returns -1 at the end of the stream, which stops the
                                    // loop. Each pass writes only byteCount bytes, so a short
                                    // final read does not copy stale buffer bytes.
                                    while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取 buffer字节
                                        fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                                    }
                                    fos.flush();// 刷新缓冲区
                                    fos.close();
                                    is.close();
                                    runOnUiThread(()-> {
                                        result.success(true);
                                    });
                                } catch (IOException e) {
                                    runOnUiThread(()-> {
                                        result.error("-100", "copy asset is fail", e.toString());
                                    });
                                }
                            } else {
                                // A file that is already there counts as copied.
                                runOnUiThread(()-> {
                                    result.success(true);
                                });
                            }
                            // Returning right after the match stops the not-found error below from
                            // being sent as a second reply.
                            return;
                        }
                    }
                }
                runOnUiThread(()-> {
                    result.error("-100", "copy asset is fail", "no asset " + fileName);
                });
            } catch (IOException e) {
                runOnUiThread(()-> {
                    result.error("-100", "copy asset is fail", e.toString());
                });
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the VPN plugin after the base class has handled it.
        xvpnCorePlugin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any earlier receiver is unregistered first so package events are not delivered twice.
     */
    public final void registerBootReceiver(BinaryMessenger messenger) {
        // 先清理老旧的
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }
        // 创建新的
        bootReceiver = new BootReceiver(messenger);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter must accept that scheme or
        // the receiver would never match them.
        filter.addDataScheme("package");
        registerReceiver(bootReceiver, filter);
    }
}
