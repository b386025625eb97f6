/*
 * Hands out one shared TransactionManager, created lazily, whose default timeout is read once from
 * the Live configurator when the class loads. Both getters create and reuse the same manager, and
 * each UserTransaction returned is a new wrapper that delegates to it.
 */
package kr.co.lansano.live.transaction;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.id.impl.UUIdGenerator;

/**
 * <p>
 * Live-Transaction Factory
 * </p>
 * 
 * 
 */
public class TransactionFactory {
	
    private static final String TRANSACTION_TIMEOUT_KEY = "live.transaction.timeout";
    private static final long DEFAULT_TRANSACTION_TIMEOUT = 0;
    
	private static long defaultTransactionTimeout = 0;
	
    /** Read the default timeout from the Live Configurator */
    static {
    	configure();
    }

    private static void configure() {
		try {
			Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
	    	// A missing key yields the default of 0.
	    	defaultTransactionTimeout = configurator.getLong(TRANSACTION_TIMEOUT_KEY, DEFAULT_TRANSACTION_TIMEOUT);
		} catch ( Exception ex ) {
 	    	// Any failure while reading the configuration also leaves the timeout at 0.
 	    	defaultTransactionTimeout = DEFAULT_TRANSACTION_TIMEOUT;
		}    	
    }

    /**
     * Transaction Manager Instance 	
     */
	private static TransactionManager tm = null;

	/**
	 * return user transaction 
	 * @return
	 */
	public static javax.transaction.UserTransaction getUserTransaction() {
		// The manager is built on the first call to either getter, with a new id from makeTmId and
		// the timeout read at class load.
		if (tm == null) {
			tm = new TransactionManager(makeTmId(), defaultTransactionTimeout);
		}
		// Every call returns a new wrapper, but all of them drive the same manager.
		return new kr.co.lansano.live.transaction.UserTransaction(tm);
	}
	
	
	/**
	 * return transaction manager
	 * @return
	 */
	public static TransactionManager getTransactionManager() {
		if (tm == null) {
			tm = new TransactionManager(makeTmId(), defaultTransactionTimeout);
		}
		return tm;
	}
	
	/**
	 * Default Transaction Timeout
	 * @return
	 */
	public static long getTransactionTimeout() {
		return defaultTransactionTimeout;
	}
	
	/**
	 * Create a transaction manager id
	 * @return
	 */
	private static String makeTmId() {
		return new UUIdGenerator().getNextId(TransactionManager.class);
	}
}
