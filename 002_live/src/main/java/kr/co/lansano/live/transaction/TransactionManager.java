package kr.co.lansano.live.transaction;

/**
 * <p> 
 * Live-Transaction Manager class.
 * </p>
 * 
 * 
 */
public class TransactionManager implements javax.transaction.TransactionManager  {
	
	/**
	 * Transaction Context
	 */
	private static ThreadLocal<Transaction> currentTr = new ThreadLocal<Transaction>();
	
	/**
	 * Transaction timeout (second) set by the thread for subsequent transactions
	 */
	private ThreadLocal<Integer> threadTimeout = new ThreadLocal<Integer>();
	
	/** TmId */
	private String tmId = null;
	/** default Transaction Timeout */
	private long defaultTransactionTimeout = 0L;
	
	/**
	 * Transaction Manager 
	 * @param id
	 */
	public TransactionManager(String id, long timeout) {
		tmId = id;
		defaultTransactionTimeout = timeout;
	}
	

	/**
	 * get transaction manager id
	 * @return
	 */
	public String getTmId() {
		return tmId;
	}
	

	/**
	 * begine the transaction
	 */
	public void begin() throws javax.transaction.NotSupportedException {
		// Nested transactions are not supported on one thread.
		if (currentTr.get() != null) {
			throw new javax.transaction.NotSupportedException();
		}
		Transaction tr = new Transaction(this);
		Integer sec = threadTimeout.get();
		// A thread override replaces the default timeout, converted from seconds.
		if (sec != null)
			tr.setTransactionTimeout(sec.intValue());
		currentTr.set(tr);
	}
	
	
	/**
	 * commit the transaction
	 */
	public void commit() throws javax.transaction.RollbackException, javax.transaction.HeuristicMixedException,
			javax.transaction.HeuristicRollbackException, javax.transaction.SystemException, IllegalStateException {
		Transaction tr = currentTr.get();
		if (tr == null) {
			throw new IllegalStateException();
		}
		try {
			tr.commit();
		} finally {
			// The thread is detached from the transaction even when commit fails.
			currentTr.set(null);
		}
	}
	
	
	/**
	 * Rollback the transaction
	 */
	public void rollback() throws IllegalStateException, javax.transaction.SystemException {
		Transaction tr = currentTr.get();
		if (tr == null) {
			throw new IllegalStateException();
		}
		try {
			tr.rollback();
		} finally {
			// The thread is detached even when rollback fails.
			currentTr.set(null);
		}
	}
	
	
	/**
	 * suspend the transaction
	 */
	public javax.transaction.Transaction suspend() {
		Transaction tr = currentTr.get();
		// Returns null when the thread has no transaction.
		currentTr.set(null);
		return tr;
	}
	
	
	/**
	 * resume the transaction
	 */
	public void resume(javax.transaction.Transaction t) throws javax.transaction.InvalidTransactionException,
			IllegalStateException {
		if (currentTr.get() != null) {
			throw new IllegalStateException();
		}
		// null is accepted and leaves the thread without a transaction.
		if (t != null && (t instanceof Transaction) == false) {
			throw new javax.transaction.InvalidTransactionException();
		}
		currentTr.set((Transaction) t);
	}
	
	
	/**
	 * get status of current transaction
	 */
	public int getStatus() {
		Transaction tr = currentTr.get();
		if (tr == null) {
			return javax.transaction.Status.STATUS_NO_TRANSACTION;
		}
		return tr.getStatus();
	}
	
	
	/**
	 * set rollback-only to current transaction
	 */
	public void setRollbackOnly() throws IllegalStateException {
		Transaction tr = currentTr.get();
		if (tr == null) {
			throw new IllegalStateException("current thread is not associated with a transaction.");
		}
		tr.setRollbackOnly();
	}
	
	
	/**
	 * get current transaction from the context
	 */
	public javax.transaction.Transaction getTransaction() {
		Transaction tr = currentTr.get();
		return tr;
	}
	
	
	/**
	 * set transaction timeout (second)
	 */
	public void setTransactionTimeout(int sec) {
		// 0 drops the thread override, so later transactions fall back to the default.
		if (sec == 0)
			threadTimeout.remove();
		else
			threadTimeout.set(Integer.valueOf(sec));
		// Also applied to the running transaction, still measured from its start time.
		Transaction tr = currentTr.get();
		if( tr != null )
			tr.setTransactionTimeout(sec);
		
	}
	
	
	/**
	 * get default timeout
	 */
	public long getTransactionTimeout() {
		return this.defaultTransactionTimeout;
	}

}
