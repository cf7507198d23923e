/*
 * Callback pair that receives one string on success or on error.
 */
package selvefen;

public interface ApiConfigFirebaseRemoteConfigLoadCallback {
	
	public void onSuccess(String S) ;
	
	public void onError(String S) ;
	
}
