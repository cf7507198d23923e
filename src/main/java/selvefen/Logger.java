/*
 * Single-method callback; each call hands over one message as text.
 */
package selvefen;

/**
 * Logger handed to adTaskOver and addConnectTime; the core writes its messages through Log.
 */
public interface Logger {
	public void Log(String msg) ;
}
