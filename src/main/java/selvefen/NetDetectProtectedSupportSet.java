package selvefen;

/**
 * Support set passed to netDetectServiceStart, also inherited by the proxy service support sets.
 */
public interface NetDetectProtectedSupportSet {
	
	/**
	 * 连接保护回调函数。此函数，目前用于回调，实现fd保护。
	 * <p>
	 *
	 * @param info 保护fd信息
	 * @return 执行结果
	 */
	public boolean  fdConnProtect(long info) ;

}
