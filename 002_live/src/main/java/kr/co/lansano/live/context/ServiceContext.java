package kr.co.lansano.live.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kr.co.lansano.live.id.impl.UUIdGenerator;

/**
 * 서비스 호출 한 건의 실행 정보(역할 값, 결과 메시지, 서비스 트랜잭션 ID, rollback-only)이다.<br>
 * ContextManager 가 thread 별로 보관하며, EJB 호출로 주고받으므로 Serializable 이다.
 */
public class ServiceContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 역할 값 */
	private Map<String, Object> roles = new HashMap<String, Object>();

	/** 결과 메시지 */
	private String message = null;

	/** 서비스 트랜잭션 ID */
	private String serviceTransactionID = null;

	/** rollback-only 여부 */
	private boolean rollbackOnly = false;

	/** 새 서비스 트랜잭션 ID 로 컨텍스트를 만든다. */
	public ServiceContext() {
		serviceTransactionID = UUIdGenerator.getInstance().getNextId();
	}

	/** 역할 값을 읽는다. */
	public Object getRole(String key) {
		return roles.get(key);
	}

	/** 역할 값을 설정한다. */
	public void setRole(String key, Object value) {
		roles.put(key, value);
	}

	/** 결과 메시지를 반환한다. */
	public String getMessage() {
		return message;
	}

	/** 결과 메시지를 설정한다. */
	public void setMessage(String msg) {
		this.message = msg;
	}

	/** 서비스 트랜잭션 ID 를 반환한다. */
	public String getServiceTransactionID() {
		return serviceTransactionID;
	}

	/** 트랜잭션을 rollback-only 로 표시한다. */
	public void setRollbackOnly() {
		this.rollbackOnly = true;
	}

	/** rollback-only 표시를 지운다 (표시한 트랜잭션이 끝났을 때). */
	public void clearRollbackOnly() {
		this.rollbackOnly = false;
	}

	/** rollback-only 여부를 반환한다. */
	public boolean getRollbackOnly() {
		return rollbackOnly;
	}
}
