/*
 * Bridges Java and a native library reached through go.Seq: loading the class runs Seq.touch and
 * then _init, after which the static native functions init, start, stop, query and configure the
 * library's services. Callbacks run in both directions: Java objects implementing the support-set
 * interfaces are passed into the start functions, while each proxy class wraps the reference
 * number of a native-side object and forwards every interface method to native code. Each proxy
 * records its refnum with Seq.trackGoRef when constructed, and incRefnum adds a reference before
 * returning the number. Most data crosses as strings, often JSON configuration.
 */
package selvefen;

import go.Seq;

public abstract class Selvefen {
    static {
        Seq.touch(); // for loading the native library
        // Must follow Seq.touch: _init is native, so the library has to be loaded before it is
        // called.
        _init();
    }
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    // _init is (only) called during the init of the native library.
    private static native void _init();
    
    private Selvefen() {} // uninstantiable
    
    
    /*
     * Classes
     */
    
    public static final class proxyNativeHttpClient implements Seq.Proxy, NativeHttpClient {
        /**
         * Reference number of the native-side object this proxy stands for; final, so a proxy
         * never switches objects.
         */
        private final int refnum;
        
        /**
         * Registers one more reference for refnum with Seq.incGoRef, passing this proxy, then
         * returns the unchanged number.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        /**
         * Records the pairing of refnum and this proxy with Seq.trackGoRef as soon as the field is
         * set; the number itself is not checked.
         */
        public proxyNativeHttpClient(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }
        
        /**
         * The interface declares InterruptedException but this native override does not, so
         * callers holding a proxyNativeHttpClient need not catch it.
         */
        @Override
        public native String  sendHttpRequest(String requestInfo);

        @Override
        public native void  cancelHttpRequest(String requestId) ;
        
    }
    
    /**
     * Same refnum handling as proxyNativeHttpClient; its single method, fdConnProtect, returns
     * whatever boolean the native side gives.
     */
    public static final class proxyNetDetectProtectedSupportSet implements Seq.Proxy, NetDetectProtectedSupportSet {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        public proxyNetDetectProtectedSupportSet(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }
        
        @Override
        native public boolean  fdConnProtect(long fd) ;
        
    }
        
    
    /**
     * Native-backed ProxyConnectorSupportSet: besides connectFinished it implements logOutput,
     * networkStatusChanged, shutdown and fdConnProtect, inherited through ProxyServiceSupportSet
     * and NetDetectProtectedSupportSet.
     */
    public static final class proxyProxyConnectorSupportSet implements Seq.Proxy, ProxyConnectorSupportSet {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        public proxyProxyConnectorSupportSet(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }
        
        @Override
        native public void  connectFinished(String info, boolean result, String log) ;
        
        @Override
        native public void  logOutput(String info) ;
        
        /**
         * Status values are the ProxyService_NetworkStatus constants at the end of this class: 0
         * online, 1 proxy offline, 2 offline.
         */
        @Override
        native public void  networkStatusChanged(long status) ;
        
        /**
         * Reason values are the ProxyService_ShutdownReason constants: 0 for none, 1 for the
         * run-time deadline.
         */
        @Override
        native public void  shutdown(long reason) ;
        
        @Override
        native public boolean  fdConnProtect(long fd) ;
        
    }
    
    /**
     * Native-backed ProxyProberSupportSet; progress is a double here, while the CDN detector
     * callback uses a float.
     */
    public static final class proxyProxyProberSupportSet implements Seq.Proxy, ProxyProberSupportSet {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        public proxyProxyProberSupportSet(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }
        
        @Override
        native public void  onProgressUpdated(String info, double progress, String log) ;
        
        @Override
        native public void  onFinished(String info, boolean result, boolean IsCanceled, String log) ;
        
    }
    
    /**
     * Native-backed ProxyServiceSupportSet with the same four methods as the connector proxy,
     * minus connectFinished.
     */
    public static final class proxyProxyServiceSupportSet implements Seq.Proxy, ProxyServiceSupportSet {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        public proxyProxyServiceSupportSet(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }
        
        @Override
        native public  void  logOutput(String info) ;
        
        @Override
        native public void  networkStatusChanged(long status) ;
        
        @Override
        native public void  shutdown(long reason) ;
        
        @Override
        native public boolean  fdConnProtect(long fd) ;
        
    }
    
    /**
     * Native-backed CdnIpDetectorSupportSet; both callbacks forward to the native object named by
     * refnum.
     */
    public static final class proxyCdnIpDetectorSupportSet implements Seq.Proxy, CdnIpDetectorSupportSet {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        public proxyCdnIpDetectorSupportSet(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }
        
        @Override
        native public void  onProgressUpdated(float progress, String message) ;
        
