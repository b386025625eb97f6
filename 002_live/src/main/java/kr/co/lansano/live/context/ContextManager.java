/*
 * Keeps per-thread state in static ThreadLocals: a service context, a stack of EJB contexts, a
 * user transaction and a diagnostic map. A static initializer reads one configuration flag once
 * per class load to choose J2EE or platform mode. getUserTransaction resolves a transaction
 * lazily: first the thread's cached value, then the top EJB context, then JNDI in J2EE mode or
 * TransactionFactory otherwise, and caches what it finds. clearAll resets every slot, so a reused
 * thread starts with no leftover state.
 */
package kr.co.lansano.live.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.ejb.EJBContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.transaction.TransactionFactory;

public class ContextManager {

	public static final String J2EE_CONTEXT_PROPERTY_KEY = "live.context.j2ee";
	public static final int J2EE_CONTEXT = 0;
	public static final int PLATFORM_CONTEXT = 1;
	
	private static int contextType;
	
	private static ThreadLocal<ServiceContext> svcContext;
	private static ThreadLocal<Stack<EJBContext>> ejbContextStack;
	private static ThreadLocal<UserTransaction> userTransaction;

	private static ThreadLocal<HashMap<String, Object>> diagContext;

	static {
		contextType = J2EE_CONTEXT;
		svcContext = new ThreadLocal<ServiceContext>();
		ejbContextStack = new ThreadLocal<Stack<EJBContext>>();
		userTransaction = new ThreadLocal<UserTransaction>();
		diagContext = new ThreadLocal<HashMap<String, Object>>();

		// J2EE mode is the fallback both when the key is absent and when the configurator cannot
		// be obtained.
		boolean j2eeContext = true;
		try {
			Configurator config = ConfiguratorFactory.getInstance().getConfigurator();
			j2eeContext = config.getBoolean(J2EE_CONTEXT_PROPERTY_KEY, true);	
		} catch (ConfiguratorException e) {
			j2eeContext = true;
		}
		
		contextType = (j2eeContext)? J2EE_CONTEXT : PLATFORM_CONTEXT;
	}

	public static int getContextType() {
		return contextType;
	}

	/**
	 * Contexts nest per thread, so each set should be paired with a clearEJBContext that restores
	 * the outer one.
	 */
	public static void setEJBContext(EJBContext ejbCtx) {
		if (ejbContextStack.get() == null) {
			ejbContextStack.set(new Stack<EJBContext>());
		}
		
		Stack<EJBContext> stack = ejbContextStack.get();
		stack.push(ejbCtx);
	}
	
	/**
	 * Returns the innermost context without removing it, or null if none has been pushed on this
	 * thread.
	 */
	public static EJBContext getEJBContext() {
		EJBContext ejbCtx = null;
		
		Stack<EJBContext> stack = ejbContextStack.get();
		if (stack != null && !stack.isEmpty()) {
			ejbCtx = stack.peek();
		}
		
		return ejbCtx;
	}
	
	/**
	 * Pops the innermost context so the enclosing one becomes current again; returns null on an
	 * empty or missing stack.
	 */
	public static EJBContext clearEJBContext() {
		EJBContext ejbCtx = null;
		
		Stack<EJBContext> stack = ejbContextStack.get();
		if (stack != null && !stack.isEmpty()) {
			ejbCtx = stack.pop();
		}
		
		return ejbCtx;
	}

	/**
	 * Drops the whole stack at once, unlike clearEJBContext, which removes a single level.
	 */
	public static void purgeEJBContext() {
		ejbContextStack.set(null);
	}
	
	public static void setUserTransaction(UserTransaction ut) {
		userTransaction.set(ut);
	}
	
	public static UserTransaction getUserTransaction() {
		UserTransaction ut = userTransaction.get();
		if ( ut == null ) {
			// An active EJB context takes precedence over the configured mode.
			EJBContext ejbCtx = getEJBContext();
			if (ejbCtx != null) {
				ut = ejbCtx.getUserTransaction();
				
			} else if (ContextManager.getContextType() == ContextManager.J2EE_CONTEXT) {
				try {
					InitialContext ic = new InitialContext();
					ut = (UserTransaction)ic.lookup("java:comp/UserTransaction");
				} catch (NamingException e) {
					// A failed JNDI lookup surfaces as an unchecked exception rather than a null
					// transaction.
					throw new IllegalStateException("failed to get UserTransaction from JNDI server.", e);
				}
			} else {
				ut = TransactionFactory.getUserTransaction();
			}
			
			// Caching the result means later calls on this thread skip the lookup until
			// clearUserTransaction runs.
			setUserTransaction(ut);
		}
		
		return ut;
	}
	
	public static void clearUserTransaction() {
		userTransaction.set(null);
	}
	
	public static void setServiceContext(ServiceContext svcCtx) {
		svcContext.set(svcCtx);
	}
	
	/**
	 * Creates and stores a fresh context on first use, so this never returns null.
	 */
	public static ServiceContext getServiceContext() {
		ServiceContext svcCtx = svcContext.get();
		if ( svcCtx == null) {
			svcCtx = new ServiceContext();
			svcContext.set(svcCtx);
		}
	
		return svcCtx;
	}

	public static void clearServiceContext() {
		svcContext.set(null);
	}

	/**
	 * Returns the thread's live map, so entries put by a caller stay visible to later calls on the
	 * same thread.
	 */
	public static Map<String, Object> getDiagnosticContext() {
		HashMap<String, Object> diagCtx =  diagContext.get();
		
		if(diagCtx == null) {
			diagCtx = new HashMap<String, Object>();
			
			diagContext.set(diagCtx);
		}
		
		return diagCtx;
	}

	public static void clearDiagnosticContext() {
		diagContext.set(null);
	}

	/**
	 * Marks the current thread's service context, creating one if none exists yet.
	 */
	public static void setRollbackOnly() {
		getServiceContext().setRollbackOnly();
	}
	
	public static boolean getRollbackOnly() {
		return getServiceContext().getRollbackOnly();
	}
	
	public static void clearAll() {
		clearServiceContext();
		purgeEJBContext();
		clearUserTransaction();
		clearDiagnosticContext();
	}
}
