package selvefen;

/**
 * Support set for proxyServiceStart. Status values are the ProxyService_NetworkStatus constants 0
 * to 2. Shutdown reasons are the ProxyService_ShutdownReason constants 0 or 1, a separate range.
 */
public interface ProxyServiceSupportSet  extends NetDetectProtectedSupportSet {
	
	/**
	 * 日志输出回调函数。此函数，目前用于回调，实现日志输出。
	 * <p>
	 *
	 * @param info 日志信息
	 */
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
	public void  networkStatusChanged(long status) ;
	
	
	/**
	 * 运行时到期回调。此函数，目前用于回调，运行有效期到期。
	 * <p>
	 *
	 * @param reason 便于状态改变时先执行相关操作再关停。
	 */
	// ProxyService_ShutdownReason_None
	// ProxyService_ShutdownReason_RunTimeDeadline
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
