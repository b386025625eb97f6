package kr.co.lansano.live.transaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.transaction.Synchronization;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Live-Transaction class.
 * </p>
 * 
 * 
 */
public class Transaction implements javax.transaction.Transaction {
	
	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(Transaction.class);
	
	/** state */
	private int state = javax.transaction.Status.STATUS_NO_TRANSACTION;
	/** transaction xid */
	private Xid rootXid;
	/** local session */
	private Session session = null;
	/** list of xa session */
	private ArrayList<kr.co.lansano.live.transaction.XASession> xaSessionList = new ArrayList<kr.co.lansano.live.transaction.XASession>();
	/** number of transaction branches */
	private int numBranches = 0;
	/** list of synchronization instance */
	private ArrayList<Synchronization> syncList = null;
	/** max number of branches */
	private static final int MAX_BRANCH_TRANSACTIONS = 20;
	/* Transaction Timeout (millisecond) */
	private long transactionTimeout = 0;
	/* Transaction Start Time */
	private long trStartTime = 0L;
	
	
	/**
	 * Live Transaction constructor
	 * @param otm  live transaction manager
	 */
	public Transaction(TransactionManager otm) {
		// The timeout is measured from construction, not from the first enlisted resource.
		trStartTime = System.currentTimeMillis();
		state = javax.transaction.Status.STATUS_ACTIVE;
		rootXid = new Xid(otm.getTmId());
		session = null;
		// The manager's default is used without conversion, so it is taken as milliseconds.
		transactionTimeout = otm.getTransactionTimeout();
	}
	
	/**
	 * Set Transaction Timeout 
	 * @param sec 	Timeout Second
	 */
	public void setTransactionTimeout(int sec) {
		// Seconds to milliseconds, e.g. 30 becomes 30000; 0 disables the timeout check in
		// commit().
		this.transactionTimeout = sec * 1000L;
	}
	
	/**
	 * Get root-xid for a transaction branch.
	 * @return Xid 	Root Transaction Id
	 */
	public Xid getXid() {
		return rootXid;
	}
	
	/**
	 * Get current session
	 * @return Session 		Live Session
	 */
	public Session getSession() {
		return session;
	}
	
	/**
	 * set current session
	 * @param s Live Sessoin
	 * @throws javax.transaction.NotSupportedException
	 */
	public void setSession(Session s) throws javax.transaction.NotSupportedException {
		// Only one local session per transaction; start() throws IllegalStateException unless the
		// session is INACTIVE.
		if (session == null) {
			session = s;
			session.start();
		} else {
			throw new javax.transaction.NotSupportedException();
		}
	}
	
	/**
	 * Get logical XASession Object
	 * @param  dsn 		Datasource Name
	 * @return         	A logical XASession object
	 */
	public XASession getXASession(String dsn) {
		Iterator<XASession> itor = xaSessionList.iterator();
		while (itor.hasNext()) {
			XASession source = itor.next();
			// Returns the first branch whose datasource name matches.
			if (source.getDataSourceName().equals(dsn)) {
				return source;
			}
		}
		return null;
	}
	
	/**
	 * Get logical XASession Object
	 * @param target A real XASession object
	 * @return       A logical XASession object
	 */
	public XASession getXASession(XASession target) {
		Iterator<XASession> itor = xaSessionList.iterator();
		while (itor.hasNext()) {
			XASession source = itor.next();
			// Matches by identity, not equals().
			if (source == target) {
				return source;
			}
		}
		return null;
	}
	
