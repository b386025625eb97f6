package kr.co.lansano.live.transaction;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Live-XASession 클래스.
 * 하나의 데이터소스에 대한 XA 트랜잭션 브랜치. XAConnection 의 XAResource 에 일을 넘기고,
 * 논리 연결의 참조 수를 Session 처럼 센다.
 * </p>
 */
public class XASession implements XAResource {

	/** logger */
	private static final Logger logger = LoggerFactory.getLogger(XASession.class);

	/** 데이터소스 이름 */
	private String txDatasourceName;
	/** XA 연결 */
	private XAConnection xaConnection;
	/** XA 자원 */
	private XAResource xaResource;
	/** 현재 브랜치 Xid */
	private javax.transaction.xa.Xid xid;
	/** 물리 연결 */
	private java.sql.Connection txConnection;
	/** 세션의 참조 수 */
	private int refCount = 0;
	/** end() 호출 여부 */
	private boolean ended = false;

	/**
	 * Live XA 세션을 만든다.
	 * @param dsn    데이터소스 이름
	 * @param xaCon  XA 연결
	 * @throws SQLException
	 */
	public XASession(String dsn, XAConnection xaCon) throws SQLException {
		txDatasourceName = dsn;
		xaConnection = xaCon;
		xaResource = xaCon.getXAResource();
	}

	/**
	 * 데이터소스 이름을 돌려준다.
	 * @return 데이터소스 이름
	 */
	public String getDataSourceName() {
		return txDatasourceName;
	}

	/**
	 * 이 브랜치에 묶인 연결을 돌려준다.
	 * @return 트랜잭션 연결
	 * @throws SQLException
	 */
	public kr.co.lansano.live.transaction.sql.Connection getConnection() throws SQLException {
		if (txConnection == null) {
			txConnection = xaConnection.getConnection();
		}
		++refCount;
		logger.debug("##[XASession]## getConnection() : ref count = {}", refCount);
		return new kr.co.lansano.live.transaction.sql.Connection(txConnection, this);
	}

	/**
	 * 논리 연결을 닫는다. 물리 연결은 트랜잭션이 끝날 때 닫는다.
	 * @param con 물리 연결
	 * @throws SQLException
	 */
	public void closeConnection(java.sql.Connection con) throws SQLException {
		if (txConnection == null || txConnection != con)
			return;
		if (refCount > 0) {
			--refCount;
		}
		logger.debug("##[XASession]## closeConnection() : ref count = {}", refCount);
	}

	public void start(javax.transaction.xa.Xid xid, int flags) throws XAException {
		this.xid = xid;
		ended = false;
		xaResource.start(xid, flags);
	}

	/**
	 * 브랜치를 시작한다.
	 * @param xid 브랜치 Xid
	 * @throws XAException
	 */
	public void start(javax.transaction.xa.Xid xid) throws XAException {
		start(xid, TMNOFLAGS);
	}

	public void end(javax.transaction.xa.Xid xid, int flags) throws XAException {
		ended = true;
		xaResource.end(xid, flags);
	}

	/**
	 * 현재 브랜치를 끝낸다.
	 * @param flags TMSUCCESS, TMFAIL
	 * @throws XAException
	 */
	public void end(int flags) throws XAException {
		end(xid, flags);
	}

	/** 성공으로 브랜치를 끝낸다. */
	public void endSuccess() throws XAException {
		end(TMSUCCESS);
	}

	/** 실패로 브랜치를 끝낸다. */
	public void endFail() throws XAException {
		end(TMFAIL);
	}

	/** end() 가 불렸는지 돌려준다. */
	public boolean hasEnded() {
		return ended;
	}

	public int prepare(javax.transaction.xa.Xid xid) throws XAException {
		return xaResource.prepare(xid);
	}

	/** 현재 브랜치를 준비한다. */
	public int prepare() throws XAException {
		return prepare(xid);
	}

	public void commit(javax.transaction.xa.Xid xid, boolean onePhase) throws XAException {
		try {
			xaResource.commit(xid, onePhase);
		} finally {
			close();
		}
	}

	/** 현재 브랜치를 커밋한다. */
	public void commit(boolean onePhase) throws XAException {
		commit(xid, onePhase);
	}

	public void rollback(javax.transaction.xa.Xid xid) throws XAException {
		try {
			xaResource.rollback(xid);
		} finally {
			close();
		}
	}

	/** 현재 브랜치를 롤백한다. */
	public void rollback() throws XAException {
		rollback(xid);
	}

	public void forget(javax.transaction.xa.Xid xid) throws XAException {
		xaResource.forget(xid);
	}

	public javax.transaction.xa.Xid[] recover(int flag) throws XAException {
		return xaResource.recover(flag);
	}

	public boolean isSameRM(XAResource res) throws XAException {
		return res == this;
	}

	public int getTransactionTimeout() throws XAException {
		return xaResource.getTransactionTimeout();
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return xaResource.setTransactionTimeout(seconds);
	}

	/** 연결을 닫아 XA 연결을 풀에 돌려준다. 연결을 얻지 않았으면 XA 연결을 닫는다. */
	private void close() {
		try {
			if (txConnection != null) {
				txConnection.close();
			} else {
				xaConnection.close();
			}
		} catch (SQLException e) {
			logger.warn("##[XASession]## close() : " + e.getMessage());
		} finally {
			txConnection = null;
		}
	}
}
