/*
 * Holds the interfaces and bean class of one EJB 2.x stateless session bean. The remote pair (Home
 * and Remote) and the local pair (LocalHome and Local) both expose hello, and Bean provides its
 * implementation. The private constructor keeps the holder class itself from being instantiated.
 */
package kr.co.lansano.live.delegator;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 예제 EJB 2.x stateless session bean (META-INF/ejb-jar.xml: remote 로 "Hello", local 로 "LocalHello").
 */
public final class HelloEJB {

	private HelloEJB() {
	}

	/** remote home */
	public interface Home extends EJBHome {
		/**
		 * Remote creation can fail with RemoteException as well as CreateException; the local
		 * create below declares only CreateException.
		 */
		Remote create() throws CreateException, RemoteException;
	}

	/** remote 인터페이스 */
	public interface Remote extends EJBObject {
		String hello(String name) throws RemoteException;
	}

	/** local home */
	public interface LocalHome extends EJBLocalHome {
		Local create() throws CreateException;
	}

	/** local 인터페이스 */
	public interface Local extends EJBLocalObject {
		String hello(String name);
	}

	/** bean */
	public static class Bean implements SessionBean {
		private static final long serialVersionUID = 1L;

		/**
		 * This no-argument ejbCreate matches the no-argument create of both homes.
		 */
		public void ejbCreate() {
		}

		/**
		 * For "live" this returns "Hello, live".
		 */
		public String hello(String name) {
			return "Hello, " + name;
		}

		/**
		 * The bean keeps no state, so this and the lifecycle callbacks below do nothing.
		 */
		@Override
		public void setSessionContext(SessionContext ctx) {
		}

		@Override
		public void ejbRemove() {
		}

		@Override
		public void ejbActivate() {
		}

		@Override
		public void ejbPassivate() {
		}
	}
}
