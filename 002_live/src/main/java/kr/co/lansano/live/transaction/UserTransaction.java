package kr.co.lansano.live.transaction;

/**
 * <p> 
 * Live-UserTransaction class.
 * </p>
 * 
 * 
 */
public class UserTransaction implements javax.transaction.UserTransaction  {
 
	/** Transaction Manager */
	private TransactionManager tm = null;
	
	
	/**
	 * UserTransaction with Live-Transaction Manager(otm)
	 * @param otm  Live Transaction Manager
	 */
	public UserTransaction(TransactionManager otm) {
		// Holds no transaction itself; begin, commit and rollback act on the transaction bound to
		// the calling thread.
		tm = otm;
	}
	
	/**
	 * Transaction Begin
	 * @throws javax.transaction.NotSupportedException
	 */
	public void begin() throws javax.transaction.NotSupportedException {
		tm.begin();
	}
	
	
	/**
	 * Transaction Commit
	 */
	public void commit() throws javax.transaction.RollbackException, javax.transaction.HeuristicMixedException,
			javax.transaction.HeuristicRollbackException, javax.transaction.SystemException, IllegalStateException {
		tm.commit();
	}
	
	
	/**
	 * Transaction Rollback
	 */
	public void rollback() throws IllegalStateException, javax.transaction.SystemException {
		tm.rollback();
	}
	
	
	/**
	 * Set Rollback Only
	 */
	public void setRollbackOnly() throws IllegalStateException {
		tm.setRollbackOnly();
	}
	
	
	/**
	 * Get Real Transaction Status
	 */
	public int getStatus() {
		return tm.getStatus();
	}

	/**
	 * Set Transaction Timeout
	 */
	public void setTransactionTimeout(int seconds) {
		// Given in seconds; 0 restores the default for transactions begun later on this thread.
		tm.setTransactionTimeout(seconds);		
	}
}
