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
import kr.co.lansano.live.util.SystemHelper;

import org.apache.commons.digester.Digester;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * EJB를 통한 비지니스 메소드 호출을 동적으로 처리함.
 * LIVE 프레임웍의 비지니스 메소드 처리를 위한 핵심 컴포넌트임.
 * <p>
 * live.ejb.lookup.configuration파라미터에 지정된 파일(ejb-lookup.xml)에서
 * EJB Reference를 위한 설정 정보를 읽어옴.
 * 지정된 설정 파일과 형식을 찾지 못할경우 빈 Properties 설정만 로딩함.
 * <p>
 * 싱글톤 형태 컴포넌트이므로 getInstance()메소드를 통해 사용함.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class EJBBizDelegator {
	/**
	 * 로거
	 */
	private static final Logger logger = LoggerFactory.getLogger(EJBBizDelegator.class);

	/**
	 * 싱글톤 형태 형성을 위한 인스턴스
	 */
	protected static EJBBizDelegator me = new EJBBizDelegator();

	/**
	 * 로컬로 판단할 JNDI Connector명
	 */
	private static String localJndiSvc = null;

	/**
	 * ejb-lookup.xml 설정의 필수 여부
	 */
	private static boolean ejblookupMandatory = true;

	/** 
	 * EJB Home Interface의 메소드명
	 */	
	protected static final String LIVE_EJBHOME_CREATE = "create";

  /**
   * configuration 파일이 지정되는 env-entry
   */  
  public static final String EJB_LOOKUP_CONFIG_PROPERTY = "live.ejb.lookup.configuration";
  
  /** 
   * local JNDI service name property
   */	
  public static final String LOCAL_JNDI_SVC_PROVIDER_PROPERTY = "live.local.jndi.svc.name";
  
  /**
   * 내부 local JNDI lookup을 위해 EJB 명 뒤에 붙는 접미어
   */
  protected static final String LOCAL_JNDI_LOOKUP_SUFFIX = "LocalHome";
  
  /**
   * remote JNDI lookup을 위해 EJB 명 뒤에 붙는 접미어
   */
  protected static final String REMOTE_JNDI_LOOKUP_SUFFIX = "Home";
  
  /**
   * ejb-lookup.xml 설정의 필수 여부를 지정하는 property
   */
  public static final String EJB_LOOKUP_MANDATORY_PROPERTY = "live.ejb.lookup.mandatory";
  
  /**
   * EJB Home에 대해 remote JNDI를 통한 lookup을 시도하기 위한 property
   */
  public static final String EJB_REMOTE_RETRY_PROPERTY = "live.ejb.remote.retry";
  
  /**
   * remote retry 수행 여부
   */
  private static boolean ejbRemoteRetry = true;
  
  /**
   * configuration 파일명이 지정되지 않았을때 디폴트 설정파일
   */  
	public static final String EJB_LOOKUP_DEFAULT_FILE = "ejb-lookup.xml";
	
	/**
	 * ejb on local 및 remote lookup시 ejb 명에 붙는 naming prefix
	 */
	public static final String JNDI_ENV_PREFIX		= "java:comp/env/";

  /**
   * ejb refs table
   */  
  protected static Hashtable<String, String> ejbRefsTable = new Hashtable<String, String>();
  
  /**
   * jndi svcs table
   */  
  protected static Hashtable<String, Properties> jndiSvcsTable = new Hashtable<String, Properties>();

  /** digester to parsing ejb-lookup */  
	protected final static String PATTERN_EJB_REF   			= "ejb-lookup/ejb-ref";
	protected final static String PATTERN_EJB_REF_NAME 		= "ejb-lookup/ejb-ref/ejb-ref-name";
	protected final static String PATTERN_JNDI_SVC_LINK 	= "ejb-lookup/ejb-ref/jndi-svc-link";
	protected final static String PATTERN_JNDI_SVC   			= "ejb-lookup/jndi-svc";
	protected final static String PATTERN_JNDI_SVC_NAME 	= "ejb-lookup/jndi-svc/jndi-svc-name";
	protected final static String PATTERN_PROPERTIES      = "ejb-lookup/jndi-svc/properties";
	protected final static String PATTERN_ENTRY        		= "ejb-lookup/jndi-svc/properties/entry";
	protected final static String ATTR_NAME_KEY           = "key";
  // register maps this public identifier to the DTD found at SystemId. It only takes effect when
  // the DOCTYPE of the lookup file declares exactly this identifier.
  protected final static String PublicId = "-//Hyundai Information Technology//DTD EJB Look-Up 0.1//EN";
  protected final static String SystemId = "kr/co/lansano/live/delegator/live-ejb-lookup.dtd";
	 
	static {
      // 설정상 에러 발생시 예외처리않고 로깅만
      configure();
  }

  /**
   * digester를 활용하여 ejb-lookup.xml을 파싱한다.
   */      
	protected static void configure() {
		// This runs from the static block, which sits after every static field it touches. If it
		// moved above those declarations, their initializers would run afterwards and overwrite
		// the parsed tables and the flags read here.
		String fileName = null;
	    
    try {
      // On ConfiguratorException the declared defaults stay in place: mandatory lookup, remote
      // retry, and no local service name.
      Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
      fileName = configurator.getString(EJB_LOOKUP_CONFIG_PROPERTY, EJB_LOOKUP_DEFAULT_FILE);
      // While this is null, callService never treats a named jndi service as local.
      localJndiSvc = configurator.getString(LOCAL_JNDI_SVC_PROVIDER_PROPERTY, null);
      ejblookupMandatory = configurator.getBoolean(EJB_LOOKUP_MANDATORY_PROPERTY, true);
      ejbRemoteRetry = configurator.getBoolean(EJB_REMOTE_RETRY_PROPERTY, true);
    } catch(ConfiguratorException ex) {
			if (logger.isErrorEnabled())
				logger.error("", ex);
    }
    
  	// DTD URL
  	URL dtdURL = null;
  	
  	try {
      // Without a DTD URL no public identifier is registered, and the parsers get no mapping for
      // the DOCTYPE.
      dtdURL = SystemHelper.getResourceURL(SystemId);
    } catch (IOException ex) {
			if (logger.isErrorEnabled())
				logger.error("configure DTD IOException", ex);
  	}
  	if (logger.isDebugEnabled())
  		logger.debug(String.valueOf(dtdURL));

  	// digester settings... ejb-refes xml
  	InputStream is = null;
  	// Hashtable.put is looked up reflectively and must match its erased signature put(Object,
  	// Object), so both parameter types are Object.
  	String[] types = {"java.lang.Object", "java.lang.Object"};
  	Digester digester = new Digester();
  	
    if (dtdURL != null)
      digester.register(PublicId, dtdURL.toString());
  		
  	digester.setNamespaceAware(false);
  	digester.setValidating(false);
		// The table is the only object on the stack, so the put rule below targets it directly.
		digester.push(ejbRefsTable);
		
		try {
	  	digester.addCallMethod(
  			PATTERN_EJB_REF, 
  			"put", 
  			2, 
  			types
			);
      
  		// The key is the ejb-ref-name body and the value the jndi-svc-link body. Hashtable accepts
  		// no null key or value, so each ejb-ref needs both children. A repeated ejb-ref-name
  		// overwrites the earlier link.
  		digester.addCallParam(PATTERN_EJB_REF_NAME, 0);
  		digester.addCallParam(PATTERN_JNDI_SVC_LINK, 1);
			
			is = SystemHelper.getResourceAsStream(fileName);
			digester.parse(is);
			
      if (logger.isDebugEnabled())
      	logger.debug("Parsing ejb-ref : " + ejbRefsTable);
		} catch(IOException ex) {
			if (logger.isErrorEnabled())
				logger.error("configure IOException", ex);
		} catch(SAXException ex) {
			if (logger.isErrorEnabled())
				logger.error("configure SAXException", ex);
		} finally {
			// Each parse opens its own stream, so it is closed here, with close failures ignored.
			if (is != null)
				try { is.close(); } catch(Exception ex) { ; }
		}
		
  	// digester settings... jndi-svcs xml 
  	digester = new Digester();
  	
    if (dtdURL != null)
      digester.register(PublicId, dtdURL.toString());
  		
  	digester.setNamespaceAware(false);
  	digester.setValidating(false);
		digester.push(jndiSvcsTable);
		
		try {
	  	// This put rule must stay registered before addObjectCreate on the same pattern. Digester
	  	// fires end rules in reverse order, so the Properties is popped first and put then lands
	  	// on jndiSvcsTable. Swapping the two would call put on the Properties itself.
	  	digester.addCallMethod(
  			PATTERN_JNDI_SVC, 
  			"put", 
  			2, 
  			types
			);
      
			digester.addCallParam(PATTERN_JNDI_SVC_NAME, 0);
			// This takes the object on top of the stack when jndi-svc-name begins, which is the
			// Properties pushed for the enclosing jndi-svc. The result is that each service name
			// maps to its own Properties.
			digester.addCallParam(PATTERN_JNDI_SVC_NAME, 1, true);
      
  		digester.addObjectCreate(
  			PATTERN_JNDI_SVC, 
  			"java.util.Properties"
			);
      
	  	digester.addCallMethod(
  			PATTERN_ENTRY, 
  			"put", 
  			2, 
  			types
			);
      
  		// The key comes from the key attribute and the value from the element body. For example,
  		// <entry key="k">v</entry> becomes put("k", "v") on the Properties currently on top of the
  		// stack.
  		digester.addCallParam(PATTERN_ENTRY, 0, ATTR_NAME_KEY);
  		digester.addCallParam(PATTERN_ENTRY, 1);
			
			is = SystemHelper.getResourceAsStream(fileName);
			// The same file is opened again because the first stream was consumed and closed; each
			// parse fills one table. A failure here still leaves ejbRefsTable as the first parse
			// filled it.
			digester.parse(is);
			
      if (logger.isTraceEnabled())
      	logger.trace("Parsing jndi-svc : " + jndiSvcsTable);
		} catch(IOException ex) {
			if (logger.isErrorEnabled())
				logger.error("configure IOException", ex);
		} catch(SAXException ex) {
			if (logger.isErrorEnabled())
				logger.error("configure SAXException", ex);
		} finally {
			if (is != null)
				try { is.close(); } catch(Exception ex) { ; }
		}
		
  }

  /**
   * 싱글톤 형태의 인스턴스 생성
   * @return 싱글톤 형식 인스턴스.
   */  
  public static EJBBizDelegator getInstance() {
  	// The instance is created eagerly during class initialization. It holds no state of its own;
  	// all configuration lives in static fields.
  	return me;
  }
  
  /**
   * EJBBizDelegator 단일 생성자
   */
  private EJBBizDelegator() { }
  
  /**
   * 객체 및 메소드를 근거로 객체의 메소드를 호출함.
   * 인자값의 타입을 알 수 없는경우 인자값의 형식으로 인자 타입을 추론함.
   * 인자값이 primitive 형식인 경우 wrapper 클래스로 전달되어야 함.
   * @param obj instance에 대한 Object
   * @param methodName 메소드 명
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 메소드 호출 후 증복값
   */  
  public Object dispatchMethod(Object obj, String methodName, 
                               Object[] argValues) throws LiveException {
   
   	// 타입을 알 수 없는 경우 주어진 argValues를 바탕으로 argTypes를 설정한다.
		return dispatchMethod(null, obj, methodName, null, argValues);
  }

  /**
   * 클래스, 객체 및 메소드를 근거로 객체의 메소드를 호출함.
   * 인자값의 타입을 알 수 없는경우 인자값의 형식으로 인자 타입을 추론함.
   * 인자값이 primitive 형식인 경우 wrapper 클래스로 전달되어야 함.
   * @param clazz 객체의 클래스
   * @param obj instance에 대한 Object
   * @param methodName 메소드 명
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 메소드 호출 후 증복값
   */  
  public Object dispatchMethod(Class<?> clazz, Object obj, String methodName, 
                               Object[] argValues) throws LiveException {

   	// 타입을 알 수 없는 경우 주어진 argValues를 바탕으로 argTypes를 설정한다.
		return dispatchMethod(clazz, obj, methodName, null, argValues);
  }

  /**
   * 객체, 메소드 및 파라미터 타입을 근거로 객체의 메소드를 호출함.
   * 인자값이 primitive 형식인 경우 wrapper 클래스로 전달되어야 함.
   * @param obj instance에 대한 Object
   * @param methodName 메소드 명
   * @param argTypes 메소드 파라미터 타입 (java.lang.Class 형식)
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 메소드 호출 후 반환값
   */  
  public Object dispatchMethod(Object obj, String methodName, 
                               Class<?>[] argTypes, Object[] argValues) throws LiveException {

		return dispatchMethod(null, obj, methodName, argTypes, argValues);
  }
  
  
  /**
   * 클래스, 객체, 메소드 및 파라미터 타입을 근거로 객체의 메소드를 호출함.
   * 인자값이 primitive 형식인 경우 wrapper 클래스로 전달되어야 함.
   * @param clazz 객체의 클래스
   * @param obj instance에 대한 Object
   * @param methodName 메소드 명
   * @param argTypes 메소드 파라미터 타입 (java.lang.Class 형식)
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 메소드 호출 후 반환값
   */  
  public Object dispatchMethod(Class<?> clazz, Object obj, String methodName, 
                               Class<?>[] argTypes, Object[] argValues) throws LiveException {

    Method method  = null;
    
    if (obj == null)
      throw new LiveException("live.error.03002");
    	
    // A caller may pass an interface class so methods are resolved against what it declares rather
    // than against the runtime class of obj. obj is checked first because its class is the
    // default.
    if (clazz == null)  
    	clazz = obj.getClass();

    if (methodName == null)
      throw new LiveException("live.error.03003");

    // 타입을 알 수 없는 경우 주어진 argValues를 바탕으로 argTypes를 설정한다.
    if (argTypes == null && argValues != null) {
			// An empty argValues gives an empty type array, which selects the no-argument method.
			// When argValues is null, argTypes stays null, and getMethod likewise treats that as
			// no parameters.
			argTypes = new Class[argValues.length];
	    for (int i = 0; i < argValues.length; i++) {
	      if (argValues[i] == null) {
		  		argTypes[i] = Object.class;
		  	} else {
		  		argTypes[i] = argValues[i].getClass();
	        }
	    }
    }

    try {
      // getMethod finds public methods, inherited ones included, by exact parameter types only.
      // Inferred types are runtime classes, so an Integer argument gives Integer.class and matches
      // neither an int nor a Number parameter. A null argument matches only an Object parameter.
      method  = clazz.getMethod(methodName, argTypes);
    } catch(java.lang.NoSuchMethodException ex) {
      throw new LiveException("live.error.03004", methodName, ex);
    } catch(Exception ex) {
      throw new LiveException("live.error.03005", methodName, ex);
    }

    try {
      return method.invoke(obj, argValues);
    } catch(IllegalAccessException ex) {
      throw new LiveException("live.error.03006", ex);
    } catch(IllegalArgumentException ex) {
      throw new LiveException("live.error.03007", ex);
    } catch(InvocationTargetException ex) {
      // A LiveException raised by the target is rethrown as is, so its message code survives. For
      // an EJBException, the exception it wraps is reported instead of the container wrapper.
      Exception ce = (Exception)ex.getCause();
      
      // Live Framework이 던진 예외
      if (ce instanceof LiveException) 
        throw (LiveException)ce;
        
      // EJB Business Exception인 경우, 내부에 RemoteException이 사용된것으로 인식
      if (ce instanceof EJBException) 
        throw new LiveException("live.error.03008", ((EJBException)ce).getCausedByException());
        
      throw new LiveException("live.error.03008", ce);
    } catch(Exception ex) {
      throw new LiveException("live.error.03008", ex);
    }
  }
  
  /**
   *  Remote Home Interface를 통해 Remote Object를 생성함.
   *  business 메소드 호출을 위한 원격 객체를 반환함.
   *  메소드 create()를 이용하여 파라미터를 생성자로 전달함.
   *  @param homeClazz Remote Home Interface의 class
   *  @return Remote Object에 대한 EJBObject 객체
   */
  protected EJBObject getRemoteObject(Class<?> homeClazz,
  																	  Class<?> []argValues) throws LiveException {

		return getRemoteObject(null, homeClazz, null, argValues);
	}

	/**
   *  Remote Home Interface를 통해 Remote Object를 생성함.
   *  business 메소드 호출을 위한 원격 객체를 반환함.
   *  메소드 create()를 이용하여 파라미터를 생성자로 전달함.
   *  @param homeClazz Remote Home Interface의 class
   *  @return Remote Object에 대한 EJBObject 객체
   */
  protected EJBObject getRemoteObject(Class<?> homeClazz, Class<?>[] argTypes,
  																		  Class<?>[] argValues) throws LiveException {

		return getRemoteObject(null, homeClazz, argTypes, argValues);
	}

	/**
   *  Remote Home Interface를 통해 Remote Object를 생성함.
   *  business 메소드 호출을 위한 원격 객체를 반환함.
   *  메소드 create()를 이용하여 파라미터를 생성자로 전달함.
   *  @param jndiName JNDI Library에 로그인할 직접적인 접속정보
   *  @param homeClazz Remote Home Interface의 class
   *  @return Remote Object에 대한 EJBObject 객체
   */
  protected EJBObject getRemoteObject(String jndiName, Class<?> homeClazz,
  																	  Object []argValues) throws LiveException {

		return getRemoteObject(jndiName, homeClazz, null, argValues);
	}


	/**
   *  Remote Home Interface를 통해 Remote Object를 생성함.
   *  business 메소드 호출을 위한 원격 객체를 반환함.
   *  메소드 create()를 이용하여 파라미터를 생성자로 전달함.
   *  @param jndiName JNDI Library에 로그인할 직접적인 접속정보
   *  @param homeClazz Remote Home Interface의 class
   *  @return Remote Object에 대한 EJBObject 객체
   */
  protected EJBObject getRemoteObject(String jndiName, Class<?> homeClazz, 
  																	  Class<?>[] argTypes, Object[] argValues) throws LiveException {

    ServiceLocator locator = null;
    EJBHome  home   = null;

    try {
    	locator  = ServiceLocator.getServiceLocator();
    	home     = locator.getRemoteHome(jndiName, homeClazz);
    } catch(ServiceLocatorException ex) {
      throw new LiveException("live.error.03011", new Object[]{jndiName}, ex);
    }
    
    // homeClazz must declare a public create whose parameters exactly match argTypes or the types
    // inferred from argValues.
    return (EJBObject)dispatchMethod(homeClazz, home, LIVE_EJBHOME_CREATE, argTypes, argValues);
  }

	/**
   *  지정한 외부 서버의 서비스를 호출한다.
   *  외부 서버의 서비스는 EJB를 기준으로 remote 방식으로만 호출한다.
   *  직접 외부 서버의 JNDI 접속정보 지정은 현재 지원하지 않으며, EJB의 경우도 
   *  서버명칭을 ejb reference에 지정된 값을 사용할때만 유효함.
   *  @param server 서버명
   *  @param service 서비스명
   *  @return 외부 서버의 서비스 호출 결과 값
   */
  public Object callRemoteService(String server, String service) throws LiveException {
    return callRemoteService(server, service, null, null);
  }
  
  /**
   *  지정한 외부 서버의 서비스를 호출한다.
   *  외부 서버의 서비스는 EJB를 기준으로 remote 방식으로만 호출한다.
   *  직접 외부 서버의 JNDI 접속정보 지정은 현재 지원하지 않으며, EJB의 경우도 
   *  서버명칭을 ejb reference에 지정된 값을 사용할때만 유효함.
   *  @param server 서버명
   *  @param service 서비스명
   *  @param argValues 메소드 파라미터 값 (Object 형식)
   *  @return 외부 서버의 서비스 호출 결과 값
   */
  public Object callRemoteService(String server, String service,
                                  Object[] argValues) throws LiveException {
    
    return callRemoteService(server, service, null, argValues);
  }

  /**
   *  지정한 외부 서버의 서비스를 호출한다.
   *  외부 서버의 서비스는 EJB를 기준으로 remote 방식으로만 호출한다.
   *  직접 외부 서버의 JNDI 접속정보 지정은 현재 지원하지 않으며, EJB의 경우도 
   *  서버명칭을 ejb reference에 지정된 값을 사용할때만 유효함.
   *  인자 파라미터의 형식을 알 수 없는 경우는 Object로 넘어오는 형식의 타입으로
   *  변환하여 메소드 호출 처리함.
   *  @param server 서버명
   *  @param service 서비스명
   *  @param argTypes 메소드 파라미터 타입 (java.lang.Class 형식)
   *  @param argValues 메소드 파라미터 값 (Object 형식)
   *  @return 외부 서버의 서비스 호출 결과 값
   */
  public Object callRemoteService(String server, String service,
                                  Class<?>[] argTypes,
                                  Object[] argValues) throws LiveException {
    if (logger.isDebugEnabled())
      logger.debug("callRemoteService [" + server + "." + service + "()] starts...");

		if (server == null)
			throw new LiveException("live.error.03002");

    if (service == null)
      throw new LiveException("live.error.03003");

    // The elapsed time counts from here, so it includes the lookup, the metadata fetch and create.
    // It is logged even on failure.
    long              stime = System.currentTimeMillis();
    Object            resultObj = null;
    ServiceLocator    locator = null;
    Properties        props = null;
    EJBHome           remoteHome = null;
    EJBMetaData       meta  = null;
    
    String  ejbRefName = server;
    // Table keys are ejb-ref names without the environment prefix. For example, server
    // "java:comp/env/ejb/Order" is looked up as "ejb/Order", while the JNDI lookup below still
    // uses the full server string.
    if (server.startsWith(JNDI_ENV_PREFIX)) {
    	ejbRefName = server.substring(JNDI_ENV_PREFIX.length());
    }
    
    // This throws when there is no mapping and ejb-lookup.xml is mandatory. Otherwise a null link
    // leaves props null and the locator is built without properties.
    String  jndiSvc    = getJndiSvc(ejbRefName);
    if (logger.isDebugEnabled())
    	logger.debug("jndi-svc-link = " + jndiSvc);
    
    // jndi-svc-name의 properties 값 추출
    if (jndiSvc != null)
      props = (Properties) jndiSvcsTable.get(jndiSvc);
    
    // A RemoteException from getEJBMetaData gets its own code, separate from lookup failure.
    try {

      // locator 생성
			locator = ServiceLocator.getServiceLocator(props);
      
      // EJB HomeInterface 조회
      remoteHome = (EJBHome)locator.getRemoteHome(server, EJBHome.class);
  		// The locator is asked only for a plain EJBHome, so the actual home and remote interface
  		// classes are taken from the bean metadata.
  		meta = remoteHome.getEJBMetaData();
    } catch(ServiceLocatorException ex) {
      throw new LiveException("live.error.03011", server, ex);
    } catch(RemoteException ex) {
      throw new LiveException("live.error.03012", server, ex);
    }
    
    Class<?> remoteHomeClazz = meta.getHomeInterfaceClass();

    // The home is narrowed to the interface class from the metadata. create is then resolved on
    // that interface rather than on the stub class.
    try {
    	// home 객체 narrow with RMI-IIOP
      remoteHome = (EJBHome)PortableRemoteObject.narrow(remoteHome, remoteHomeClazz);
      
      // remote 객체 create
      EJBObject remote = (EJBObject)dispatchMethod(remoteHomeClazz, remoteHome, LIVE_EJBHOME_CREATE, null, null);
      
      // ejb 메소드 호출 
      Class<?> remoteClazz = meta.getRemoteInterfaceClass();
      
      // Resolving on the remote interface lets getMethod see the business methods that interface
      // declares.
      resultObj = dispatchMethod(remoteClazz, remote, service, argTypes, argValues);
    } catch(ClassCastException ex) {
			throw new LiveException("live.error.03013", server, ex);
    } finally {
      if (logger.isDebugEnabled()) {
        long etime = System.currentTimeMillis();

        logger.debug("remote call [" + server + "." + service + 
		         "()] takes " + Long.toString(etime - stime) + " msec.");
      }
    }
    
    return resultObj;
  }

  /**
   *  지정한 외부 서버의 서비스를 호출한다.
   *  서버의 서비스는 EJB를 기준으로 local 방식으로만 호출한다.
   *  단, 직접 서버의 JNDI 접속정보 지정은 현재 지원하지 않으며, EJB의 경우도
   *  서버명칭을 ejb reference에 지정된 값을 사용할때만 유효함.
   *  @param server 서버명
   *  @param service 서비스명
   *  @return 외부 서버의 서비스 호출 결과 값
   */
  public Object callLocalService(String server, String service) throws LiveException {
    return callLocalService(server, service, null, null);
  }
  
  /**
   *  지정한 외부 서버의 서비스를 호출한다.
   *  서버의 서비스는 EJB를 기준으로 local 방식으로만 호출한다.
   *  단, 직접 서버의 JNDI 접속정보 지정은 현재 지원하지 않으며, EJB의 경우도 
   *  서버명칭을 ejb reference에 지정된 값을 사용할때만 유효함.
   *  @param server 서버명
   *  @param service 서비스명
   *  @param argValues 메소드 파라미터 값 (Object 형식)
   *  @return 외부 서버의 서비스 호출 결과 값
   */
	public Object callLocalService(String server, String service,
                                 Object[] argValues) throws LiveException {
    
   	return callLocalService(server, service, null, argValues);
  }

  /**
   *  지정한 외부 서버의 서비스를 호출한다.
   *  서버의 서비스는 EJB를 기준으로 local 방식으로만 호출한다.
   *  단, 직접 서버의 JNDI 접속정보 지정은 현재 지원하지 않으며, EJB의 경우도
   *  서버명칭을 ejb reference에 지정된 값을 사용할때만 유효함.
   *  인자 파라미터의 형식을 알 수 없는 경우는 Object로 넘어오는 형식의 타입으로
   *  변환하여 메소드 호출 처리함.
   *  @param server 서버명
   *  @param service 서비스명
   *  @param argTypes 메소드 파라미터 타입 (java.lang.Class 형식)
   *  @param argValues 메소드 파라미터 값 (Object 형식)
   *  @return 외부 서버의 서비스 호출 결과 값
   */
  public Object callLocalService(String server, String service, 
                                 Class<?>[] argTypes, 
                                 Object[] argValues) throws LiveException {

    if (logger.isDebugEnabled())
      logger.debug("callLocalService() [" + server + "." + service + "()] starts...");

    if (server == null)
      throw new LiveException("live.error.03002");

    if (service == null)
      throw new LiveException("live.error.03003");
      
    // The elapsed time counts from here, so the lookup and create are included. It is logged in
    // finally, even when the call throws.
    long              stime      = System.currentTimeMillis();
    Object            resultObj  = null;
    ServiceLocator    locator    = null;
    EJBLocalHome    	localHome  = null;
    Properties        props      = null;
    
    String  ejbRefName = server;
    if (server.startsWith(JNDI_ENV_PREFIX)) {
    	ejbRefName = server.substring(JNDI_ENV_PREFIX.length());
    }
    
    String  jndiSvc    = getJndiSvc(ejbRefName);
    if (logger.isDebugEnabled())
    	logger.debug("jndi-svc-link = [" + jndiSvc + "]");
    
    if (jndiSvc != null)
      props = (Properties) jndiSvcsTable.get(jndiSvc);

    // Only ServiceLocatorException is translated here. A LiveException thrown by create or by the
    // business method propagates unchanged.
    try {

      // locator 생성
			locator = ServiceLocator.getServiceLocator(props);
      
      // EJB LocalHomeInterface 조회
      localHome = (EJBLocalHome)locator.getLocalHome(server);
    	
      // local 객체 create (parameter 전달 없이 기본생성자만 사용)
      EJBLocalObject local = (EJBLocalObject)dispatchMethod(localHome.getClass(), localHome, LIVE_EJBHOME_CREATE, null, null);
      
      // ejb 메소드 호출 
			resultObj  = dispatchMethod(local.getClass(), local, service, argTypes, argValues);
    } catch(ServiceLocatorException ex) {
      throw new LiveException("live.error.03011", server, ex);
    } finally {
      if (logger.isDebugEnabled()) {
        long etime = System.currentTimeMillis();

        logger.debug("local call [" + server + "." + service + 
		         "()] takes " + Long.toString(etime - stime) + " msec.");
      }
    }
    
    return resultObj;
  }

  /**
   *  local 또는 remote jndi를 통해 서비스를 호출한다.
   *  <li>local 우선+remote 대안 모드 : ejb-lookup.xml에 지정된 local jndi service provider를 
   *  	우선 사용하여 호출되, local 방식으로 탐색 서비스 호출이 실패할경우 remote jndi를 통해 다시 
   *      서비스 호출함.</li>
   *  <li>remote 전용 모드 : ejb-lookup.xml에 지정된 jndi service provider가 local jndi provider와 
   *      다른경우, local jndi 서비스는 시도되지 않으며, ejb-lookup에 지정된 jndi service에
   *      "Home"접미어를 붙여 remote 방식으로 서비스를 시도함.</li>
   *  <li>local 전용 모드 : ejb-lookup.xml에 설정된 jndi service provider가 local로 지정된 경우는
   *      remote 방식 탐색 서비스는 시도되지 않으며(단 jndi 파라미터 지정의 경우는 local jndi service 시도),
   *      ejb-lookup에 지정된 jndi service에 LOCAL_JNDI_LOOKUP_SUFFIX에 지정된 "LocalHome"접미어를 붙여
   *      local 방식으로 서비스를 시도함.</li>
   * @param server 서버명
   * @param service 서비스명
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 서비스 호출 결과 값
   * @see callService(String jndiSvc, String server, String service, Object[] argValues)
   * @see callService(String server, String service, Class<?> argTypes, Object[] argValues)
   * @see callService(String jndiSvc, String server, String service, Class<?> argTypes, Object[] argValues)
   */
	public Object callService(String server, String service, Object[] argValues) throws LiveException
	{
		return callService(null, server, service, null, argValues);
	}

  /**
   *  local 또는 remote jndi를 통해 서비스를 호출한다.
   *  <li>local 우선+remote 대안 모드 : ejb-lookup.xml에 지정된 local jndi service provider를 
   *  	우선 사용하여 호출되, local 방식으로 탐색 서비스 호출이 실패할경우 remote jndi를 통해 다시 
   *      서비스 호출함.</li>
   *  <li>remote 전용 모드 : ejb-lookup.xml에 지정된 jndi service provider가 local jndi provider와 
   *      다른경우, local jndi 서비스는 시도되지 않으며, ejb-lookup에 지정된 jndi service에
   *      "Home"접미어를 붙여 remote 방식으로 서비스를 시도함.</li>
   *  <li>local 전용 모드 : ejb-lookup.xml에 설정된 jndi service provider가 local로 지정된 경우는
   *      remote 방식 탐색 서비스는 시도되지 않으며(단 jndi 파라미터 지정의 경우는 local jndi service 시도),
   *      ejb-lookup에 지정된 jndi service에 LOCAL_JNDI_LOOKUP_SUFFIX에 지정된 "LocalHome"접미어를 붙여
   *      local 방식으로 서비스를 시도함.</li>
   * @param jndiSvcName jndi-svc-name명
   * @param server 서버명
   * @param service 서비스명
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 서비스 호출 결과 값
   * @see callService(String jndiSvc, String server, String service, Object[] argValues)
   * @see callService(String server, String service, Class<?> argTypes, Object[] argValues)
   * @see callService(String jndiSvc, String server, String service, Class<?> argTypes, Object[] argValues)
   */
	public Object callService(String jndiSvcName, String server, String service, Object[] argValues) throws LiveException
	{
		return callService(jndiSvcName, server, service, null, argValues);
	}

  /**
   *  local 또는 remote jndi를 통해 서비스를 호출한다.
   *  <li>local 우선+remote 대안 모드 : ejb-lookup.xml에 지정된 local jndi service provider를 
   *  	우선 사용하여 호출되, local 방식으로 탐색 서비스 호출이 실패할경우 remote jndi를 통해 다시 
   *      서비스 호출함.</li>
   *  <li>remote 전용 모드 : ejb-lookup.xml에 지정된 jndi service provider가 local jndi provider와 
   *      다른경우, local jndi 서비스는 시도되지 않으며, ejb-lookup에 지정된 jndi service에
   *      "Home"접미어를 붙여 remote 방식으로 서비스를 시도함.</li>
   *  <li>local 전용 모드 : ejb-lookup.xml에 설정된 jndi service provider가 local로 지정된 경우는
   *      remote 방식 탐색 서비스는 시도되지 않으며(단 jndi 파라미터 지정의 경우는 local jndi service 시도),
   *      ejb-lookup에 지정된 jndi service에 LOCAL_JNDI_LOOKUP_SUFFIX에 지정된 "LocalHome"접미어를 붙여
   *      local 방식으로 서비스를 시도함.</li>
   * @param server 서버명
   * @param service 서비스명
   * @param argTypes 메소드 파라미터 타입 (java.lang.Class 형식)
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 서비스 호출 결과 값
   * @see callService(String server, String service, Object[] argValues)
   * @see callService(String jndiSvcName, String server, String service, Object[] argValues)
   * @see callService(String jndiSvcName, String server, String service, Class<?> argTypes, Object[] argValues)
   */
	public Object callService(String server, String service, Class<?>[] argTypes, Object[] argValues) throws LiveException
	{
		return callService(null, server, service, argTypes, argValues);
	}

  /**
   *  local 또는 remote jndi를 통해 서비스를 호출한다.
   *  <li>local 우선+remote 대안 모드 : ejb-lookup.xml에 지정된 local jndi service provider를 
   *  	우선 사용하여 호출되, local 방식으로 탐색 서비스 호출이 실패할경우 remote jndi를 통해 다시 
   *      서비스 호출함.</li>
   *  <li>remote 전용 모드 : ejb-lookup.xml에 지정된 jndi service provider가 local jndi provider와 
   *      다른경우, local jndi 서비스는 시도되지 않으며, ejb-lookup에 지정된 jndi service에
   *      "Home"접미어를 붙여 remote 방식으로 서비스를 시도함.</li>
   *  <li>local 전용 모드 : ejb-lookup.xml에 설정된 jndi service provider가 local로 지정된 경우는
   *      remote 방식 탐색 서비스는 시도되지 않으며(단 jndi 파라미터 지정의 경우는 local jndi service 시도),
   *      ejb-lookup에 지정된 jndi service에 LOCAL_JNDI_LOOKUP_SUFFIX에 지정된 "LocalHome"접미어를 붙여
   *      local 방식으로 서비스를 시도함.</li>
   * @param jndiSvcName jndi-svc-name명
   * @param server 서버명
   * @param service 서비스명
   * @param argTypes 메소드 파라미터 타입 (java.lang.Class 형식)
   * @param argValues 메소드 파라미터 값 (Object 형식)
   * @return 서비스 호출 결과 값
   * @see callService(String server, String service, Object[] argValues)
   * @see callService(String jndiSvcName, String server, String service, Object[] argValues)
   * @see callService(String server, String service, Class<?> argTypes, Object[] argValues)
   */
	public Object callService(String jndiSvcName, String server, String service, Class<?>[] argTypes, Object[] argValues) throws LiveException
	{
	  if (logger.isDebugEnabled())
	    logger.debug("callService() [" + server + "." + service + "()] starts...");

		if (server == null)
			throw new LiveException("live.error.03002");

	  if (service == null)
	    throw new LiveException("live.error.03003");
	      
	  // The timer starts before the locator and the lookup, so the logged time includes both. It
	  // is logged in finally, even when the call throws.
	  long stime = System.currentTimeMillis();
    
    String         ejbRefName = null;
    ServiceLocator locator    = null;
    Properties     props      = null;
    String         svrName    = null;
    
		Object   homeObj	  = null;
    Object   resultObj  = null;
    
    
    // local/remote jndi 판정을 위한 jndi name의 확정
    // 1. jndi name이 파라미터로 지정된 경우는 jndi name 사용
    // 2. 지정되지 않은 경우, "java:comp/env/"를 제외한 ejb명으로 ejb reference에 등록된 jndi-svc-link를 사용
    if (jndiSvcName == null) {
        
	    ejbRefName = server;
			if (ejbRefName.startsWith(JNDI_ENV_PREFIX)) {
				ejbRefName = ejbRefName.substring(JNDI_ENV_PREFIX.length());
			}
    
      jndiSvcName = getJndiSvc(ejbRefName);
    }
     
    // A name with no jndi-svc entry in the table also leaves props null.
    if (jndiSvcName != null) {
      props = (Properties)jndiSvcsTable.get(jndiSvcName);
    }

    try {
      // locator 생성
			locator = ServiceLocator.getServiceLocator(props);
    } catch(ServiceLocatorException ex) {
      throw new LiveException("live.error.03009", new Object[]{jndiSvcName}, ex);
    }
    
		// The rule is: with no jndi-svc name the call is local, and with no configured local
		// service name it is remote. A name equal to live.local.jndi.svc.name is local; any other
		// name is remote.
		boolean isLocal = false;
		
		// jndi-name이 없을경우는 local 서비스 
		if (jndiSvcName == null) {
			isLocal = true;
		}
		
		// local jndi-name이 지정되지 않은 경우는 remote 서비스
		else if (localJndiSvc == null) {
			isLocal = false;
		}
		
		// local jndi-name과 현재 지정된 jndi-name 값이 같은 경우만 로컬 서비스 
		else if (localJndiSvc.equals(jndiSvcName)) {
			isLocal = true;
		}
    
    else {
    	isLocal = false;
    }
    
    if (isLocal) {
    	// local 탐색
    	svrName	  = server.concat(LOCAL_JNDI_LOOKUP_SUFFIX);

      try {
        homeObj = locator.getLocalHome(svrName);
      } catch(ServiceLocatorException ex1) {
      	// With live.ejb.remote.retry false, a failed local lookup is final. Otherwise the remote
      	// name is tried on the same locator.
      	if (ejbRemoteRetry == false) 
          throw new LiveException("live.error.03011", new Object[]{svrName}, ex1);

      	if (logger.isInfoEnabled()) 
      		logger.info("Local name [" + svrName + "] not found. Retry with remote name...");
      	  
      	// 동일한 JNDI 공급자에서 로컬 JNDI 조회에 실패하였을경우, remote jndi를 이용하여 ejb 처리 수행
      	svrName   = server.concat(REMOTE_JNDI_LOOKUP_SUFFIX);

        try {
          homeObj = locator.getRemoteHome(svrName, EJBHome.class);
         
          // remote 판정임을 hint로 설정...
          isLocal = false;
        } catch(ServiceLocatorException ex2) {
          throw new LiveException("live.error.03011", new Object[]{svrName}, ex2);
        }
      }
    } else {
      // remote 탐색
    	svrName = server.concat(REMOTE_JNDI_LOOKUP_SUFFIX);
			System.out.println("@@@@@@@@@@@@@@ " + svrName);
    	
      try {
        homeObj = locator.getRemoteHome(svrName, EJBHome.class);
       
        // remote 판정임을 hint로 설정...
        isLocal = false;
      } catch(ServiceLocatorException ex2) {
        throw new LiveException("live.error.03011", new Object[]{svrName}, ex2);
      }
    }
      
    // isLocal must reflect which lookup actually succeeded. The local path casts the created
    // object to EJBLocalObject and the remote path to EJBObject.
    if (isLocal) {
      // create is resolved on the runtime class of the home object and called with no arguments,
      // so only a no-argument create is used here.
      try {

        // local 객체 create (parameter 전달 없이 기본생성자만 사용)
        EJBLocalObject local = (EJBLocalObject)dispatchMethod(homeObj.getClass(), homeObj, LIVE_EJBHOME_CREATE, null, null);

        // ejb 메소드 호출 
		    resultObj  = dispatchMethod(local.getClass(), local, service, argTypes, argValues);
      } finally {
        if (logger.isDebugEnabled()) {
          long etime = System.currentTimeMillis();

          logger.debug("local call [" + server + "." + service + 
    		         "()] takes " + Long.toString(etime - stime) + " msec.");
        }
      }
      
    } else {
      // As on the local path, only a no-argument create is resolved on the runtime class of the
      // home, and the business method on the runtime class of the created object.
      try {
	      // remote 객체 create (parameter 전달 없이 기본생성자만 사용)
	      EJBObject remote = (EJBObject)dispatchMethod(homeObj.getClass(), homeObj, LIVE_EJBHOME_CREATE, null, null);

	      // ejb 메소드 호출 
  		  resultObj  = dispatchMethod(remote.getClass(), remote, service, argTypes, argValues);
      } finally {
        if (logger.isDebugEnabled()) {
          long etime = System.currentTimeMillis();

          logger.debug("remote call [" + server + "." + service + 
    		         "()] takes " + Long.toString(etime - stime) + " msec.");
        }
      }
    }
    
    return resultObj;
	}
  
  /**
   * ejb reference에 등록된 ejb-name의 jndi-svc-name을 반환한다.
   * jndi-svc-link에 등록된 값이 없는경우 null값을 반환하며,
   * ejb-lookup.xml 설정이 필수인 경우는 예외를 던짐.
   * @param ejbRefName ejb-ref에 지정된 이름
   * @return jndi-svc-link
   */
  protected String getJndiSvc(String ejbRefName) throws LiveException {
  	
    String jndiSvc = null;
    
    if (ejbRefsTable.containsKey(ejbRefName))
      jndiSvc = (String) ejbRefsTable.get(ejbRefName);
    
    // 명시적 jndi-name 지정인경우는 에러처리 않함.
    if (jndiSvc == null && ejblookupMandatory) {
      // Mandatory is the default. If configuration failed and the tables are empty, every call
      // that goes through this check fails here unless live.ejb.lookup.mandatory is set false.
      throw new LiveException("live.error.03014");
    }
    
    return jndiSvc;
  }
  
}
