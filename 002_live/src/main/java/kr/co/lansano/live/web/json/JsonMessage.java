package kr.co.lansano.live.web.json;

import kr.co.lansano.live.web.delegator.Message;

/**
 * JSON 요청/응답 메시지이다. 서비스 호출은 트랜잭션 안에서 한다.
 */
public class JsonMessage implements Message {

	/** 서비스 이름 */
	private String target = null;

	/** 메소드 이름 */
	private String method = null;

	/** 본문 (요청: 서비스 인자, 응답: 결과) */
	private Object body = null;

	/** 서비스 이름을 설정한다. */
	public void setTarget(String target) {
		this.target = target;
	}

	/** 서비스 이름을 반환한다. */
	@Override
	public String getTarget() {
		return target;
	}

	/** 메소드 이름을 설정한다. */
	public void setMethod(String method) {
		this.method = method;
	}

	/** 메소드 이름을 반환한다. */
	@Override
	public String getMethod() {
		return method;
	}

	/** 본문을 설정한다. */
	public void setBody(Object body) {
		this.body = body;
	}

	/** 본문을 반환한다. */
	@Override
	public Object getBody() {
		return body;
	}

	/** 트랜잭션 적용 여부 (항상 true) */
	@Override
	public boolean requireTransaction() {
		return true;
	}
}
