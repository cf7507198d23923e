/*
 * Two policy constants; all() returns a new array of both, in declaration order.
 */
package runtime;

public enum ErrorPolicy {

  OnErrorDiscard,
  OnErrorRecover,
  ;
  
  /**
   * 获取所有错误处理策略
   */
  public static ErrorPolicy[] all() {
    return new ErrorPolicy[] { OnErrorDiscard, OnErrorRecover };
  }
}
