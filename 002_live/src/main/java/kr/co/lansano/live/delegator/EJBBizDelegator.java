package kr.co.lansano.live.delegator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.rmi.PortableRemoteObject;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.locator.ServiceLocator;
import kr.co.lansano.live.locator.ServiceLocatorException;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.util.SystemHelper;

import org.apache.commons.digester.Digester;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class EJBBizDelegator {
	// ======= SLF4J =======
	private static final Logger logger = LoggerFactory.getLogger(EJBBizDelegator.class);

	// ======= Singleton ========
	protected static EJBBizDelegator me = new EJBBizDelegator();

	// ======= EJB Lookup Configuration ========
	private static String localJndiSvc = null;
	/**
	 * Defaults to true, so a server with no ejb-ref entry fails in getJndiSvc instead of being
	 * routed as a local call.
	 */
	private static boolean ejblookupMandatory = true;
	protected static final String LIVE_EJBHOME_CREATE = "create";
	public static final String EJB_LOOKUP_CONFIG_PROPERTY = "live.ejb.lookup.configuration";
	public static final String LOCAL_JNDI_SVC_PROVIDER_PROPERTY = "live.local.jndi.svc.name";
	/**
	 * Appended to the server name as given, e.g. "SessionMgmtEJB" becomes
	 * "SessionMgmtEJBLocalHome", and with the remote suffix "SessionMgmtEJBHome".
	 */
	protected static final String LOCAL_JNDI_LOOKUP_SUFFIX = "LocalHome";
	protected static final String REMOTE_JNDI_LOOKUP_SUFFIX = "Home";
	public static final String EJB_LOOKUP_MANDATORY_PROPERTY = "live.ejb.lookup.mandatory";
	public static final String EJB_REMOTE_RETRY_PROPERTY = "live.ejb.remote.retry";
	/**
	 * When true, a failed local home lookup in callService is retried under the remote home name.
	 */
	private static boolean ejbRemoteRetry = true;

	public static final String EJB_LOOKUP_DEFAULT_FILE = "ejb-lookup.xml";
	public static final String JNDI_ENV_PREFIX = "java:comp/env/";

	//
	// <ejb-lookup>
	// <ejb-ref>
	// <ejb-ref-name>LogingMgmtEJB</ejb-ref-name><------- key
	// <jndi-svc-link>OnlineSvc</jndi-svc-link>
	// </ejb-ref>
	// <ejb-ref>
	// <ejb-ref-name>SessionMgmtEJB</ejb-ref-name><------- key
	// <jndi-svc-link></>
	// </ejb-ref>
	// <jndi-svc>OnlineSvc</jndi-svc>-- table
	// - <properties>
	// <entry key="java.naming.factory.initial">weblogic.jndi.WLInitialContextFactory</entry>
	// <entry key="java.naming.provider.url">t3://127.0.0.1:5501</entry>
	// </properties>
	// </jndi-svc>
	// </ejb-lookup>
	// - first, lookup 'ejb-lookup/ejb-ref' nodes,
	// make LogingMgmtEJB ==> 'OnlineSVC'
	// Hashtable, jndiSWCTable
	// - second, lookup ejb-lookup/ejb-ref/jndi-svc-link/ node,
	// hit! set the jndi-svc-name and its set of jndi-svc-property-name and
	// values. Properties object's
	//
	protected static final String PATTERN_EJB_REF = "ejb-lookup/ejb-ref";
	protected static final String PATTERN_EJB_REF_NAME = PATTERN_EJB_REF + "/ejb-ref-name";
	protected static final String PATTERN_JNDI_SVC_LINK = PATTERN_EJB_REF + "/jndi-svc-link";

	// - find jndi-svc properties which are defined at First step.
	// Then pass parameters to ServiceLocator.getServiceLocator(Properties)
	// <jndi-svc-name>OnlineSvc</jndi-svc-name>
	// <properties>
	// <entry key="java.naming.factory.initial">weblogic.jndi.WLInitialContextFactory</entry>
	// <entry key="java.naming.provider.url">t3://127.0.0.1:5501</entry>
	// </properties>
	protected static final String PATTERN_JNDI_SVC = "ejb-lookup/jndi-svc";
	protected static final String PATTERN_JNDI_SVC_NAME = PATTERN_JNDI_SVC + "/jndi-svc-name";
	protected static final String PATTERN_PROPERTIES = PATTERN_JNDI_SVC + "/properties";
	protected static final String PATTERN_ENTRY = PATTERN_PROPERTIES + "/entry";
	protected static final String ATTR_NAME_KEY = "key";

	// - DTD public id
	protected static final String PublicId = "-//Hyundai Information Technology//DTD EJB Look-Up 0.1//EN";

	// - resource path of EJB DTD
	protected static final String SystemId = "kr/co/lansano/live/delegator/live-ejb-lookup.dtd";

	/**
	 * Maps ejb-ref-name to jndi-svc-link and is filled by configure(). Hashtable rejects null keys
	 * and values, so both child elements are needed for an entry to be stored.
	 */
	protected static Hashtable<String, String> ejbRefsTable = new Hashtable<String, String>();

	/**
	 * Maps jndi-svc-name to the Properties built from its entry elements; each is handed to
	 * ServiceLocator.getServiceLocator as the naming environment.
	 */
	protected static Hashtable<String, Properties> jndiSvcsTable = new Hashtable<String, Properties>();

	static {
		// Must stay after the table initializers above, because configure() pushes both tables
		// onto the digesters. It also sets the flag fields, which any field initializer placed
		// after this block would reset.
		configure();
	}

	// - parse the XML file to build the EJB lookup table.
	protected static void configure() {
		// - resource path of the EJB configuration file.
		String fileName = null;
		try {
			// On ConfiguratorException the settings not yet read keep their field defaults, and
			// fileName stays null if the failure comes before it is read.
			Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
			fileName = configurator.getString(EJB_LOOKUP_CONFIG_PROPERTY, EJB_LOOKUP_DEFAULT_FILE);
			localJndiSvc = configurator.getString(LOCAL_JNDI_SVC_PROVIDER_PROPERTY, (String) null);
			ejblookupMandatory = configurator.getBoolean(EJB_LOOKUP_MANDATORY_PROPERTY, true);
			ejbRemoteRetry = configurator.getBoolean(EJB_REMOTE_RETRY_PROPERTY, true);
		} catch (ConfiguratorException ce) {
			if (logger.isErrorEnabled())
				logger.error("", ce); // not found. default
		}

		URL dtdUrl = null;
		try {
			// Lets the DTD public id resolve to the bundled resource; if the resource is not
			// found, parsing goes on without that mapping.
			dtdUrl = SystemHelper.getResourceURL(SystemId);
		} catch (IOException ioe) {
			if (logger.isErrorEnabled())
				logger.error("configure DTD IOException", ioe);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.valueOf(dtdUrl));
		}
		InputStream is = null;

		/**
		 * <ejb-ref><ejb-ref-name>MobileMgmtEJB</ejb-ref-name>
		 * <jndi-svc-link>RemoteSvc</jndi-svc-link> </ejb-ref>
		 * 
		 * - add "ejb-lookup/ejb-ref" pattern to Digester. Digester interprets
		 * it as a list traversal. So, when it reaches the end of each ejb-ref
		 * node, the put() method of Hashtable, ejbRefsTable is called. Two
		 * arguments are passed.
		 */
		String[] types = new String[] { "java.lang.Object", "java.lang.Object" };
		// The file is parsed twice, once per table, because each Digester has one root object that
		// its put calls target.
		Digester digester1 = new Digester();
		if (dtdUrl != null)
			digester1.register(PublicId, dtdUrl.toString());
		digester1.setNamespaceAware(false);
		digester1.setValidating(false);
		digester1.push(ejbRefsTable);
		try {
			// put fires at the end of each ejb-ref with ejb-ref-name as key and jndi-svc-link as
			// value. The Object types make it match put(Object, Object).
			digester1.addCallMethod(PATTERN_EJB_REF, "put", 2, types);
			digester1.addCallParam(PATTERN_EJB_REF_NAME, 0); // ejb-ref-name
			digester1.addCallParam(PATTERN_JNDI_SVC_LINK, 1); // jndi-svc-link
			is = SystemHelper.getResourceAsStream(fileName);
			// A parse error is only logged, so the table keeps the entries stored before the
			// failure.
			digester1.parse(is);
			if (logger.isDebugEnabled()) {
				logger.debug("Parsing ejb-ref : " + ejbRefsTable);
			}
		} catch (IOException ioe) {
			if (logger.isErrorEnabled())
				logger.error("configure IOException", ioe);
		} catch (SAXException saxe) {
			if (logger.isErrorEnabled())
				logger.error("configure SAXException", saxe);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
				;
			}
		}

		/**
		 * - add "ejb-lookup/jndi-svc" pattern to Digester. This pattern is a
		 * list traversal.
		 * 
		 * <ejb-lookup> <ejb-ref>
		 * <ejb-ref-name>MobileMgmtEJB</ejb-ref-name>
		 * <jndi-svc-link>RemoteSvc</jndi-svc-link> </ejb-ref> <jndi-svc>
		 * <jndi-svc-name>RemoteSvc</jndi-svc-name>
		 * <properties>
		 * <entry key="java.naming.factory.initial">weblogic.jndi.WLInitialContextFactory</entry>
		 * <entry key="java.naming.provider.url">t3://127.0.0.1:5501</entry>
		 * </properties> </jndi-svc> </ejb-lookup>
		 * 
		 * - for each jndi-svc node a Properties object is created and filled
		 * with its entry nodes.
		 * 
		 * - when node comes to the end of 'jndi-svc' node, the Properties
		 * object is put into jndiSvcsTable with the jndi-svc-name as its key.
		 */
		Digester digester2 = new Digester();
		if (dtdUrl != null)
			digester2.register(PublicId, dtdUrl.toString());
		digester2.setNamespaceAware(false);
		digester2.setValidating(false);
		digester2.push(jndiSvcsTable);

		// RemoteSvc, Properties
		try {
			// Registered before addObjectCreate on the same pattern. End rules fire in reverse
			// order, so the Properties is popped first and this put then targets jndiSvcsTable,
			// not the Properties.
			digester2.addCallMethod(PATTERN_JNDI_SVC, "put", 2, types); // key: jndi-svc-name,
																		// value: Properties
			digester2.addCallParam(PATTERN_JNDI_SVC_NAME, 0);
			// fromStack=true makes the second argument the top of the stack when jndi-svc-name
			// starts, which is the Properties pushed at jndi-svc.
			digester2.addCallParam(PATTERN_JNDI_SVC_NAME, 1, true);
			// * <properties>
			// *
			// <entry key="java.naming.factory.initial">weblogic.jndi.WLInitialContextFactory</entry>
			// *
			// <entry key="java.naming.provider.url">t3://127.0.0.1:7772</entry>
			// * </properties>
			digester2.addObjectCreate(PATTERN_JNDI_SVC, "java.util.Properties");
			// Inside jndi-svc the stack top is the Properties, so each entry stores its key
			// attribute against its body text.
			digester2.addCallMethod(PATTERN_ENTRY, "put", 2, types);
			digester2.addCallParam(PATTERN_ENTRY, 0, ATTR_NAME_KEY);
			digester2.addCallParam(PATTERN_ENTRY, 1);
			is = SystemHelper.getResourceAsStream(fileName);
			// A fresh stream is opened because the first one was consumed and closed.
			digester2.parse(is);
			if (logger.isTraceEnabled()) {
				logger.trace("Parsing jndi-svc : " + jndiSvcsTable);
			}
		} catch (IOException ioe) {
			if (logger.isErrorEnabled())
				logger.error("configure IOException", ioe);
		} catch (SAXException saxe) {
			if (logger.isErrorEnabled())
				logger.error("configure SAXException", saxe);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Get an instance.
	 * 
	 * @return an initialized instance.
	 */
	public static EJBBizDelegator getInstance() {
		return me;
	}

	/**
	 * These overloads pass null for the class or the types, and the full form derives them.
	 */
	public Object dispatchMethod(Object obj, String methodName, Object[] argValues) throws LiveException {
		return dispatchMethod(null, obj, methodName, null, argValues);
	}

	public Object dispatchMethod(Class<?> clazz, Object obj, String methodName, Object[] argValues)
			throws LiveException {
		return dispatchMethod(clazz, obj, methodName, null, argValues);
	}

	public Object dispatchMethod(Object obj, String methodName, Class<?>[] argTypes, Object[] argValues)
			throws LiveException {
		return dispatchMethod(null, obj, methodName, argTypes, argValues);
	}

	/**
	 * Invoke the specific method.
	 * 
	 * @param Object
	 *            obj the instance on which the underlying method is invoked
	 * @param String
	 *            methodName name of the method
	 * @param Class
	 *            [] argTypes parameter types
	 * @param Object
	 *            [] argValues arguments of the method
	 * @return the return value of the executed method.
	 * @throws LiveException
	 *             when encountering an error.
	 */
	@SuppressWarnings("unchecked")
	public Object dispatchMethod(Class<?> clazz, Object obj, String methodName, Class<?>[] argTypes, Object[] argValues)
			throws LiveException {
		Method method = null;

		if (obj == null)
			throw new LiveException("live.error.03002");

		// Without a class, the method is looked up on the runtime class of obj.
		if (clazz == null)
			clazz = obj.getClass();

		if (methodName == null)
			throw new LiveException("live.error.03003");

		// Types are inferred only when values come without types, and a null value becomes Object,
		// e.g. {"a", null, 3} gives {String, Object, Integer}. With both null, both are passed on
		// as null.
		boolean typesInferred = argTypes == null && argValues != null;
		if (typesInferred) {
			argTypes = new Class[argValues.length];
			for (int i = 0; i < argValues.length; i++) {
				if (argValues[i] == null)
					argTypes[i] = Object.class;
				else
					argTypes[i] = argValues[i].getClass();
			}
		}

		try {
			method = ObjectHelper.findMethod(clazz, methodName, argTypes, argValues, typesInferred);
		} catch (NoSuchMethodException nsme) {
			throw new LiveException("live.error.03004", methodName, nsme);
		} catch (Exception e) {
			throw new LiveException("live.error.03005", methodName, e);
		}

		try {
			return method.invoke(obj, argValues);
		} catch (IllegalAccessException iae) {
			throw new LiveException("live.error.03006", iae);
		} catch (IllegalArgumentException iae) {
			throw new LiveException("live.error.03007", iae);
		} catch (InvocationTargetException ite) {
			// The target's own exception is unwrapped. A LiveException is rethrown unchanged to
			// keep its code, and an EJBException is replaced by the exception it carries.
			Exception ce = (Exception) ite.getCause();
			if (ce instanceof LiveException)
				throw (LiveException) ce;
			else {
				if (ce instanceof EJBException) {
					throw new LiveException("live.error.03008", ((EJBException) ce).getCausedByException());
				} else {
					throw new LiveException("live.error.03008", ce);
				}
			}
		} catch (Exception e) {
			// Any other exception from invoke maps to the same code as a failure in the target.
			throw new LiveException("live.error.03008", e);
		}
	}

	protected EJBObject getRemoteObject(Class<?> homeClazz, Class<?>[] argValues) throws LiveException {
		return getRemoteObject(null, homeClazz, (Class[]) null, argValues);
	}

	protected EJBObject getRemoteObject(Class<?> homeClazz, Class<?>[] argTypes, Class<?>[] argValues)
			throws LiveException {
		return getRemoteObject(null, homeClazz, argTypes, argValues);
	}

	protected EJBObject getRemoteObject(String jndiName, Class<?> homeClazz, Object[] argValues) throws LiveException {
		return getRemoteObject(jndiName, homeClazz, (Class[]) null, argValues);
	}

	@SuppressWarnings("unchecked")
	protected EJBObject getRemoteObject(String jndiName, Class<?> homeClazz, Class<?>[] argTypes, Object[] argValues)
			throws LiveException {
		// - get reference to the remote object from JNDI naming service.
		EJBHome home = null;
		try {
			// Uses the default locator, not one built from jndiSvcsTable. create's result is cast
			// to EJBObject, so homeClazz must be a remote home.
			ServiceLocator serviceLocator = ServiceLocator.getServiceLocator();
			home = serviceLocator.getRemoteHome(jndiName, homeClazz);
		} catch (ServiceLocatorException sle) {
			throw new LiveException("live.error.03011", new Object[] { jndiName }, sle);
		}

		// - call the create() method.
		// - dispatchMethod() will downcast the parameter object to XXXEJBHome
		// or XXEJBLocalHome
		// - return the EJBObject or EJBLocalObject object which is a remote
		// proxy for the EJB.
		return (EJBObject) dispatchMethod(homeClazz, home, LIVE_EJBHOME_CREATE, argTypes, argValues);
	}

	/**
	 * Call remote service.(EJB)
	 * 
	 * @param String
	 *            remote server name
	 * @param String
	 *            method name
	 * @return Object returns the result object of the remote service call.
	 * @exception LiveException
	 *                when any exception or error condition occurs.
	 */
	public Object callRemoteService(String server, String service) throws LiveException {
		return callRemoteService(server, service, (Class[]) null, (Object[]) null);
	}

	/**
	 * Call remote service.(EJB)
	 * 
	 * @param String
	 *            remote server name
	 * @param String
	 *            method name
	 * @param Object
	 *            [] arguments
	 * @return Object returns the result object of the remote service call.
	 * @exception LiveException
	 *                when any exception or error condition occurs.
	 */
	public Object callRemoteService(String server, String service, Object[] argValues) throws LiveException {
		return callRemoteService(server, service, (Class[]) null, argValues);
	}

	/**
	 * Call remote service.(EJB)
	 * 
	 * @param String
	 *            remote server name
	 * @param String
	 *            method name
	 * @param Class
	 *            [] argument types
	 * @param Object
	 *            [] arguments
	 * @return Object returns the result object of the remote service call.
	 * @exception LiveException
	 *                when any exception or error condition occurs.
	 */
	@SuppressWarnings("unchecked")
	public Object callRemoteService(String server, String service, Class<?>[] argTypes, Object[] argValues)
			throws LiveException {
		if (logger.isDebugEnabled()) {
			logger.debug("callRemoteService [" + server + "." + service + "()] starts...");
		}

		if (server == null)
			throw new LiveException("live.error.03002");

		if (service == null)
			throw new LiveException("live.error.03003");

		long stime = System.currentTimeMillis();

		Object resultObj = null;

		Properties props = null;
		String ejbRefName = server;
		// The table is keyed by bare ref names, so "java:comp/env/LogingMgmtEJB" is looked up as
		// "LogingMgmtEJB"; the JNDI lookup below still uses the full name.
		if (server.startsWith(JNDI_ENV_PREFIX)) {
			ejbRefName = server.substring(JNDI_ENV_PREFIX.length());
		}

		// Throws when the name is not in the table and lookup is mandatory; otherwise a null
		// result leaves props null.
		String jndiSvc = getJndiSvc(ejbRefName);

		if (logger.isDebugEnabled()) {
			logger.debug("jndi-svc-link = " + jndiSvc);
		}

		if (jndiSvc != null)
			props = (Properties) jndiSvcsTable.get(jndiSvc);

		EJBHome remoteHome = null;
		EJBMetaData meta = null;
		try {
			// - if found properties, they are used for 'java.naming' entries.
			ServiceLocator serviceLocator = ServiceLocator.getServiceLocator(props);
			remoteHome = serviceLocator.getRemoteHome(server, EJBHome.class);
			// The metadata gives the home and remote interfaces, and the reflective calls below go
			// through them rather than the stub's class.
			meta = remoteHome.getEJBMetaData();
		} catch (ServiceLocatorException sle) {
			throw new LiveException("live.error.03011", server, sle);
		} catch (RemoteException re) {
			throw new LiveException("live.error.03012", server, re);
		}

		// XXXEJBHome(Home-Interface)
		Class homeClazz = meta.getHomeInterfaceClass();
		// narrow is required before an RMI-IIOP home stub can be cast to its specific home
		// interface.
		try {
			// - narrow the EJB home proxy object to its home interface.
			remoteHome = (EJBHome) PortableRemoteObject.narrow(remoteHome, homeClazz);
			// Calls create() with no arguments, so the home must offer a no-argument create.
			EJBObject remoteObj = (EJBObject) dispatchMethod(homeClazz, remoteHome, LIVE_EJBHOME_CREATE, (Class[]) null,
					(Object[]) null);

			// XXX(Remote-Interface)
			Class remoteClazz = meta.getRemoteInterfaceClass();
			resultObj = dispatchMethod(remoteClazz, remoteObj, service, argTypes, argValues);
		} catch (ClassCastException cce) {
			throw new LiveException("live.error.03013", server, cce);
		} finally {
			// Logged in finally, so the elapsed time also appears when the call fails.
			if (logger.isDebugEnabled()) {
				long etime = System.currentTimeMillis();
				logger.debug("remote call [" + server + "." + service + "()] takes " + Long.toString(etime - stime)
						+ " msec.");
			}
		}
		return resultObj;
	}

	/**
	 * Call local service.(EJB)
	 * 
	 * @param String
	 *            local server name
	 * @param String
	 *            method name
	 * @return Object returns the result object of the local service call.
	 * @exception LiveException
	 *                when any exception or error condition occurs.
	 */
	public Object callLocalService(String server, String service) throws LiveException {
		return callLocalService(server, service, (Class[]) null, (Object[]) null);
	}

	/**
	 * Call local service.(EJB)
	 * 
	 * @param String
	 *            local server name
	 * @param String
	 *            method name
	 * @param Object
	 *            [] arguments
	 * @return Object returns the result object of the local service call.
	 * @exception LiveException
	 *                when any exception or error condition occurs.
	 */
	public Object callLocalService(String server, String service, Object[] argValues) throws LiveException {
		return callLocalService(server, service, (Class[]) null, argValues);
	}

	/**
	 * Call local service.(EJB)
	 * 
	 * @param String
	 *            local server name
	 * @param String
	 *            method name
	 * @param Class
	 *            [] argument types
	 * @param Object
	 *            [] arguments
	 * @return Object returns the result object of the local service call.
	 * @exception LiveException
	 *                when any exception or error condition occurs.
	 */
	@SuppressWarnings("unchecked")
	public Object callLocalService(String server, String service, Class<?>[] argTypes, Object[] argValues)
			throws LiveException {
		if (logger.isDebugEnabled()) {
			logger.debug("callLocalService() [" + server + "." + service + "()] starts...");
		}

		if (server == null)
			throw new LiveException("live.error.03002");

		if (service == null)
			throw new LiveException("live.error.03003");

		long stime = System.currentTimeMillis();

		Properties props = null;
		String ejbRefName = server;
		if (server.startsWith(JNDI_ENV_PREFIX)) {
			ejbRefName = server.substring(JNDI_ENV_PREFIX.length());
		}

		String jndiSvc = getJndiSvc(ejbRefName);

		if (logger.isDebugEnabled()) {
			logger.debug("jndi-svc-link = [" + jndiSvc + "]");
		}

		if (jndiSvc != null)
			props = (Properties) jndiSvcsTable.get(jndiSvc);

		EJBLocalHome localHome = null;

		Object resultObj = null;

		try {
			ServiceLocator serviceLocator = ServiceLocator.getServiceLocator(props);
			localHome = serviceLocator.getLocalHome(server);

			// No metadata is fetched here, so reflection uses the runtime classes of the local
			// home and local object. create() is called with no arguments.
			EJBLocalObject local = (EJBLocalObject) dispatchMethod(localHome.getClass(), localHome, LIVE_EJBHOME_CREATE,
					(Class[]) null, (Object[]) null);
			resultObj = dispatchMethod(local.getClass(), local, service, argTypes, argValues);
		} catch (ServiceLocatorException sle) {
			throw new LiveException("live.error.03011", server, sle);
		} finally {
			if (logger.isDebugEnabled()) {
				long etime = System.currentTimeMillis();
				logger.debug("local call [" + server + "." + service + "()] takes " + Long.toString(etime - stime)
						+ " msec.");
			}
		}

		return resultObj;
	}

	/**
	 * Invoke EJB service local or remote. 1. if there's no ejb-ref-name on the
	 * <ejb-lookup> table, it calls a local service; when the EJB lookup is
	 * mandatory, an exception is thrown instead. 2. if it finds an
	 * ejb-ref-name, get the jndi-svc-link attribute entry and compare it to the
	 * LOCAL_JNDI_SVC_PROVIDER_PROPERTY value. When the two values are
	 * identical, it is local call. Otherwise it is remote call.
	 * 
	 * @param EJB
	 *            server
	 * @param EJB
	 *            service
	 * @param EJB
	 *            arguments
	 * 
	 * @return the return value of the executed method.
	 * @throws LiveException
	 *             when encountering an error.
	 */
	public Object callService(String server, String service, Object[] argValues) throws LiveException {
		return callService((String) null, server, service, (Class[]) null, argValues);
	}

	public Object callService(String jndiSvc, String server, String service, Object[] argValues) throws LiveException {
		return callService(jndiSvc, server, service, (Class[]) null, argValues);
	}

	public Object callService(String server, String service, Class<?>[] argTypes, Object[] argValues)
			throws LiveException {
		return callService((String) null, server, service, argTypes, argValues);
	}

	@SuppressWarnings("unchecked")
	public Object callService(String jndiSvc, String server, String service, Class<?>[] argTypes, Object[] argValues)
			throws LiveException {
		if (logger.isDebugEnabled()) {
			logger.debug("callService() [" + server + "." + service + "()] starts...");
		}

		if (server == null)
			throw new LiveException("live.error.03002");

		if (service == null)
			throw new LiveException("live.error.03003");

		long stime = System.currentTimeMillis();

		// An explicit jndiSvc bypasses the ref table and its mandatory check.
		if (jndiSvc == null) {
			String ejbRefName = server;
			if (server.startsWith(JNDI_ENV_PREFIX)) {
				ejbRefName = server.substring(JNDI_ENV_PREFIX.length());
			}
			jndiSvc = getJndiSvc(ejbRefName);
		}

		Properties props = null;
		if (jndiSvc != null) {
			props = (Properties) jndiSvcsTable.get(jndiSvc);
		}

		ServiceLocator locator = null;
		try {
			locator = ServiceLocator.getServiceLocator(props);
		} catch (ServiceLocatorException sle) {
			throw new LiveException("live.error.03009", new Object[] { jndiSvc }, sle);
		}

		boolean isLocal = false;
		// jndiSvc can be null here only when lookup is not mandatory and the ref has no entry,
		// since getJndiSvc throws otherwise.
		if (jndiSvc == null) {
			//
			// when no jndi service, it means a local instance call
			// jndiSvc name is used to check where to place the calle EJB instance.
			//
			isLocal = true;
		} else {
			if (localJndiSvc == null) {
				//
				//	it's not possible judging current svc name is local or remote
				//	so, treat it as a remote instance.
				isLocal = false;
			} else if (localJndiSvc.equals(jndiSvc))
				isLocal = true;
			else
				isLocal = false; // OnlineSvc, remote
		}

		Object resultObj = null;
		Object homeObj = null;
		String svrName = null;

		if (isLocal) {
			//
			// find local home
			//
			svrName = server.concat(LOCAL_JNDI_LOOKUP_SUFFIX);
			// The suffix is appended to the name as given, prefix included: "java:comp/env/X"
			// becomes "java:comp/env/XLocalHome".
			try {
				homeObj = locator.getLocalHome(svrName);
			} catch (ServiceLocatorException sle) {
				//
				// local home not found. when the 'RETRY' property is set,
				// look it up again as a remote instance.
				//
				if (ejbRemoteRetry == true) {
					if (logger.isInfoEnabled())
						logger.info("Local name [" + svrName + "] not found. Retry with remote name...");
					//
					// - change the name to remote-call
					//
					svrName = server.concat(REMOTE_JNDI_LOOKUP_SUFFIX);
					try {
						homeObj = locator.getRemoteHome(svrName, EJBHome.class);
						// The retried home is remote, so the invocation below must take the
						// EJBObject branch.
						isLocal = false;
					} catch (ServiceLocatorException sle2) {
						throw new LiveException("live.error.03011", new Object[] { svrName }, sle2);
					}
				} else {
					throw new LiveException("live.error.03011", new Object[] { svrName }, sle);
				}
			}
		} else {
			//
			// find remote home. 'props' to be used
			//
			svrName = server.concat(REMOTE_JNDI_LOOKUP_SUFFIX);
			System.out.println("@@@@@@@@@@@@@@ " + svrName);
			try {
				homeObj = locator.getRemoteHome(svrName, EJBHome.class);
				isLocal = false; // remote instance
			} catch (ServiceLocatorException sle) {
				throw new LiveException("live.error.03011", new Object[] { svrName }, sle);
			}
		}

		//
		// invoke local or remote instance
		//
		if (isLocal) {
			try {
				// Both create and the service call are resolved on the runtime classes of the home
				// and bean objects.
				EJBLocalObject remote = (EJBLocalObject) dispatchMethod(homeObj.getClass(), homeObj,
						LIVE_EJBHOME_CREATE, (Class[]) null, (Object[]) null);
				resultObj = dispatchMethod(remote.getClass(), remote, service, argTypes, argValues);
			} finally {
				if (logger.isDebugEnabled()) {
					long etime = System.currentTimeMillis();
					logger.debug("local call [" + server + "." + service + "()] takes " + Long.toString(etime - stime)
							+ " msec.");
				}
			}
		} else {
			try {
				EJBObject remote = (EJBObject) dispatchMethod(homeObj.getClass(), homeObj, LIVE_EJBHOME_CREATE,
						(Class[]) null, (Object[]) null);
				resultObj = dispatchMethod(remote.getClass(), remote, service, argTypes, argValues);
			} finally {
				if (logger.isDebugEnabled()) {
					long etime = System.currentTimeMillis();
					logger.debug("remote call [" + server + "." + service + "()] takes " + Long.toString(etime - stime)
							+ " msec.");
				}
			}
		}

		return resultObj;
	}

	protected String getJndiSvc(String ejbRefName) throws LiveException {
		String jndiSvc = null;
		if (ejbRefsTable.containsKey(ejbRefName))
			jndiSvc = (String) ejbRefsTable.get(ejbRefName);

		// An unlisted ref comes back as null only when lookup is not mandatory, and callService
		// then routes it as a local call.
		if (jndiSvc == null && ejblookupMandatory)
			throw new LiveException("live.error.03014");
		else
			return jndiSvc;
	}
}
