/*
 * Sends a request described by a string and returns a string; cancels a request by its id.
 */
package selvefen;

public interface NativeHttpClient {
	
  public String sendHttpRequest(String requestInfo) throws InterruptedException;
  
  public void cancelHttpRequest(String id);
	
}
