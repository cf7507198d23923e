package selvefen;

/**
 * Support set for proxyConnectorStart: the ProxyServiceSupportSet callbacks plus connectFinished.
 * Status values match the ProxyService_NetworkStatus constants 0 to 2, and reasons match
 * ProxyService_ShutdownReason 0 or 1.
 */
public interface ProxyConnectorSupportSet extends ProxyServiceSupportSet, NetDetectProtectedSupportSet  {
	
	/** 连接结束回调接口*/
	public void connectFinished(String info, boolean result, String log) ;
	
	/**
	 * 日志输出回调函数。此函数，目前用于回调，实现日志输出。
	 * <p>
	 *
	 * @param info 日志信息
	 */
	@Override
	public void  logOutput(String info) ;
	
	/**
	 * 网络状态回调函数。此函数，目前用于回调，网络状态改变。
	 * <p>
	 *
	 * @param status 网络状态
	 */
	// ProxyService_NetworkStatus_Online  = 0     // Online status (health).
	// ProxyService_NetworkStatus_ProxyOffline        // Proxy Offline status.
	//  ProxyService_NetworkStatus_Offline             // Offline status.
	@Override
	public void  networkStatusChanged(long status) ;
	
	
	/**
	 * 运行时到期回调。此函数，目前用于回调，运行有效期到期。
	 * <p>
	 *
	 * @param reason 便于状态改变时先执行相关操作再关停。
	 */
	// ProxyService_ShutdownReason_None
	// ProxyService_ShutdownReason_RunTimeDeadline
	@Override
	public void  shutdown(long reason) ;
	
	/**
	 * 连接保护回调函数。此函数，目前用于回调，实现fd保护。
	 * <p>
	 *
	 * @param info 保护fd信息
	 * @return 执行结果
	 */
	@Override
	public boolean  fdConnProtect(long info) ;

}