	/**
	 * 리소스 매니저들을 prepare/commit 처리한다.
	 * 
	 * @throws javax.transaction.RollbackException
	 * @throws javax.transaction.HeuristicMixedException
	 * @throws javax.transaction.HeuristicRollbackException
	 * @throws javax.transaction.SystemException
	 */
	public void commit() throws javax.transaction.RollbackException, 
			javax.transaction.HeuristicMixedException, 
			javax.transaction.HeuristicRollbackException, 
			IllegalStateException, javax.transaction.SystemException {
		int countHeuMixExceptions = 0;
		int countHeuRBExceptions = 0;
		int countRMError = 0;
		logger.debug("##[Transaction]## commit() : begin commit. state = " + state);
		long trEndTime = System.currentTimeMillis();
		// The timeout is only checked here; a timed-out transaction is turned into a rollback
		// instead of a commit.
		if( transactionTimeout > 0 && (trEndTime - trStartTime) > transactionTimeout ) {
			logger.info("##[Transaction]## Transaction has timed-out.(elapsed time="+(trEndTime - trStartTime)+")");
			// rollback only
			setRollbackOnly();
		}
		
		if (state == javax.transaction.Status.STATUS_MARKED_ROLLBACK) {
			logger.debug("##[Transaction]## commit() : marked rollback.");
			try {
				rollback();
			} catch (Exception ex) {
				logger.error("Exception while rolling-back a marked-rollback transaction.", ex);
			}
			state = javax.transaction.Status.STATUS_ROLLEDBACK;
			throw new javax.transaction.RollbackException();
		}
		
		if (state != javax.transaction.Status.STATUS_ACTIVE) {
			throw new IllegalStateException();
		}
		
		// COMMITTING before the synchronizations run, so a beforeCompletion callback cannot enlist
		// resources or register further synchronizations.
		state = javax.transaction.Status.STATUS_COMMITTING;
		try {
			doBeforeCompletion();
		} catch (RuntimeException bex) {
			logger.error("Exception in beforeCompletion of a synchronization.", bex);
			try {
				rollback();
			} catch (Exception ex) {
				logger.error("Exception while rolling-back after beforeCompletion failure.", ex);
			}
			state = javax.transaction.Status.STATUS_ROLLEDBACK;
			javax.transaction.RollbackException rbe = new javax.transaction.RollbackException();
			rbe.initCause(bex);
			throw rbe;
		}
		
		boolean doCommit = true;

		/* Prepare */
		logger.debug("##[Transaction]## commit() : start to prepare.");
		Iterator<XASession> itor = xaSessionList.iterator();
		while (itor.hasNext()) {
			XASession xas = itor.next();
			try {
				// Each branch is ended before prepare; any failure or a vote other than OK or
				// RDONLY cancels the commit but the remaining branches are still prepared.
				xas.endSuccess();
				logger.debug("##[Transaction]## commit() : prepare XASession for " + xas.getDataSourceName());
				int vote = xas.prepare();
				if (vote == XAResource.XA_OK || vote == XAResource.XA_RDONLY)
					continue;
				doCommit = false;
			} catch (XAException xex) {
				logger.error("XAException while preparing the XASessions.", xex);
				doCommit = false;
			} catch (IllegalStateException iex) {
				logger.error("IllegalStateException while preparing the XASessions.", iex);
				doCommit = false;
			} catch (Exception ex) {
				logger.error("Exception while preparing the XASessions.", ex);
				doCommit = false;
			}
		}
		/* local transaction commit */
		try {
			// 로컬 트랜잭션을 모두 prepare 성공한 경우 커밋 
			if( doCommit && session != null ) {
				// The local session is committed after every XA branch has prepared and before any
				// is committed, so a local failure can still roll the XA branches back.
				logger.debug("##[Transaction]## commit() : do commit the local session for {}", session.getDataSourceName());
				session.commit();
			}			
		} catch ( Exception ex ) {
			doCommit = false;
			logger.error("Exception while commiting the local session.", ex);
		}
		
		logger.debug("##[Transaction]## commit() : prepare result = " + doCommit);
		
		/* commit */
		if (doCommit) {
			itor = xaSessionList.iterator();
			while (itor.hasNext()) {
				XASession xas = itor.next();
				try {
					logger.debug("##[Transaction]## commit() : commit XASession for {}", xas.getDataSourceName());
					xas.commit(false);
				} catch (XAException xex) {
					// XA_RDONLY and XA_HEURCOM count as success; heuristic outcomes are tallied
					// and reported only after all branches have been tried.
					int errCode = xex.errorCode;
					switch (errCode) {
						case XAException.XA_RDONLY:
						case XAException.XA_HEURCOM:
							break;
						// heuristic exception
						case XAException.XA_HEURMIX:
						case XAException.XA_HEURHAZ:
							countHeuMixExceptions++;
							break;
						case XAException.XA_HEURRB:
							countHeuRBExceptions++;
							break;
						default:
							countRMError++;
	
					}
				} catch (Exception ex) {
					logger.error("Exception while commiting XASessions.", ex);
				}
			}
		} else {
			try {
				rollback();
			} catch (Exception ex) {
				logger.error("Exception while rolling-back a marked-rollback transaction.", ex);
			}
			state = javax.transaction.Status.STATUS_ROLLEDBACK;
			throw new javax.transaction.RollbackException();
		}
		
		// afterCompletion sees COMMITTED; clear() then resets the state to NO_TRANSACTION.
		state = javax.transaction.Status.STATUS_COMMITTED;
		doAfterCompletion();
		clear();
		
		/* 부분 커밋된 트랜잭션이 존재할 경우 */
		if (countHeuMixExceptions > 0)
			throw new javax.transaction.HeuristicMixedException();
		if (countHeuRBExceptions > 0)
			throw new javax.transaction.HeuristicRollbackException();
		if (countRMError > 0)
			throw new javax.transaction.SystemException();
		logger.debug("##[Transaction]## commit() : end commit. state = {}", state);
	}
	
	
	/**
	 * 리소스매니저들과 로컬세션을 롤백처리한다.
	 * @throws javax.transaction.SystemException
	 * @throws IllegalStateException
	 */
	public void rollback() throws javax.transaction.SystemException, IllegalStateException {
		IllegalStateException lastEx = null;
		logger.debug("##[Transaction]## rollback() : begin rollback. state = " + state);
		// A transaction that already reached a final state is left as it is.
		if (state == javax.transaction.Status.STATUS_ROLLEDBACK || state == javax.transaction.Status.STATUS_COMMITTED) {
			return;
		}
		state = javax.transaction.Status.STATUS_ROLLING_BACK;
		try {
			// local transaction
			if( session != null ) {
				logger.debug("##[Transaction]## rollback() : do rollback the local session for {}", session.getDataSourceName());
				session.rollback();
			}
		} catch ( SQLException | IllegalStateException ex ) {
			logger.error("Error while rolling-back local transaction", ex);
		}
		// Resource Manager Rollback
		Iterator<XASession> itor = xaSessionList.iterator();
		while (itor.hasNext()) {
			XASession xas = itor.next();
			/* and try, just in case. */
			try {
				// Branches still associated must be ended before rollback; errors here are ignored
				// because rollback is tried anyway.
				if (xas.hasEnded() == false)
					xas.endFail();
			} catch (XAException | IllegalStateException ex) {
			}
			try {
				logger.debug("##[Transaction]## rollback() : rollback XASession for {}", xas.getDataSourceName());
				xas.rollback();
			} catch (XAException xex) {
				logger.error("XAException while rolling-back global transaction.[" + xas.getDataSourceName() + "]", xex);
			} catch (IllegalStateException iex) {
				logger.error("IllegalStateException while rolling-back global transaction.[" + xas.getDataSourceName() + "]", iex);
				// Only the last IllegalStateException is kept and rethrown after cleanup;
				// XAExceptions are only logged.
				lastEx = iex;
			}
		}
		state = javax.transaction.Status.STATUS_ROLLEDBACK;
		doAfterCompletion();
		clear();
		if (lastEx != null)
			throw lastEx;
		logger.debug("##[Transaction]## rollback() : end rollback. state = " + state);
		return;
	}
	
	
	/**
	 * 현재 트랜잭션의 상태를 반환한다.
	 */
	public int getStatus() {
		return state;
	}
	
	
	
