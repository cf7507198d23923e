/*
 * Reports prober progress with info and log, then completion with result and cancellation flags.
 */
package selvefen;

public interface ProxyProberSupportSet {
	
	/**
	 * 进度更新通知接口
	 */
	public void onProgressUpdated(String info, double progress, String log) ;
	
	/**
	 * 整体测速流程调用结束回调。。
	 */
	public void onFinished(String info, boolean result, boolean IsCanceled, String log) ;

}
