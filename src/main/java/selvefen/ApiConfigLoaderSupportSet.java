/*
 * Host callbacks: one reports a finished load with result and log, one fetches remote config and
 * answers through a callback.
 */
package selvefen;

public interface ApiConfigLoaderSupportSet {
	
	public void loadFinished(String info, boolean result, String log) ;
	
	public void loadFirebaseRemoteConfig(String namespace, String jsonPath, ApiConfigFirebaseRemoteConfigLoadCallback callback) ;

}