	/**
	 * 지정한 XAResource를 Transaction에서 분리시킨다.
	 */
	public boolean delistResource(javax.transaction.xa.XAResource res, int flag) throws IllegalStateException, javax.transaction.SystemException {
		if (res instanceof XASession) {
			return delistResource((XASession) res, flag);
		}
		throw new javax.transaction.SystemException("Resource object is not a valid type.");
	}
	
	
	 /**
	  * 지정한 XASession 을 Transaction에서 분리시킨다.
	  */
	public boolean delistResource(XASession xasession, int flag)
			throws IllegalStateException, javax.transaction.SystemException {
		
		logger.debug("##[Transaction]## delistResource( {}, {} )", xasession.getDataSourceName(), flag);
		
		if (state != javax.transaction.Status.STATUS_ACTIVE && state != javax.transaction.Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException();
		}
		
		XASession xas = getXASession(xasession);
		if (xas == null) {
			// A resource that was never enlisted is reported as not delisted rather than as an
			// error.
			return false;
		}
		
		try {
			if (xas.hasEnded() == false) {
				xas.end(flag);
				// A suspended branch cannot be completed here, so the whole transaction becomes
				// rollback-only.
				if (flag == XAResource.TMSUSPEND) {
					// SUSPEND될 경우,
					state = javax.transaction.Status.STATUS_MARKED_ROLLBACK;
				}
			}
			return true;
		} catch (XAException ex) {
			logger.error(ex.toString(), ex);
			// A failed end() also forces rollback-only.
			state = javax.transaction.Status.STATUS_MARKED_ROLLBACK;
			javax.transaction.SystemException se = new javax.transaction.SystemException(ex.errorCode);
			se.initCause(ex);
			throw se;
		} catch (IllegalStateException ex) {
			throw ex;
		}
	}
	
	
	/**
	 * 지정한 XAResource를 Transaction에 등록시킨다.
	 */
	public boolean enlistResource(javax.transaction.xa.XAResource res) throws javax.transaction.RollbackException, IllegalStateException,
			javax.transaction.SystemException {
		if (res instanceof XASession) {
			return enlistResource((XASession) res);
		}
		throw new javax.transaction.SystemException("Resource object is not a valid type.");
	}
	
	
	
