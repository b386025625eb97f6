package kr.co.lansano.live;

public class Constants {

	/**
	 * Base package name; LIVE_WEB_ACTION_VO_KEY and LIVE_WEB_ACTION_VOA_KEY are built from it, so
	 * renaming it changes both keys.
	 */
	public static final String Package = "kr.co.lansano.live";

	/**
	 * SystemProperty 로 설정하며 property 파일의 경로를 정의한다.
	 * java -D<key>=<path>
	 */
	public static final String LIVE_CONFIGURATION_FILE_PATH_KEY = "live.config.path";
	
	/**
	 * 시스템 프로퍼티를 이용하여 logback의 설정 파일의 위치를 설정할 수 있다.
	 */
	public static final String LIVE_CONFIGURATION_LOGBACK_PATH_KEY = "live.logback.config";
	
	/**
	 * this basepath is must be parent which is another sub directory.
	 * such as, /home/user/live/config in parent directory and
	 * can set here /home/user/live/config like /home/user/live
	 */
	public static final String LIVE_CONFIGURATION_PARENT_BASEPATH_KEY = "live.config.parent.base";
	
	//parent.parent ==> parent.base.parent
	public static final String LIVE_CONFIGURATION_PARENT_PARENT_BASEPATH_KEY = "live.config.parent.parent.base";
	
	/**
	 * this basepath is for property and others
	 */
	public static final String LIVE_CONFIGURATION_FILE_BASEPATH_KEY = "live.config.base";
	public static final String LIVE_CONFIGURATION_FILE_ABSOLUTE_BASEPATH_KEY = "live.config.base.absolute";
	public static final String LIVE_WEBCONTEXT_ABSOLUTE_ROOTPATH_KEY = "live.web.context.root";
	
	/**
	 * Resolves to "kr.co.lansano.live.vo.ValueObject", the fully qualified name under the package
	 * above.
	 */
	public static final String LIVE_WEB_ACTION_VO_KEY = Constants.Package.concat(".vo.ValueObject");
	public static final String LIVE_WEB_ACTION_VOA_KEY = Constants.Package.concat(".vo.ValueObjectAssembler");

	/**
	 * JNDI lookups under this prefix use names like "java:comp/env/ejb/<name>".
	 */
	public static final String JNDINAME_PREFIX = "java:comp/env/ejb";

	/**
	 * JMS 관련 설정. 
	 */
	public static final String JMS_QUEUE_CONNECTION_FACTORY = "QueueConnectionFactory";
	public static final String JMS_TOPIC_CONNECTION_FACTORY = "TopicConnectionFactory";
	public static final String JMS_ENGINE_NAME_KEY = "JMS_ENGINE";
	public static final String JMS_MESSAGE_TYPE_KEY = "MESSAGE_TYPE";
	public static final String JMS_MESSAGE_ID_KEY = "JMS_MESSAGE_ID";

	/**
	 * Key values for Database information
	 */
	public static final String DATASOURCE_NAME_KEY = "datasourceName";
	/**
	 * Property keys for datasource settings; renaming any of them breaks existing property files
	 * that use the old key.
	 */
	public static final String DATASOURCE_JDBC_DRIVER_KEY = "jdbc.driver";
	public static final String DATASOURCE_JDBC_URL_KEY = "jdbc.connectionurl";
	public static final String DATASOURCE_JDBC_USERNAME_KEY = "jdbc.username";
	public static final String DATASOURCE_JDBC_PASSWORD_KEY = "jdbc.password";
	public static final String DATASOURCE_JDBC_AUTOCOMMIT_KEY = "jdbc.defaultautocommit";
	public static final String DATASOURCE_POOL_MAXACTIVE_KEY = "pool.maximumactiveconnections";
	public static final String DATASOURCE_POOL_MAXIDLE_KEY = "pool.maximumidleconnections";
	public static final String DATASOURCE_POOL_TIMETOWAIT_KEY = "pool.timetowait";
	public static final String DATASOURCE_SQL_READTIMEOUT_KEY = "sql.readtimeout";

	/**
	 * the prefix of the fully qualified class name
	 */
	public static final String LIVE_FQCN_PREFIX_KEY = "live.java.fqcn.prefix.name";
	/**
	 * Holds the same text as Package but as a separate literal, so changing one does not change
	 * the other.
	 */
	public static final String LIVE_FQCN_PREFIX_DEFAULT = "kr.co.lansano.live";

	public static final String LIVE_BATCH_LOGGER_CLASS_KEY = "live.batch.logger.class";
	public static final String LIVE_BATCH_LOGGER_SVCNAME_KEY = "live.batch.logger.service";
}
