package kr.co.lansano.live.web.mapper.element;

/**
 * map 파일의 &lt;action&gt; tag를 분석한 정보를 담고 있는 객체이다.
 */
public class Action {
  /** 서비스 호출 URL 정보 */
  private String url = null;
  /** 서비스 대상 이름 */
  private String target = null;
  /** 서비스 대상 인터페이스 */
  private String inf = null;
  private String method = null;
  /** 해당 서비스가 트랜잭션 수행을 요하는지 여부 */
  private boolean transaction = true;
  /** 트랜잭션 Timeout 정보(msec). 0이면 기본값을 사용한다. */
  private long timeout = 0;

  /**
   * tr replaces the field default of true. A msec of 0 leaves the timeout choice to the delegator.
   */
  public Action(String url, String target, String inf, String method, boolean tr, long msec) {
    this.url = url;
    this.target = target;
    this.inf = inf;
    this.method = method;
    this.transaction = tr;
    this.timeout = msec;
  }

  public String getUrl() {
    return url;
  }

  public String getTarget() {
    return target;
  }

  public String getMethod() {
    return method;
  }

  public String getInterface() {
    return inf;
  }

  public boolean requiresTransaction() {
    return transaction;
  }

  public long getTimeout() {
    return this.timeout;
  }

  public String toString() {
    // timeout is not included in this text.
    return new StringBuilder()
      .append("<action ").append(url).append(",")
      .append(target).append(",").append(inf).append(",")
      .append(method).append(",").append(transaction)
      .append(">")
      .toString();
  }
}
