/*
 * Receives progress values with messages, then one finishing text.
 */
package selvefen;

public interface CdnIpDetectorSupportSet {

	public void onProgressUpdated(float progress, String message) ;
	
	public void onFinished(String text) ;
	

}