        @Override
        native public void  onFinished(String text) ;
        
    }
    
    
    /**
     * Native-backed ApiConfigFirebaseRemoteConfigLoadCallback; onSuccess and onError each pass a
     * single string to native code.
     */
    public static final class proxyApiConfigFirebaseRemoteConfigLoadCallback implements Seq.Proxy, ApiConfigFirebaseRemoteConfigLoadCallback {
        private final int refnum;

		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		public proxyApiConfigFirebaseRemoteConfigLoadCallback(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override
		native public void  onSuccess(String S) ;

		@Override
		native public void  onError(String S) ;
		
		
	}
    
    /**
     * Native-backed ApiConfigLoaderSupportSet; its loadFirebaseRemoteConfig passes a callback
     * object across to native code together with the two strings.
     */
    public static final class proxyApiConfigLoaderSupportSet implements Seq.Proxy, ApiConfigLoaderSupportSet {
        private final int refnum;

		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		public proxyApiConfigLoaderSupportSet(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}
    
		@Override
		native public void  loadFinished(String info, boolean result, String log) ;
                
		@Override
		native public void  loadFirebaseRemoteConfig(String namespace, String jsonPath, ApiConfigFirebaseRemoteConfigLoadCallback callback) ;
		
	}
    
    /*
     * Public functions
     */
    
    public static native void  adTaskOver(Logger logger, String data) ;
    /**
     * Like adTaskOver, takes a Logger along with its string argument; the connect time arrives as
     * a string, not a number.
     */
    public static native void  addConnectTime(Logger logger, String connectSeconds) ;
    /**
     * Query and result both cross the native boundary as strings.
     */
    public static native String  adxServiceFetchCreatives(String query) ;
    
    public static native void  adxServiceOnCreativeClick(String creativeId) ;
    
    public static native void  adxServiceOnCreativeShow(String creativeId) ;
    
    /**
     * Takes its configuration as one JSON string, as do the other start functions with a
     * configJson parameter.
     */
    public static native void  adxServiceStart(String configJson) ;
    
    public static native void  adxServiceStop() ;
    
    public static native void  adxServiceUpdateCreatives(String creativesJson) ;
    
    public static native void  adxServiceUpdateGroups(String groupsJson) ;
    
    /**
     * Takes a long limit and the includeHcounters flag and returns the logs as one string;
     * assetRepositoryFetchLogs has the same shape.
     */
    public static native String  apiCallLoggerFetchLogs(long limit, boolean includeHcounters) ;
        
    public static native String  apiCallLoggerGetStats() ;
    
    public static native void  apiCallLoggerStart(String configJson) ;
    
    public static native void  apiCallLoggerStop() ;
    
    /**
     * Passes the supportSet to native code together with the config and advertenceUrl;
     * proxyConnectorStart and proxyProberStart take the same three arguments in the same order.
     */
    public static native void  apiConfigLoaderStart(String configJson, ApiConfigLoaderSupportSet supportSet, String advertenceUrl) ;
    
    public static native void  apiConfigLoaderStop() ;
    
    public static native String  apiServiceCallApi(String data) ;
    
    public static native void  cancelSendHttpRequest(String requestId) ;
    
    public static native void  apiServiceCancelCallApi(String requestId) ;
    
    public static native String  sendHttpRequest(String requestInfo) ;
    
    public static native void  apiServiceUpdateConfig(String ConfigJson) ;
    
    public static native void  assetRepositoryStart(String configJson) ;
    
    public static native void  assetRepositoryStop() ;
    
    public static native String  assetRepositoryQueryAssets(String query) ;
    
    public static native String  assetRepositoryFetchLogs(long limit, boolean includeHcounters) ;
        
    public static native void  assetRepositoryUpdateAssets(String assetListJson) ;
    
    public static native boolean  cdnIpDetectorIsRunning() ;
    
    public static native void  cdnIpDetectorStart(CdnIpDetectorSupportSet supportSet, String hostsJson) ;
    
    public static native void  cdnIpDetectorStop() ;
        
    public static native String  dnsCryptoLookupIp(String domain) ;
    
    public static native String  getBuildTime() ;
    
    public static native String  getCoreVersion() ;
    
    public static native String getGitCommit() ;
    
    public static native String  getDeviceIp() ;
      
    public static native void  initAdxService() ;
    
    public static native void  initApiCallLogger() ;
    
    public static native void  initApiConfigLoader() ;
    
    public static native void  initApiService() ;
    
    public static native void  initAssetRepository() ;
    
    public static native void  initCdnIpDetector() ;
    
    /**
     * Unlike most init functions here, which take no arguments, this one takes a JSON logging
     * configuration.
     */
    public static native void  initGlobalLogger(String logConfigJSON) ;
    
    public static native void  initCoreAssetDir(String assetDir) ;
    public static native void initLoggerService() ;
    
    public static native void  initNetDetectService() ;
    
    public static native void  initNtpService() ;
    
    public static native void  initProxyConnector() ;
    
    public static native void  initProxyProber() ;
    