	/**
	 * 지정한 XASession을 Transaction에 등록시킨다.
	 */
	public boolean enlistResource(XASession xasession) throws javax.transaction.RollbackException, 
				IllegalStateException, javax.transaction.SystemException {
		
		logger.debug("##[Transaction]## enlistResource(" + xasession.getDataSourceName() + ")");
		
		if (state == javax.transaction.Status.STATUS_MARKED_ROLLBACK) {
			throw new javax.transaction.RollbackException();
		}
		
		if (state != javax.transaction.Status.STATUS_ACTIVE) {
			throw new IllegalStateException();
		}
		
		XASession branch = getXASession(xasession);
		// Enlisting the same resource again is a no-op returning false.
		if (branch != null) {
			return false;
		}
		
		// The branch index is the number already enlisted, so the first branch gets 0.
		Xid brXid = new Xid(rootXid, numBranches);
		try {
			xasession.start(brXid);
		} catch (XAException ex) {
			logger.error(ex.toString(), ex);
			javax.transaction.SystemException se = new javax.transaction.SystemException(ex.errorCode);
			se.initCause(ex);
			throw se;
		}
		
		addXASession(xasession);
		return true;
	}
	
	
	/**
	 * 현재 트랜잭션을 rollback only 트랜잭션으로 설정한다.
	 */
	public void setRollbackOnly() throws IllegalStateException {
		if (state != javax.transaction.Status.STATUS_ACTIVE) {
			throw new IllegalStateException();
		}
		// Only an ACTIVE transaction can be marked; the mark is final for this transaction.
		state = javax.transaction.Status.STATUS_MARKED_ROLLBACK;
	}
	
	
	/**
	 * 현재 트랜잭션에 Synchronization 를 등록한다.
	 */
	public void registerSynchronization(javax.transaction.Synchronization sync) throws javax.transaction.RollbackException, IllegalStateException {
		if (state == javax.transaction.Status.STATUS_MARKED_ROLLBACK)
			throw new javax.transaction.RollbackException();
		if (state != javax.transaction.Status.STATUS_ACTIVE)
			throw new IllegalStateException();
		if (syncList == null)
			syncList = new ArrayList<Synchronization>();
		syncList.add(sync);
	}
	
	
	/**
	 * addXASession
	 * @param branch
	 * @throws javax.transaction.SystemException
	 */
	private void addXASession(XASession branch) 
			throws javax.transaction.SystemException {
		// At most 20 branches; the 21st enlistment throws.
		if (numBranches == MAX_BRANCH_TRANSACTIONS)
			throw new javax.transaction.SystemException("Too many branch transactions.");
		xaSessionList.add(branch);
		numBranches++;
	}
	
	
	/**
	 * beforeCompletion
	 */
	private void doBeforeCompletion() {
		if (syncList == null)
			return;
		Iterator<Synchronization> itor = syncList.iterator();
		while (itor.hasNext()) {
			Synchronization sync = (Synchronization) itor.next();
			sync.beforeCompletion();
		}
	}
	
	
	/**
	 * afterCompletion
	 */
	private void doAfterCompletion() {
		if (syncList == null) {
			return;
		}
		Iterator<Synchronization> itor = syncList.iterator();
		while (itor.hasNext()) {
			Synchronization sync = (Synchronization) itor.next();
			sync.afterCompletion(state);
		}
	}
	
	/**
	 * Reset the transaction to the no-transaction state.
	 */
	private void clear() {
		// Resets all state so afterwards the transaction reports NO_TRANSACTION and has no Xid.
		if (syncList != null) {
			syncList.clear();
		}
		if (xaSessionList != null) {
			xaSessionList.clear();
		}
		numBranches = 0;
		session = null;
		state = javax.transaction.Status.STATUS_NO_TRANSACTION;
		rootXid = null;
	}
}