    public static native void  initProxyService() ;
    
    
    public static native void  loggerServiceAddLogs(String logData) ;
    
    public static native boolean loggerServiceIsRunning() ;
    
    public static native void  loggerServiceStart(String configJson) ;
    
    
    public static native void  loggerServiceStop() ;
    
    
    public static native boolean  netDetectServiceIsRunning() ;
    
    
    /**
     * Takes only a NetDetectProtectedSupportSet, so the one Java callback reachable through it is
     * fdConnProtect.
     */
    public static native void  netDetectServiceStart(NetDetectProtectedSupportSet supportSet, String configJson) ;
    
    
    public static native void  netDetectServiceStop() ;
    
    public static native boolean  ntpServiceIsRunning() ;
    
    public static native void  ntpServiceStart(String configJson) ;
    
    public static native void  ntpServiceStop() ;
    
    public static native long  ntpServiceGetUtcTimeNow() ;
    
    /**
     * Takes a listen address string, as does initPprof.
     */
    public static native void  promHttpServerStart(String listenAddr) ;
    
    public static native void  promHttpServerStop() ;
    
    /**
     * The count is a long and the result comes back as one string.
     */
    public static native String  getFreePorts(long n) ;
    
    public static native String  getIpInfo(String ip) ;
    
    public static native String  proxyConnectorGetResult() ;
    
    public static native boolean  proxyConnectorIsRunning() ;
    
    public static native void  proxyConnectorStart(String configJson, ProxyConnectorSupportSet supportSet, String advertenceUrl) ;
    
    public static native void  proxyConnectorStop() ;
    
    public static native void  proxyConnectorWait() ;
    
    
    public static native boolean  proxyProberIsRunning() ;
    
    public static native void  proxyProberStart(String configJson, ProxyProberSupportSet supportSet, String advertenceUrl) ;
    
    public static native void  proxyProberStop() ;
    public static native String  proxyProberResults() ;
    
    public static native String  proxyServiceGetActiveProxyNodeChannel() ;
    
    public static native String  proxyServiceGetCoreConfig() ;
    
    /** 获取网络状态*/
    public static native long  proxyServiceGetNetworkStatus() ;
    
    public static native String  proxyServiceGetProxyNodeChannels() ;
    
    public static native String  proxyServiceGetProxyNodeChannelTrafficInfos() ;
    
    public static native String proxyServiceGetTrafficSummary();
    
    public static native boolean  proxyServiceIsRunning() ;
    
    public static native void  proxyServiceOnNetworkUpdate(String status) ;
    
    public static native void  proxyServiceResetRunTime(long seconds) ;
    
    public static native void  proxyServiceSetActiveProxyNodeChannel(String proxyNodeChannelLabel) ;
    
    /**
     * Unlike proxyConnectorStart, the supportSet comes first here and there is no advertenceUrl.
     */
    public static native void  proxyServiceStart(ProxyServiceSupportSet supportSet, String configJson) ;
    
    
    public static native void  proxyServiceStop() ;
    

    public static native void  setEnv(String name, String value) ;
        
    public static native void  setGlobalHttpHeaders(String headers) ;
    
    public static native void  setGlobalTlsFingerprint(String fingerPrint) ;
    
    public static native void  setGlobalHttpProxyUrl(String httpProxyUrl) ;
    
    public static native void  setGlobalCdnPreferredIps(String preferredIps) ;
    
    
    /**
     * Hands a Java NativeHttpClient to native code, the opposite direction from
     * proxyNativeHttpClient, which lets Java call a native one.
     */
    public static native void  registerNativeHttpClient(NativeHttpClient supportSet) ;
    
    
    public static native void  initPromHttpServer() ;
    
    public static native void  initPprof(String listenAddr) ;
    
    /**
     * Content travels as a String both ways, for zstdDecompress and zstdCompress alike.
     */
    public static native String  zstdDecompress(String content) ;
    
    public static native String zstdCompress(String content) ;
    
    /**
     extracts src xz compressed file to dist decompressed file
     @param src 已经压缩的文件路径包含文件名字
     @param dist  提取到的目标文件路径包含文件名字
     */
    public static native void  xzFileDecompress(String src, String dist) ;
    
    
    public static native String  getEnv(String key) ;
    public static native String  xvpnGeoPath() ;
    
    /**
     * Status and shutdown-reason codes each number from zero, so 0 and 1 appear in both groups;
     * the method carrying the value tells which group applies.
     */
    public static final long
            ProxyService_NetworkStatus_Online = 0,
            // Online status (health).
            ProxyService_NetworkStatus_ProxyOffline = 1,
            // Proxy Offline status.
            ProxyService_NetworkStatus_Offline = 2,
            // Offline status.
            ProxyService_ShutdownReason_None = 0,
            ProxyService_ShutdownReason_RunTimeDeadline = 1;
           
}
